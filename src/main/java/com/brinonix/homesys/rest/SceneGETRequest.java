/*
 * Fetches one scene of a gateway as a RoboSpice request. The constructor stores the gateway and
 * scene ids, loadDataFromNetwork puts them into the URL and maps the JSON reply to a Scene, and
 * createCacheKey joins the same two ids.
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.scenes.Scene;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.web.client.RestTemplate;

public class SceneGETRequest extends SpringAndroidSpiceRequest<Scene> {

	private Integer gatewayId;
	private Integer sceneId;

	public SceneGETRequest(Integer pGatewayId, Integer pSceneId) {
		super(Scene.class);
		gatewayId = pGatewayId;
		sceneId = pSceneId;
	}

	@Override
	public Scene loadDataFromNetwork() throws Exception {
		
		RestTemplate restTemplate = getRestTemplate();

		return restTemplate.getForObject(
				String.format(HomeSysApplication.baseUri
						+ "/gateway/%s/scene/%s", gatewayId, sceneId),
				Scene.class);
	}

	public String createCacheKey() {
		// Example: gateway 3 and scene 7 give "scene-3-7"; a null id appears as the text "null".
		return "scene-" + gatewayId + "-" + sceneId;
	}
}
