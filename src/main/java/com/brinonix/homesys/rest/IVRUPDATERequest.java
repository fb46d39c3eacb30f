/*
 * Calls the gateway's setivracc path for one device with an account and password, as an HTTP GET
 * that also carries a JSON entity, and returns the parsed GenericResponse. The two strings are
 * percent-encoded as path segments by encodeSegment before being formatted into the address. The
 * finished address is wrapped in a URI so RestTemplate uses it as it stands.
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.devices.DeviceSettingsData;
import com.brinonix.homesys.datav2.response.GenericResponse;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.net.URI;
import java.util.Arrays;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriUtils;

public class IVRUPDATERequest extends SpringAndroidSpiceRequest<GenericResponse>
{
	// **** PRIVATE MEMBERS ***************************************************
	private Integer gatewayId;	
	private Integer deviceId;
	private String account;
	private String password;
	private DeviceSettingsData updatedDeviceSettings;
			
	public IVRUPDATERequest(Integer gatewayId, Integer deviceId, String account, String password)
	{
		super(GenericResponse.class);
		this.gatewayId = gatewayId;
		this.deviceId = deviceId;
		this.account = account;
		this.password = password;
	}	
	
	@Override
	public GenericResponse loadDataFromNetwork() throws Exception
	{
		RestTemplate restTemplate = getRestTemplate();
		// Registers the Jackson converter on the template from getRestTemplate so JSON entities
		// can be written and the reply read.
		restTemplate.getMessageConverters().
		    add(new MappingJacksonHttpMessageConverter());
		
		// prepare headers
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));			    
		// Set the request body using a JavaBean used for JSON
		HttpEntity<DeviceSettingsData> requestEntity = new HttpEntity<DeviceSettingsData>(updatedDeviceSettings, headers);
			
		// Do the GET and return the response body
		String url = String.format(HomeSysApplication.baseUri + "/gateway/%s/device/%s/setivracc/%s/%s", gatewayId, deviceId,
				encodeSegment(account), encodeSegment(password));
		// Passing a URI rather than a String stops RestTemplate from treating the address as a
		// template and encoding it again, so a "%2F" from encodeSegment is not turned into
		// "%252F".
		return restTemplate.exchange( new URI(url), 
																							HttpMethod.GET, requestEntity,  GenericResponse.class).getBody();		
	}

	private static String encodeSegment(String value) throws Exception
	{
		// Encodes characters not allowed in a path segment, so "a b/c" becomes "a%20b%2Fc"; null
		// returns null, which String.format then writes as the text "null".
		return value == null ? null : UriUtils.encodePathSegment(value, "UTF-8");
	}

	public String createCacheKey() {
		return null; // results do not need to be cached
	}
}
