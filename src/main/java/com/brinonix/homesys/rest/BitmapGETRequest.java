/*
 * Downloads an image from an absolute URI supplied by the caller and returns it as a Bitmap, using
 * whatever converter the template has for that type. The cache key is the URI prefixed with
 * image-, so each distinct URI gets its own key.
 */
package com.brinonix.homesys.rest;

import android.graphics.Bitmap;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

public class BitmapGETRequest extends SpringAndroidSpiceRequest<Bitmap> {

	private String imageURI;

	public BitmapGETRequest(String uri) {
		super(Bitmap.class);
		imageURI = uri;
	}

	public Bitmap loadDataFromWS() throws Exception {
		return getRestTemplate().getForObject(imageURI, Bitmap.class);
	}

	@Override
	public Bitmap loadDataFromNetwork() throws Exception {
		return loadDataFromWS();
	}

	public String createCacheKey() {
		return "image-" + imageURI;
	}

}
