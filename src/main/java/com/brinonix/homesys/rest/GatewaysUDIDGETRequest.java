/*
 * Fetches GatewaysUDID from the fixed didgateways path through the GET base. Its cache key,
 * gateways, is the same constant that GatewaysGETRequest returns.
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.gateway.GatewaysUDID;

public class GatewaysUDIDGETRequest extends HomeSysAbstractGetRequest<GatewaysUDID> {

	public GatewaysUDIDGETRequest(Object... params) {
		super(GatewaysUDID.class, params);

	}

	@Override
	protected String getUrl() {
		return HomeSysApplication.baseUri + "/didgateways";
	}

	@Override
	public String createCacheKey() {
		return "gateways";
	}

}
