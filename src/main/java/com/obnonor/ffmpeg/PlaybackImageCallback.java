/*
 * Receives one bitmap; FfmpegImageViewPlayer calls it with the last frame shown.
 */
package com.obnonor.ffmpeg;

import android.graphics.Bitmap;

public interface PlaybackImageCallback {
	public void ImageCallback(Bitmap bitmap);
}
