package com.obnonor.ffmpeg;

/**
 * Implemented so native code can hand back each decoded PCM chunk of nLen bytes.
 */
public interface FfmpegAudioCallback {
        
	/****************************************************************************
	 * Description: This callback is invoked after completing audio decode.
	 * @param data:  The pcm audio data after decoded.
	 * @param nLen:   The length of pcm audio data.
	 ****************************************************************************/
	public void onHuntAudioDecodePcm(byte[] data, int nLen);
}
