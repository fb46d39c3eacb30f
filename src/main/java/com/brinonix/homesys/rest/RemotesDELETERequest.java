/*
 * Deletes one remote with a DELETE to /gateway/{gatewayId}/remotes/{remoteId} and returns the
 * server's GenericResponse.
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.response.GenericResponse;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpMethod;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class RemotesDELETERequest extends SpringAndroidSpiceRequest<GenericResponse>
{
	// **** PRIVATE MEMBERS ***************************************************
	private Integer gatewayId;
	private Integer remoteId;

	public RemotesDELETERequest(Integer gatewayId, Integer remoteId)
	{
		super(GenericResponse.class);
		this.gatewayId = gatewayId;
		this.remoteId = remoteId;
	}
	
	@Override
	public GenericResponse loadDataFromNetwork() throws Exception
	{
		RestTemplate restTemplate = getRestTemplate();
		// Registers the Jackson converter so the reply body can be parsed as JSON.
		restTemplate.getMessageConverters().
		    add(new MappingJacksonHttpMessageConverter());
		// exchange is used instead of RestTemplate.delete, which returns nothing, so the reply
		// body can be read; the null entity sends no body. Gateway 2 and remote 9 give baseUri +
		// "/gateway/2/remotes/9".
		return restTemplate.exchange( String.format(HomeSysApplication.baseUri + "/gateway/%s/remotes/%s", gatewayId, remoteId), 
																			HttpMethod.DELETE, null,  GenericResponse.class).getBody();
	}

	public String createCacheKey() {
		return null;
	}
}
