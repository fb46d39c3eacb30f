/*
 * Sends a GET to /gateway/{gatewayId}/remotes/{remoteId}/{key} and returns the decoded
 * GenericResponse; the three ints are fixed when the request is built.
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.response.GenericResponse;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

public class KeyGETRequest extends SpringAndroidSpiceRequest<GenericResponse>
{
	// **** PRIVATE MEMBERS ***************************************************
	private int gatewayId;
	private int remoteId;
	private int key;
	
	public KeyGETRequest(int gatewayId, int remoteId, int key)
	{
		super(GenericResponse.class);
		this.gatewayId = gatewayId;
		this.remoteId = remoteId;
		this.key = key;
	}
	
	@Override
	public GenericResponse loadDataFromNetwork() throws Exception
	{
		// Ints format as plain decimals with %s, so gateway 3, remote 7 and key 12 give baseUri +
		// "/gateway/3/remotes/7/12".
		return getRestTemplate().getForObject( String.format(HomeSysApplication.baseUri + "/gateway/%s/remotes/%s/%s", gatewayId, remoteId, key), GenericResponse.class); 
	}

	public String createCacheKey() {
		return null; // results do not need to be cached
	}
}
