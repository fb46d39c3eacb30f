/*
 * Base for audio decoders whose methods default to doing nothing; subclasses override decoding and
 * teardown.
 */
package com.obnonor.ffmpeg;

public abstract class HuntAudioDecoder {
	public void decode_audio(byte[] decode_data , int offset, int size){}
	public void destoryHuntAudioDecoder(){}
}
