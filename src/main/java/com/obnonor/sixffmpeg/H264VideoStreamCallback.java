/*
 * Receives decoded frames, per player or per channel id, plus requests to stop.
 */
package com.obnonor.sixffmpeg;

import android.graphics.Bitmap;

public interface H264VideoStreamCallback {
    void onH264VideoImage(H264VideoStreamPlayer player, long timestamp, Bitmap bitmap);
    void onHuntVideoImage(int id,long timestamp, Bitmap bitmap);
    void stop();
}
