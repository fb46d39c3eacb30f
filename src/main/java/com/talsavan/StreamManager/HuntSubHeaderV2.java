/*
 * Recorder sub header with a reported length of 15 whose fields are read at fixed offsets from
 * mByteBuffer; every getter returns -1 when there is no buffer. HuntStreamParser takes the codec
 * code from getucCompress and the playback bits from getucPlayback.
 */
package com.talsavan.StreamManager;

import java.io.IOException;
import java.io.InputStream;

public class HuntSubHeaderV2 extends HuntHeader {

    public HuntSubHeaderV2(InputStream inStream) throws IOException {
        super(inStream);
    }

    public HuntSubHeaderV2(byte[] packet) {
        super(packet);
    }

    @Override
    public int getHeight() {
        if (mByteBuffer != null)
            return mByteBuffer.getShort(1);
        return -1;
    }

    @Override
    public int getWidth() {
        if (mByteBuffer != null)
            return mByteBuffer.getShort(3);
        return -1;
    }

    public int getDataLength() {
        if (mByteBuffer != null) {
            return mByteBuffer.getInt(8);
        }
        return -1;
    }

    @Override
    public int getucCompress() {
        if (mByteBuffer != null) {
            // Masking keeps the low four bits, giving a code from 0 to 15 that
            // HuntStreamParser.setVideoType looks up in its recorder table.
            return mByteBuffer.getChar(5) & 0xF;
        }
        return -1;
    }

    @Override
    public int getucPlayback() {
        if (mByteBuffer != null) {
            // Keeping bits 4 to 7 yields 0 or a multiple of 16 up to 240; the parser only tests
            // whether the result is 0.
            return mByteBuffer.getChar(12) & 0xF0;
        }
        return -1;
    }

    // [get the length of the structure]
    @Override
    protected int getLength() {
        return 15;
    }

}
