/*
 * Posts the PushData given to the constructor as the body to /push and returns the GenericResponse
 * from the reply. The data is held by HomeSysAbstractRequest as params[0].
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.gcm.PushData;
import com.brinonix.homesys.datav2.response.GenericResponse;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

public class PushPostRequest  extends HomeSysAbstractRequest<GenericResponse>
{
	String TAG = PushPostRequest.class.getSimpleName();
	
	public PushPostRequest(PushData data)
	{
		super(GenericResponse.class, data);
	}

	@Override
	public GenericResponse loadDataFromNetwork() throws Exception 
	{
		// Set the POST body using a JavaBean used for JSON
		HttpEntity<PushData> requestEntity = new HttpEntity<PushData>((PushData)params[0]);
		
		// The address comes from getUrl, so changing getUrl moves this request; getBody returns
		// only the decoded body, dropping the headers.
		return getRestTemplate().exchange(getUrl(), HttpMethod.POST, requestEntity, GenericResponse.class).getBody();
	}

	@Override
	protected String getUrl() 
	{
		return HomeSysApplication.baseUri + "/push";	
	}	
	
	@Override
	public String createCacheKey() {
		return null;
	}
}
