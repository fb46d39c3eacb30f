/*
 * Creates a remote of a given type on a gateway. The constructor fills a Remote with that type, id
 * 0 and an empty name. loadDataFromNetwork posts it as JSON to /gateway/{gatewayId}/remotes/ and
 * returns the GenericResponse; for gateway 2 the address is baseUri + "/gateway/2/remotes/".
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

public class RemotesPOSTRequest extends SpringAndroidSpiceRequest<GenericResponse>
{
	// **** PRIVATE MEMBERS ***************************************************
	private Integer gatewayId;
	private String remoteType;
	/**
	 * Built once per request object, so each run of loadDataFromNetwork posts the same Remote.
	 */
	private Remote remote = new Remote();
	
	public RemotesPOSTRequest(Integer gatewayId, String remoteType)
	{
		super(GenericResponse.class);
		this.gatewayId = gatewayId;
		this.remoteType = remoteType;
		
		remote.setType(remoteType);
	    // Id 0 and an empty name go out with the type in the posted body.
	    remote.setId(0);
	    remote.setName("");
	}

	/**
	 * URL to place the request.
	 */
	protected String getUrl() {
		return HomeSysApplication.baseUri +"/gateway/%s/remotes";			
	}	
	
	@Override
	public GenericResponse loadDataFromNetwork() throws Exception
	{
		RestTemplate restTemplate = getRestTemplate();
		restTemplate.getMessageConverters().
		    add(new MappingJacksonHttpMessageConverter());
		
		// prepare headers
		HttpHeaders headers = new HttpHeaders();
		// Marks the body as JSON so the Jackson converter is chosen to write the Remote; the
		// Accept header asks for JSON back.
		headers.setContentType(MediaType.APPLICATION_JSON);
		headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));			    
		// Set the POST body using a JavaBean used for JSON
		HttpEntity<Remote> requestEntity = new HttpEntity<Remote>(remote, headers);
			
		// Do the POST and return the response body
		return restTemplate.exchange( String.format(HomeSysApplication.baseUri + "/gateway/%s/remotes/", gatewayId), 
																				HttpMethod.POST, requestEntity,  GenericResponse.class).getBody();
		
	}

	public String createCacheKey() {
		return null;
	}
}
