/*
 * Binds a SpiceManager to OkHttpBitmapSpiceService by default; the protected constructor lets
 * subclasses supply a subclass of that service.
 */
package com.octo.android.robospice.spicelist.okhttp;

import com.octo.android.robospice.SpiceManager;

public class OkHttpBitmapSpiceManager extends SpiceManager {
	
	public OkHttpBitmapSpiceManager() {
		super(OkHttpBitmapSpiceService.class);
	}
	
	protected OkHttpBitmapSpiceManager(Class<? extends OkHttpBitmapSpiceService> okHttpBitmapSpiceServiceClass) {
		super(okHttpBitmapSpiceServiceClass);
	}
}
