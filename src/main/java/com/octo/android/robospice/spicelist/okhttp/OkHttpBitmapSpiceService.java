/*
 * Sets up an OkHttp-based spice service that stores results as bitmap files and uses a fixed
 * thread count.
 */
package com.octo.android.robospice.spicelist.okhttp;

import android.app.Application;

import com.octo.android.robospice.okhttp.OkHttpSpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.binary.InFileBitmapObjectPersister;
import com.octo.android.robospice.persistence.exception.CacheCreationException;

public class OkHttpBitmapSpiceService extends OkHttpSpiceService {

	private static final int DEFAULT_NUM_THREADS = 3;

	/**
	 * Only one persister is registered, so cached results go through the file-based bitmap
	 * persister.
	 */
	@Override
	public CacheManager createCacheManager(Application application) throws CacheCreationException {
		CacheManager cacheManager = new CacheManager();
		cacheManager.addPersister(new InFileBitmapObjectPersister(application));
		return cacheManager;
	}

	/**
	 * The base service reads this as its request thread count, fixed at three.
	 */
	@Override
	public int getThreadCount() {
		return DEFAULT_NUM_THREADS;
	}
}
