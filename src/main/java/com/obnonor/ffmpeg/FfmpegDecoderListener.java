package com.obnonor.ffmpeg;

/**
 * Receives what a decoder produces: each decoded picture with its timestamp and each block of
 * decoded PCM audio.
 */
public interface FfmpegDecoderListener {
	public void onDecodeImage(Object bitmap, double timestamp);

	public void onDecodePCM(byte[] buffer, int size);
}
