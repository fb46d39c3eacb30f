// Stand-in for com.amitshekhar.android:android-networking (not served): the calls the store code
// makes, handed on to OkHttp 3 (served).
package com.androidnetworking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ConnectionQuality;
import com.androidnetworking.interfaces.ConnectionQualityChangeListener;

import okhttp3.OkHttpClient;

/**
 * Entry point of the store's networking: holds the OkHttp client every request runs on (the one
 * given to {@link #initialize(Context, OkHttpClient)}, with its cookie jar and timeouts), starts
 * requests ({@link #get(String)}, {@link #post(String)}), logs them when asked, and tells a
 * listener when the bandwidth measured on answers moves to another {@link ConnectionQuality}.
 */
public class AndroidNetworking {

    private static final String TAG = "AndroidNetworking";
    /** Answers smaller than this say nothing useful about bandwidth. */
    private static final int MIN_MEASURED_BYTES = 2048;

    private static volatile OkHttpClient sClient;
    private static volatile boolean sLogging = false;
    private static ConnectionQualityChangeListener sQualityListener;
    private static ConnectionQuality sQuality = ConnectionQuality.UNKNOWN;

    private AndroidNetworking() {
    }

    /** Every later request runs on this client. */
    public static void initialize(Context context, OkHttpClient okHttpClient) {
        sClient = okHttpClient;
    }

    /** Requests and answers are logged (tag "AndroidNetworking") from now on. */
    public static void enableLogging() {
        sLogging = true;
    }

    public static synchronized void setConnectionQualityChangeListener(ConnectionQualityChangeListener listener) {
        sQualityListener = listener;
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    /** The client given to initialize, or a default one when initialize was not called. */
    public static OkHttpClient getClient() {
        OkHttpClient client = sClient;
        if (client == null) {
            synchronized (AndroidNetworking.class) {
                if (sClient == null) {
                    sClient = new OkHttpClient();
                }
                client = sClient;
            }
        }
        return client;
    }

    /** Logs one line when logging is enabled. */
    public static void log(String message) {
        if (sLogging) {
            Log.d(TAG, message);
        }
    }

    /**
     * Takes the size and duration of one answer; when the bandwidth falls in another quality band
     * than the last one, the listener is told on the main thread.
     */
    public static void measured(long bytes, long millis) {
        if (bytes < MIN_MEASURED_BYTES) {
            return;
        }
        final int kbps = (int) (bytes * 8 / Math.max(millis, 1));
        final ConnectionQuality quality;
        if (kbps < 150) {
            quality = ConnectionQuality.POOR;
        } else if (kbps < 600) {
            quality = ConnectionQuality.MODERATE;
        } else if (kbps < 2500) {
            quality = ConnectionQuality.GOOD;
        } else {
            quality = ConnectionQuality.EXCELLENT;
        }
        final ConnectionQualityChangeListener listener;
        synchronized (AndroidNetworking.class) {
            if (quality == sQuality) {
                return;
            }
            sQuality = quality;
            listener = sQualityListener;
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onChange(quality, kbps);
                }
            });
        }
    }
}
