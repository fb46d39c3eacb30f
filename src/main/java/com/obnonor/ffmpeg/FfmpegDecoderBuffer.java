package com.obnonor.ffmpeg;

/**
 * Supplies the bitmaps a decoder draws its frames into: the native side asks for one of the
 * decoded frame's size before writing a picture.
 */
public interface FfmpegDecoderBuffer {
	/**
	 * @return the bitmap (an android.graphics.Bitmap) to decode the next frame into, or null
	 */
	public Object allocateBitmap(int width, int height);
}
