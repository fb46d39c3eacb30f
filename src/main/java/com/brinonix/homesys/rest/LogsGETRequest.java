/*
 * Lists a gateway's logs; getUrl returns a template with one %s slot after "gateway", and
 * params[0] also keys the cache, so 4 gives "logs-4".
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.logs.Logs;

public class LogsGETRequest extends HomeSysAbstractGetRequest<Logs>
{
	public LogsGETRequest(Object... params) {
		super(Logs.class, params);
	}

	@Override
	public String createCacheKey() {
		return "logs-" + params[0];
	}

	@Override
	protected String getUrl() {
		return HomeSysApplication.baseUri + "/gateway/%s/logs";
	}	
}
