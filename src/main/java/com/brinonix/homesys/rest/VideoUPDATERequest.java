/*
 * Marks one video of a gateway as no longer new. It sends a PUT with a JSON VideoState body to the
 * video's URL and returns the server's GenericResponse.
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.response.GenericResponse;
import com.brinonix.homesys.datav2.videos.VideoState;
import com.brinonix.homesys.rest.utils.NetworkUtils;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class VideoUPDATERequest extends SpringAndroidSpiceRequest<GenericResponse> {

	private Integer gatewayId;
	private String videoId;
	/**
	 * Built once in the constructor and sent as the whole request body.
	 */
	private VideoState updatedVideo;

	public VideoUPDATERequest(Integer pGatewayId, String pVideoId) {
		super(GenericResponse.class);
		gatewayId = pGatewayId;
		videoId = pVideoId;
		// isNew is always false here, so every instance sends the same body and differs only by
		// its target URL.
		updatedVideo = new VideoState();
		updatedVideo.setIsNew(false);
	}

	@Override
	public GenericResponse loadDataFromNetwork() throws Exception {

		RestTemplate restTemplate = getRestTemplate();

		// Ensures the template can write VideoState as JSON and read the reply; calling it again
		// adds no second converter.
		NetworkUtils.addJsonConverter(restTemplate);

		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setContentType(MediaType.APPLICATION_JSON);
		List<MediaType> accTypes = new ArrayList<MediaType>();
		accTypes.add(MediaType.APPLICATION_JSON);
		requestHeaders.setAccept(accTypes);
		// The headers go out with the body, declaring JSON content and asking for JSON back.
		HttpEntity<VideoState> requestEntity = new HttpEntity<VideoState>(updatedVideo, requestHeaders);

		// Same trailing-slash URL as the delete request, e.g. baseUri + "/gateway/2/video/ab/"; a
		// reply without a body yields null.
		ResponseEntity<GenericResponse> response = restTemplate
				.exchange(String.format(HomeSysApplication.baseUri
						+ "/gateway/%s/video/%s/", gatewayId, videoId), HttpMethod.PUT, requestEntity, GenericResponse.class);

		return response.getBody();
	}

	public String createCacheKey() {
		return null;
	}
}
