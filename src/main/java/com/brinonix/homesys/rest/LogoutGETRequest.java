/*
 * Requests /logout through HomeSysAbstractGetRequest, decoding the reply as LogoutResponse; the
 * constructor forwards any params to the base class unchanged.
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.login.LogoutResponse;

public class LogoutGETRequest extends HomeSysAbstractGetRequest<LogoutResponse>
{
	public LogoutGETRequest(Object... params) {
		super(LogoutResponse.class, params);
	}
	
	@Override
	protected String getUrl() 
	{
		return HomeSysApplication.baseUri + "/logout";
	}

	@Override
	public String createCacheKey() {
		return null; // results do not need to be cached
	}
}
