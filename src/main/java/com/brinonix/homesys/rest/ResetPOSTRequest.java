/*
 * Posts a Reset body to /login/reset and returns the GenericResponse from the reply. The
 * constructor passes GenericResponse.class and the Reset to HomeSysAbstractPostRequest, and
 * loadDataFromNetwork reads the Reset back as params[0].
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.reset.Reset;
import com.brinonix.homesys.datav2.response.GenericResponse;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

public class ResetPOSTRequest extends HomeSysAbstractPostRequest
{
	public ResetPOSTRequest(Reset reset)
	{
		super(GenericResponse.class, reset);
	}

	@Override
	public GenericResponse loadDataFromNetwork() throws Exception 
	{	
		// Set the POST body using a JavaBean used for JSON
		HttpEntity<Reset> requestEntity = new HttpEntity<Reset>((Reset)params[0]);
	
		// The address comes from getUrl rather than an inline string.
		return getRestTemplate().exchange(getUrl(), HttpMethod.POST, requestEntity, GenericResponse.class).getBody();			
	}

	@Override
	protected String getUrl() 
	{
		return HomeSysApplication.baseUri + "/login/reset";
	}	
	
	@Override
	public String createCacheKey() {
		return null;
	}
}
