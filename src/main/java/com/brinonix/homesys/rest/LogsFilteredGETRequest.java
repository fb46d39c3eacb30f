/*
 * Fetches the logs of one category for a gateway with a GET to
 * /gateway/{gatewayId}/logs/cat/{catId}, decoded as Logs. loadDataFromNetwork only delegates to
 * loadDataFromWS, which holds the call and is public.
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.logs.Logs;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

public class LogsFilteredGETRequest extends SpringAndroidSpiceRequest<Logs>{

	private Integer gatewayId;
	private Integer catId;
	
	public LogsFilteredGETRequest(Integer gatewayId, Integer catId) 
	{
		super(Logs.class);
		this.gatewayId = gatewayId;
		this.catId = catId;
	}
    
	public Logs loadDataFromWS() throws Exception {
		// Both ids are formatted with %s, so gateway 1 and category 23 give baseUri +
		// "/gateway/1/logs/cat/23"; a null id is written as "null".
		return getRestTemplate().getForObject(String.format(HomeSysApplication.baseUri + "/gateway/%s/logs/cat/%s", gatewayId, catId), Logs.class);
	}
	
    @Override
	public Logs loadDataFromNetwork() throws Exception {
		return loadDataFromWS();
		
	}

	/**
	 * The two ids are joined with a "-cat-" separator. For example, gateway 1 and category 23 give
	 * "logs-1-cat-23".
	 */
	public String createCacheKey() {
		return "logs-"+gatewayId+"-cat-"+catId;
	}
}
