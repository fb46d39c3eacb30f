/*
 * Lists a gateway's videos by passing the constructor arguments and this URL template to
 * HomeSysAbstractGetRequest.
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.videos.Videos;

public class VideosGETRequest extends HomeSysAbstractGetRequest<Videos> {

	String TAG = VideosGETRequest.class.getSimpleName();

	public VideosGETRequest(Object... pParams) {
		super(Videos.class, pParams);
	}

	public String createCacheKey() {
		// Example: params (6) give "videos-6"; with no params it throws
		// ArrayIndexOutOfBoundsException.
		return "videos-" + params[0];
	}

	@Override
	protected String getUrl() {
		return HomeSysApplication.baseUri + "/gateway/%s/videos";
	}
}
