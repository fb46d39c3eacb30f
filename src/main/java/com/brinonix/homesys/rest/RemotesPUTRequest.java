/*
 * Updates a remote by PUTting it as JSON to /gateway/{gatewayId}/remotes/{id} and returns the
 * GenericResponse. The id is read from the Remote itself when the request runs, so gateway 2 and a
 * remote with id 7 give baseUri + "/gateway/2/remotes/7".
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.devices.Remote;
import com.brinonix.homesys.datav2.response.GenericResponse;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.Arrays;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class RemotesPUTRequest extends SpringAndroidSpiceRequest<GenericResponse>
{
	// **** PRIVATE MEMBERS ***************************************************
	private Integer gatewayId;
	/**
	 * Sent as the request body and also the source of the path id, so it must not be null; changes
	 * made to it before the request runs show up in both.
	 */
	private Remote remote;

	public RemotesPUTRequest(Integer gatewayId, Remote remote)
	{
		super(GenericResponse.class);
		this.gatewayId = gatewayId;
		this.remote = remote;
	}
	
	@Override
	public GenericResponse loadDataFromNetwork() throws Exception {

		RestTemplate restTemplate = getRestTemplate();
		// Adds the Jackson converter that writes the Remote and reads the reply.
		restTemplate.getMessageConverters().
		    add(new MappingJacksonHttpMessageConverter());
		    
		// prepare headers
		HttpHeaders headers = new HttpHeaders();
		// The content type makes Spring pick a JSON converter for the body.
		headers.setContentType(MediaType.APPLICATION_JSON);
		headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));			    
		// Set the PUT body using a JavaBean used for JSON
		HttpEntity<Remote> requestEntity = new HttpEntity<Remote>(remote, headers);
		    
		    
		// Do the PUT and return the response body
		return restTemplate.exchange( String.format(HomeSysApplication.baseUri + "/gateway/%s/remotes/%s", gatewayId, remote.getId()), 
										HttpMethod.PUT, requestEntity,  GenericResponse.class).getBody();
		    		
	}

	public String createCacheKey() {
		return null; // results do not need to be cached
	}
}
