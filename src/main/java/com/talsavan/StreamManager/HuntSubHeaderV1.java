/*
 * Recorder sub header with a fixed length of 9 that exposes no fields, since every getter returns
 * 0; HuntStreamParser gets no codec or playback bits from it and uses it only for its validity
 * check.
 */
package com.talsavan.StreamManager;

import java.io.IOException;
import java.io.InputStream;

public class HuntSubHeaderV1 extends HuntHeader {

    public HuntSubHeaderV1(InputStream inputStream) throws IOException {
        super(inputStream);
    }

    public HuntSubHeaderV1(byte[] packet) {
        super(packet);
    }

    @Override
    protected int getHeight() {
        return 0;
    }

    @Override
    protected int getWidth() {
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
        return 9;
    }
}
