/*
 * Fetches all gateways as Gateways through the GET base. The URL has no placeholders and the cache
 * key is the constant gateways, whatever params are passed.
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.gateway.Gateways;

public class GatewaysGETRequest extends HomeSysAbstractGetRequest<Gateways> {

	public GatewaysGETRequest(Object... params) {
		super(Gateways.class, params);

	}

	@Override
	protected String getUrl() {
		return HomeSysApplication.baseUri + "/gateways";
	}

	@Override
	public String createCacheKey() {
		return "gateways";
	}

}
