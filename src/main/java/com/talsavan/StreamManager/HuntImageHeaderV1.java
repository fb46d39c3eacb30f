/*
 * Decodes a 28-byte little-endian image sub-header at fixed offsets; every field accessor returns
 * -1 when the base class obtained no buffer.
 */
package com.talsavan.StreamManager;

import java.io.IOException;
import java.io.InputStream;

public class HuntImageHeaderV1 extends HuntImageHeader {
	
	
	public HuntImageHeaderV1(InputStream is) throws IOException {
		super(is);
	}

	public HuntImageHeaderV1(byte[] szHeader) {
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
		// Only byte 24 survives the 0xFF mask, and its low four bits are the channel.
		if(mByteBuffer != null)
			return 0x000F & (0x00FF & mByteBuffer.getShort(24));
	
		return -1;
	}

	@Override
	protected int getFrameType() {
		// Byte 25 bits 0-1 give the frame type and bit 2 the key-frame flag, so 0x05 reads as type
		// 1 (H264) with key flag 1.
		if(mByteBuffer != null)
			return 0x0003 & (0x00FF & mByteBuffer.getShort(25));
	
		return -1;
	}

	@Override
	protected int getKeyFrameByte() {
		if(mByteBuffer != 	null)
			return (0x0004 & (0x00FF & mByteBuffer.getShort(25))) >> 2;
		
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
		return 28;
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
