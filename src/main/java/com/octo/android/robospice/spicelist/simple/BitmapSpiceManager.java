/*
 * Binds a SpiceManager to BitmapSpiceService unless a subclass passes another subclass of that
 * service.
 */
package com.octo.android.robospice.spicelist.simple;

import com.octo.android.robospice.SpiceManager;

public class BitmapSpiceManager extends SpiceManager {

	public BitmapSpiceManager() {
		super(BitmapSpiceService.class);
	}

	protected BitmapSpiceManager(Class<? extends BitmapSpiceService> bitmapSpiceServiceClass) {
		super(bitmapSpiceServiceClass);
	}

}
