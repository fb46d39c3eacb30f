/*
 * Copies the body fetched with a plain GET of url into file on the calling thread, so it must not
 * run on the main thread. Errors are logged and swallowed, and the caller learns of a failure only
 * from the file being gone.
 */
package com.brinonix.homesys.download;

import android.content.Context;

import com.brinonix.homesys.rest.utils.AuthHeaderHttpRequestIntercept;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking download of a recorded video into a file, with the stored session cookie. On failure
 * no file is left, which is how StorageUtils.getVideoFile tells that it failed.
 */
public class VideoDownloadRequest {

    private static final String TAG = VideoDownloadRequest.class.getSimpleName();

    public static void downloadFile(Context context, String url, File file) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            String cookie = HomeSysSettings.getSessionCookie(context);
            // An empty stored cookie means no session, and the header is then left off rather than
            // sent empty.
            if (!cookie.isEmpty()) {
                connection.setRequestProperty(AuthHeaderHttpRequestIntercept.COOKIE_HEADER_TAG, cookie);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                // Closed in finally so the file handle is released before the catch below may
                // delete the file.
                out.close();
                in.close();
            }
        } catch (Exception e) {
            Utils.debugger.logError(TAG, "download failed : " + url + " : " + e.getMessage(), e);
            // Also removes a file partly written before the error, so any file left behind is a
            // complete one.
            file.delete();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
