/*
 * Base for RoboSpice Spring Android requests: it keeps the caller's arguments in params for
 * subclasses and turns retries off, while each subclass supplies the URL and the cache key.
 */
package com.brinonix.homesys.rest;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.retry.DefaultRetryPolicy;

public abstract class HomeSysAbstractRequest<RESULT> extends SpringAndroidSpiceRequest<RESULT>{
	/**
	 * Holds the constructor arguments in order; the POST subclass uses all but the last as URL
	 * format arguments and the last as the body.
	 */
	protected Object[] params;

	private HomeSysAbstractRequest(Class<RESULT> resultType) {
		super(resultType);
	}
	protected HomeSysAbstractRequest(Class<RESULT> resultType, Object... params) {
		this(resultType);
		// Requests are never retried
		setRetryPolicy(new DefaultRetryPolicy(){
			@Override
			public int getRetryCount() {
				return 0;
			}
		});
		this.params = params;
		
	}
	protected abstract String getUrl();
	
	public abstract String createCacheKey();
}
