/*
 * A single hook that receives a decoded image with its channel and timestamp.
 */
package com.talsavan.StreamManager;

import android.graphics.Bitmap;

public interface HuntVideoStreamCallback {
	void onHuntVideoImage(int iChannel, int iTimeStamp, Bitmap bitmap);
}
