package com.obnonor.ffmpeg;

/**
 * Told, on the opening thread, whether {@link FfmpegDecoder#open(String, FfmpegDecoderOpenCallback)}
 * succeeded.
 */
public interface FfmpegDecoderOpenCallback {
	public void onFfmpegDecoderOpened(FfmpegDecoder decoder);

	public void onFfmpegDecoderOpenFailed(FfmpegDecoder decoder);
}
