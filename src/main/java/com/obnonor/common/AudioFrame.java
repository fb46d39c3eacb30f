package com.obnonor.common;

/**
 * Live Audio Format parsed here.
 * 
 */
public class AudioFrame {

	/**
	 * timeStamp below is an int, while VideoFrame and BitmapForDraw use long.
	 */
	public int audio_type;

	/** The frame data buffer */
	public byte[] data;

	/** The data bytes we get from the frame buffer. **/
	public int dataLength;

	/** Time stamp of this frame */
	public int timeStamp;
}
