/*
 * Fetches GatewayUDID from a fixed path with no placeholders, so params never change the URL. They
 * only build the cache key, gateway- plus params[0], the same form GatewayGETRequest uses.
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.gateway.GatewayUDID;

public class GatewayUDIDGETRequest extends HomeSysAbstractGetRequest<GatewayUDID>{

	public GatewayUDIDGETRequest(Object ...params) {
		super(GatewayUDID.class, params);
	}

	@Override
	public String createCacheKey() {
		return "gateway-" + params[0];
	}

	@Override
	protected String getUrl() {
		return HomeSysApplication.baseUri +"/didgateways";
	}
}
