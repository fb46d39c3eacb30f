/*
 * Fetches one video of a gateway as a RoboSpice request. The stored gateway and video ids fill the
 * URL, the JSON reply is mapped to a Video, and the same ids form the cache key.
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.videos.Video;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.web.client.RestTemplate;

public class VideoGETRequest extends SpringAndroidSpiceRequest<Video> {

	private Integer gatewayId;
	private String videoId;

	public VideoGETRequest(Integer pGatewayId, String pVideoId) {
		super(Video.class);
		gatewayId = pGatewayId;
		videoId = pVideoId;
	}

	@Override
	public Video loadDataFromNetwork() throws Exception {
		
		RestTemplate restTemplate = getRestTemplate();

		return restTemplate.getForObject(
				String.format(HomeSysApplication.baseUri
						+ "/gateway/%s/video/%s", gatewayId, videoId),
				Video.class);
	}

	public String createCacheKey() {
		// Example: gateway 2 and video "ab" give "video-2-ab"; a null id appears as the text
		// "null".
		return "video-" + gatewayId + "-" + videoId;
	}
}
