/*
 * Sink for decoded PCM audio, given as bytes or 16-bit samples.
 */
package com.obnonor.sixffmpeg;

public interface HuntAudioStreamCallback {
    void onPcmAudioPlay1(byte[] bb, int Length);
    void onPcmAudioPlay2(short[] ss, int Length);
}
