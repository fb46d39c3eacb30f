/*
 * Fetches one Remote; getUrl's two %s slots follow "gateway" and "remotes", and the cache key
 * joins params[0] and params[1], so 1 and 5 give "remote-1-5".
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.devices.Remote;

public class RemoteGETRequest extends HomeSysAbstractGetRequest<Remote>
{
	public RemoteGETRequest(Object... params) {
		super(Remote.class, params);
	}

	@Override
	public String createCacheKey() {
		return "remote-" + params[0] + "-" + params[1];
	}

	@Override
	protected String getUrl() {
		return HomeSysApplication.baseUri + "/gateway/%s/remotes/%s";
	}	
}
