/*
 * Sets up a plain spice service, not the OkHttp one, that caches results as bitmap files and runs
 * three worker threads.
 */
package com.octo.android.robospice.spicelist.simple;

import android.app.Application;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.binary.InFileBitmapObjectPersister;
import com.octo.android.robospice.persistence.exception.CacheCreationException;

public class BitmapSpiceService extends SpiceService {
	
	// --------------------------------------------------------------------------------------------
	// MEMBERS DEFINITION
	// --------------------------------------------------------------------------------------------
	
	private static final int DEFAULT_NUM_THREADS = 3;

	// --------------------------------------------------------------------------------------------
	// PUBLIC API
	// --------------------------------------------------------------------------------------------
	
	@Override
	public CacheManager createCacheManager(Application application) throws CacheCreationException {
		// Each call builds a new CacheManager holding only the file-based bitmap persister, which
		// is tied to the application context.
		CacheManager cacheManager = new CacheManager();
		cacheManager.addPersister(new InFileBitmapObjectPersister(application));
		return cacheManager;
	}

	/**
	 * The base service uses this as its thread count for running requests; it matches the value in
	 * the OkHttp variant.
	 */
	@Override
	public int getThreadCount() {
		return DEFAULT_NUM_THREADS;
	}
}
