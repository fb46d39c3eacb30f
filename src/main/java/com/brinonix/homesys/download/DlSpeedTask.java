package com.brinonix.homesys.download;

import android.content.Context;

import com.brinonix.homesys.utils.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Download speed test: times the download of a test file. Blocking, so it runs off the main
 * thread (LiveActivity starts it on its own thread).
 */
public class DlSpeedTask {

    private static final String TAG = DlSpeedTask.class.getSimpleName();

    private final Context context;

    public DlSpeedTask(Context context) {
        this.context = context;
    }

    /**
     * Downloads url once and returns the speed as "<kbps> kbps" (kilobits per second, '.' as the
     * decimal mark), e.g. "2450.75 kbps"; "0 kbps" when the download fails. The caller reads the
     * number before the first space.
     */
    public String donwloadFile(String url) {
        HttpURLConnection connection = null;
        try {
            long start = System.currentTimeMillis();
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            long total = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                total += read;
            }
            in.close();
            // at least 1 ms, so a very small file gives no division by zero
            long elapsed = Math.max(1L, System.currentTimeMillis() - start);
            float kbps = (total * 8f) / elapsed;
            return String.format(Locale.US, "%.2f kbps", kbps);
        } catch (Exception e) {
            Utils.debugger.logError(TAG, "speed test failed on " + url + " : " + e.getMessage(), e);
            return "0 kbps";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
