/*
 * Serves as the base for GET requests: each subclass supplies a URL template and a result class.
 * loadDataFromNetwork fills the template's %s placeholders from params in order and reads the
 * response as RESULT.
 */
package com.brinonix.homesys.rest;

import android.util.Log;

public abstract class HomeSysAbstractGetRequest<RESULT> extends HomeSysAbstractRequest<RESULT> {

	String TAG = HomeSysAbstractGetRequest.class.getSimpleName();

	private HomeSysAbstractGetRequest(Class<RESULT> resultClass) {
		super(resultClass);
	}

	protected HomeSysAbstractGetRequest(Class<RESULT> resultClass,
			Object... params) {
		super(resultClass, params);

	}

	@Override
	public RESULT loadDataFromNetwork() throws Exception {
		
		// Skips the network and returns null when the template is null, blank or the text null.
		if(getUrl() == null || getUrl().trim().equals("null") || getUrl().trim().length() <=0)
			return null;
			
		Log.e(TAG, String.format(getUrl(), params)+" GGGGGGGGGGGG");
		
		return getRestTemplate().getForObject(
				String.format(getUrl(), params), getResultType());
	}

}
