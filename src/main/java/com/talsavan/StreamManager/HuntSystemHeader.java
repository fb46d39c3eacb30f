/*
 * IP-camera system header with a reported length of 21 that supplies video type, audio type, time
 * zone and frame size from fixed offsets. The type and time-zone getters return 0 when there is no
 * buffer, the size getters return -1, and the codec and playback getters always return 0.
 */
package com.talsavan.StreamManager;

import java.io.IOException;
import java.io.InputStream;

public class HuntSystemHeader extends HuntHeader {

    public HuntSystemHeader(InputStream inStream) throws IOException {
        super(inStream);
    }

    @Override
    protected int getHeight() {
        if (mByteBuffer != null) {
            return mByteBuffer.getShort(12);
        }

        return -1;
    }

    @Override
    protected int getWidth() {
        if (mByteBuffer != null) {
            return mByteBuffer.getShort(10);
        }

        return -1;
    }

    protected int getVideoType() {
        if (mByteBuffer != null) {
            // A result of 0, as returned without a buffer, matches no entry in the IP-camera video
            // table, so the parser keeps its previous format.
            return (mByteBuffer.getChar(6) & 0xF);
        }
        return 0;
    }

    protected int getTimeZone() {
        if (mByteBuffer != null)
            return mByteBuffer.getShort(7);
        return 0;
    }

    protected int getAudioType() {
        if (mByteBuffer != null) {
            return (mByteBuffer.getChar(18) & 0xF);
        }
        return 0;
    }

    @Override
    protected int getucCompress() {
        return 0;
    }

    @Override
    protected int getucPlayback() {
        return 0;
    }

    // [get the length of the structure]
    @Override
    protected int getLength() {
        return 21;
    }
}
