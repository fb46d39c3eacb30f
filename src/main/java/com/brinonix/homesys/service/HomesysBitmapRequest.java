package com.brinonix.homesys.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.rest.utils.AuthHeaderHttpRequestIntercept;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.octo.android.robospice.request.simple.BitmapRequest;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A BitmapRequest that sends the stored session cookie, as the REST calls do, so the gateway's
 * snapshots and the log and video thumbnails load. The image is written to cacheFile, then
 * decoded from it.
 */
public class HomesysBitmapRequest extends BitmapRequest {

    public HomesysBitmapRequest(String url, File cacheFile) {
        super(url, cacheFile);
    }

    @Override
    public Bitmap loadDataFromNetwork() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(getUrl()).openConnection();
        String cookie = HomeSysSettings.getSessionCookie(HomeSysApplication.getInstance());
        if (!cookie.isEmpty()) {
            connection.setRequestProperty(AuthHeaderHttpRequestIntercept.COOKIE_HEADER_TAG, cookie);
        }
        try {
            processStream(connection.getContentLength(), connection.getInputStream());
        } finally {
            connection.disconnect();
        }
        return BitmapFactory.decodeFile(getCacheFile().getAbsolutePath());
    }
}
