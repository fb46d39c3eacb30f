/*
 * Deletes one video of a gateway by sending an HTTP DELETE to its URL and returns the server's
 * GenericResponse body. The gateway and video ids set in the constructor are its only input.
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.response.GenericResponse;
import com.brinonix.homesys.rest.utils.NetworkUtils;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class VideoDELETERequest extends SpringAndroidSpiceRequest<GenericResponse> {

	private Integer gatewayId;
	private String videoId;

	public VideoDELETERequest(Integer pGatewayId, String pVideoId) {
		super(GenericResponse.class);
		gatewayId = pGatewayId;
		videoId = pVideoId;
	}

	@Override
	public GenericResponse loadDataFromNetwork() throws Exception {

		RestTemplate restTemplate = getRestTemplate();

		// Makes sure a Jackson converter is registered so the JSON reply can be read into
		// GenericResponse; a later call does not add a second one.
		NetworkUtils.addJsonConverter(restTemplate);

		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setContentType(MediaType.APPLICATION_JSON);
		List<MediaType> accTypes = new ArrayList<MediaType>();
		accTypes.add(MediaType.APPLICATION_JSON);
		requestHeaders.setAccept(accTypes);

		// The URL ends in a slash, e.g. gateway 2 and video "ab" give baseUri +
		// "/gateway/2/video/ab/"; the null entity means the DELETE carries no body.
		ResponseEntity<GenericResponse> response = restTemplate
				.exchange(String.format(HomeSysApplication.baseUri
						+ "/gateway/%s/video/%s/", gatewayId, videoId), HttpMethod.DELETE, null, GenericResponse.class);

		// If the reply has no body, this returns null.
		return response.getBody();
	}

	public String createCacheKey() {
		return null;
	}
}
