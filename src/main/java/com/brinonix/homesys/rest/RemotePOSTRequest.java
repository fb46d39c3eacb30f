/*
 * Posts, with no body, to /gateway/{gatewayId}/remote/{remoteId}/{keyId} and returns the
 * GenericResponse from the reply; the three ids are set in the constructor.
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.response.GenericResponse;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpMethod;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class RemotePOSTRequest extends SpringAndroidSpiceRequest<GenericResponse>
{
	// **** PRIVATE MEMBERS ***************************************************
	private Integer gatewayId;
	private Integer remoteId;
	private Integer keyId;

	public RemotePOSTRequest(Integer gatewayId, Integer remoteId, Integer keyId)
	{
		super(GenericResponse.class);
		this.gatewayId = gatewayId;
		this.remoteId = remoteId;
		this.keyId = keyId;		
	}
	
	@Override
	public GenericResponse loadDataFromNetwork() throws Exception
	{
		RestTemplate restTemplate = getRestTemplate();
		// Adds the Jackson converter to the template so the JSON reply can be decoded into
		// GenericResponse.
		restTemplate.getMessageConverters().
		    add(new MappingJacksonHttpMessageConverter());
		
		// The null entity sends no body and no extra headers; gateway 1, remote 2 and key 3 give
		// baseUri + "/gateway/1/remote/2/3".
		return restTemplate.exchange( String.format(HomeSysApplication.baseUri + "/gateway/%s/remote/%s/%s", gatewayId, remoteId, keyId), 
																					HttpMethod.POST, null,  GenericResponse.class).getBody();
	}

	public String createCacheKey() {
		return null;
	}
}
