/*
 * Decodes a 24-byte little-endian image sub-header with the same accessors as the 28-byte layout
 * but with the channel and frame flags at other offsets; each accessor returns -1 without a
 * buffer.
 */
package com.talsavan.StreamManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * The Class HuntImageHeaderV2.
 */
public class HuntImageHeaderV2 extends HuntImageHeader{
	
	public HuntImageHeaderV2(InputStream is) throws IOException {
		super(is);
	}

	public HuntImageHeaderV2(byte[] szHeader) {
		super(szHeader);
	}

	@Override
	public int getDataLength() {
		if(mByteBuffer != null)
			return mByteBuffer.getInt(12);
		
		return -1;
	}

	@Override
	public int getChannel() {
		// Channel is the signed 16-bit value in bytes 20-21, not a single nibble.
		if(mByteBuffer != null)
			return mByteBuffer.getShort(20);
	
		return -1;
	}

	@Override
	protected int getFrameType() {
		// Byte 22 bits 4-5 hold the frame type and bit 6 the key flag, so 0x50 gives type 1 (H264)
		// with key flag 1.
		if(mByteBuffer != null)
			return (0x0030 & (0x00FF & mByteBuffer.getShort(22))) >> 4;
	
		return -1;
	}

	@Override
	protected int getKeyFrameByte() {
		if(mByteBuffer != 	null)
			return (0x0040 & (0x00FF & mByteBuffer.getShort(22))) >> 6;
		
		return -1;
	}
	
	@Override
	public int getDataTime() {
		if(mByteBuffer != null)
			return mByteBuffer.getInt(4);
		
		return -1;
	}
	
	@Override
	protected int getLength() {
		return 24;
	}

	@Override
	protected int getWidth() {
		return 0;
	}

	@Override
	protected int getHeight() {
		return 0;
	}

	@Override
	protected int getucPlayback() {
		return 0;
	}

	@Override
	protected int getucCompress() {
		return 0;
	}

	
	
}
