/*
 * Sends a scene command as a GET to /gateway/{gatewayId}/scene/{sceneId}/{cmd} and returns the
 * server's GenericResponse.
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.response.GenericResponse;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

public class SceneCMDRequest extends SpringAndroidSpiceRequest<GenericResponse>
{
	private String cmd;
	private Integer gatewayId;
	private Integer sceneId;
	
	public SceneCMDRequest(Integer gatewayId, Integer sceneId, String cmd) 
	{
		super(GenericResponse.class);
		this.gatewayId = gatewayId;
		this.sceneId = sceneId;
		this.cmd = cmd;
	}
    
    @Override
	public GenericResponse loadDataFromNetwork() throws Exception {
		// getForObject treats the String address as a URI template and encodes it, so cmd goes
		// into the path as given; gateway 1, scene 4 and cmd "x" give baseUri +
		// "/gateway/1/scene/4/x".
		return getRestTemplate().getForObject( String.format(HomeSysApplication.baseUri + "/gateway/%s/scene/%s/%s", gatewayId, sceneId, cmd), 
					GenericResponse.class);
	}
	
	public String createCacheKey() {
		return null;
	}
}
