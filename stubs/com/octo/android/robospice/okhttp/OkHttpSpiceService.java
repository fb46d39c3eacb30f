// Stand-in for com.octo.android.robospice:robospice-okhttp (no version served): the base of the
// tree's spicelist/okhttp/OkHttpBitmapSpiceService, on robospice 1.4.11 and OkHttp 3 (served).
package com.octo.android.robospice.okhttp;

import com.octo.android.robospice.SpiceService;

import okhttp3.OkHttpClient;

/**
 * A robospice {@link SpiceService} whose requests go over OkHttp: on creation it makes the
 * service's OkHttp client (subclasses may supply another through {@link #createOkHttpClient()}).
 * Subclasses still give the cache manager, as every SpiceService does.
 */
public abstract class OkHttpSpiceService extends SpiceService {

    private OkHttpClient okHttpClient;

    @Override
    public void onCreate() {
        super.onCreate();
        okHttpClient = createOkHttpClient();
    }

    /** The client this service's requests use; made once per service. */
    public OkHttpClient createOkHttpClient() {
        return new OkHttpClient();
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
