// Stand-in for com.octo.android.robospice:robospice-okhttp (no version served): the base of the
// tree's spicelist/okhttp/OkHttpBitmapSpiceService, on robospice 1.4.11 (served).
package com.octo.android.robospice.okhttp;

import com.octo.android.robospice.SpiceService;

/**
 * A robospice {@link SpiceService} for requests that go over OkHttp. Subclasses give the cache
 * manager, as every SpiceService does.
 */
public abstract class OkHttpSpiceService extends SpiceService {
}
