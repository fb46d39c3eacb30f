package com.talsavan.StreamManager;

import com.talsavan.lib.utils.ByteArrayUtil;
import com.talsavan.lib.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The Class HuntHeader.
 */
public abstract class HuntHeader {

    /** The byte buffer. */
    protected ByteBuffer mByteBuffer;


    /**
     * Gets the length.
     *
     * @return the length
     */
    protected abstract int getLength();

    /**
     * Gets the width.
     *
     * @return the width
     */
    protected abstract int getWidth();

    /**
     * Gets the height.
     *
     * @return the height
     */
    protected abstract int getHeight();

    /**
     * Gets the ucplayback.
     *
     * @return the ucplayback
     */
    protected abstract int getucPlayback();

    /**
     * Gets the uccompress.
     *
     * @return the uccompress
     */
    protected abstract int getucCompress();

    /**
     * Instantiates a new hunt header, skipping stream bytes until the
     * header buffer starts with the given marker.
     *
     * @param is the input stream
     * @param szHeader the header marker
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public HuntHeader(InputStream is, byte szHeader[]) throws IOException {
        // getLength runs inside this constructor, before subclass fields are set, so overrides
        // must return a constant.
        int max = getLength();
        byte buf[] = new byte[max];
        long bsize = 0;
        int pos = 0;
        for (;;) {
            StreamAccess.readStream(is, buf, pos, max - pos);

            int index = ByteArrayUtil.search(buf, szHeader);
            // With no match, the last szHeader.length - 1 bytes are kept as a possible partial
            // marker; with max 20 and a 4-byte marker, 3 stay and 17 are dropped.
            if (index < 0) {
                // keep the tail that may hold the start of a marker
                pos = szHeader.length - 1;
            } else if (index == 0) {
                if (bsize > 0) {
                    LogUtil.w( "Bytes Skipped: " + bsize );
                }
                mByteBuffer = ByteBuffer.wrap(buf);
                // All multi-byte fields of every header are read little-endian.
                mByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                return;
            } else {
                // A marker found at index 6 of 20 moves with the 14 bytes after it to the front,
                // and the next read fills the last 6.
                pos = max - index;
            }

            // bsize totals every dropped byte and is logged once the marker sits at offset 0.
            int skip = max - pos;
            bsize += skip;

            System.arraycopy(buf, skip, buf, 0, pos);
        }
    }

    /**
     * Instantiates a new hunt header.
     *
     * @param is the input stream
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public HuntHeader(InputStream is) throws IOException {
        int max = getLength();
        byte buf[] = new byte[max];
        // On a failed read the buffer stays null and isValid reports false.
        if ( StreamAccess.readStream( is, buf, max ) ) {
            mByteBuffer = ByteBuffer.wrap(buf);
            mByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        }
    }

    /**
     * Instantiates a new hunt header.
     *
     * @param header the header
     */
    public HuntHeader(byte header[]) {
        if (header != null) {
            mByteBuffer = ByteBuffer.wrap(header);
            mByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        }
    }

    /**
     * Instantiates a new hunt header.
     */
    public HuntHeader() {
        mByteBuffer = ByteBuffer.wrap(new byte[getLength()]);
        mByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Checks if is valid.
     *
     * @return true, if is valid
     */
    public boolean isValid() {
        return mByteBuffer != null;
    }

    /**
     * Gets the bytes.
     *
     * @return the bytes
     */
    public byte[] getBytes() {
        // Returns the wrapped array itself, so writes to it change the header.
        return mByteBuffer.array();
    }


}
