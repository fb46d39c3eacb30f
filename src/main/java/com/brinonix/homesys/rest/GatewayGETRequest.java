/*
 * Fetches one gateway as a Gateway through the shared GET base. params[0] fills the gateway id in
 * the URL and forms the cache key, for example gateway-3.
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.gateway.Gateway;

public class GatewayGETRequest extends HomeSysAbstractGetRequest<Gateway> {

	public GatewayGETRequest(Object... params) {
		super(Gateway.class, params);
	}

	@Override
	public String createCacheKey() {
		return "gateway-" + params[0];
	}

	@Override
	protected String getUrl() {
		return HomeSysApplication.baseUri + "/gateway/%s";
	}

}
