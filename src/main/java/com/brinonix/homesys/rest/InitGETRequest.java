/*
 * Requests the server's /init resource through HomeSysAbstractGetRequest, decoding it as
 * InitResponse; the address is built from HomeSysSettings.Server rather than
 * HomeSysApplication.baseUri.
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.datav2.response.InitResponse;
import com.brinonix.homesys.settings.HomeSysSettings;

public class InitGETRequest extends HomeSysAbstractGetRequest<InitResponse>
{
	public InitGETRequest(Object... params) {
		super(InitResponse.class, params);
	}
		
	@Override
	protected String getUrl() {
		return HomeSysSettings.Server + "/init";
	}	
	
	@Override
	public String createCacheKey() {
		return null; // results do not need to be cached
	}
}
