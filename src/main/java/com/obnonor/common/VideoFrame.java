package com.obnonor.common;

/**
 * Live Video Format parsed here.
 * 
 */

public class VideoFrame {
        /** The frame data buffer. */
        public byte[] videoBuffer;
        /**  The data bytes we get from the frame buffer. */
        public int dataLength;
        /** Key frame or not */
        public boolean keyFrame;
        /** The channel ID */
        public int channel;
        /** Time stamp of this frame. */
        public long timeStamp;
}
