/*
 * Fetches one Log for a gateway with a GET to /gateway/{gatewayId}/log/{logId}.
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.logs.Log;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

public class LogGETRequest extends SpringAndroidSpiceRequest<Log>
{
	// **** PRIVATE MEMBERS ***************************************************
	private Integer gatewayId;
	private Integer logId;
	
	public LogGETRequest(Integer gatewayId, Integer logId)
	{
		super(Log.class);
		this.gatewayId = gatewayId;
		this.logId = logId;
	}
	
	@Override
	public Log loadDataFromNetwork() throws Exception
	{
		return getRestTemplate().getForObject( String.format(HomeSysApplication.baseUri + "/gateway/%s/log/%s", gatewayId, logId), Log.class); 
		
	}

	public String createCacheKey() {
		// The dash between the ids keeps pairs apart: gateway 2 and log 15 give "log-2-15", which
		// differs from gateway 21 and log 5, "log-21-5".
		return "log-" + gatewayId + "-" + logId;
	}
}
