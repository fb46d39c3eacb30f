/*
 * Receives the single still image found by the player's target-time mode.
 */
package com.obnonor.sixffmpeg;

import android.graphics.Bitmap;

public interface H264GCMCallback {
    void SetBitMap(Bitmap bitmap);
}
