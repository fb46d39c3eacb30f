package com.talsavan.StreamManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * The Class HuntImageHeader.
 */
public abstract class HuntImageHeader extends HuntHeader {
	
	/** The Constant HUNT_IMAGE_HEADER_FRAME_TYPE_MPEG4. */
	private static final int HUNT_IMAGE_HEADER_FRAME_TYPE_MPEG4	= 0;
	
	/** The Constant HUNT_IMAGE_HEADER_FRAME_TYPE_H264. */
	private static final int HUNT_IMAGE_HEADER_FRAME_TYPE_H264	= 1;
	
	/** The Constant HUNT_IMAGE_HEADER_FRAME_TYPE_AUDIO. */
	private static final int HUNT_IMAGE_HEADER_FRAME_TYPE_AUDIO	= 2;
	
	/** The Constant HUNT_IMAGE_HEADER_FRAME_TYPE_JPEG. */
	private static final int HUNT_IMAGE_HEADER_FRAME_TYPE_JPEG	= 3;
	
	/**
	 * Instantiates a new hunt image header.
	 *
	 * @param is the is
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public HuntImageHeader(InputStream is) throws IOException {
		// No marker search here: exactly getLength() bytes are taken as the header.
		super(is);
	}

	/**
	 * Instantiates a new hunt image header.
	 *
	 * @param szHeader the sz header
	 */
	public HuntImageHeader(byte[] szHeader) {
		super(szHeader);
	}

	/**
	 * Gets the data time.
	 *
	 * @return the data time
	 */
	public abstract int getDataTime();
	
	/**
	 * Gets the data length.
	 *
	 * @return the data length
	 */
	public abstract int getDataLength();
	
	/**
	 * Gets the frame type.
	 *
	 * @return the frame type
	 */
	protected abstract int getFrameType();

	/**
	 * Gets the key frame byte.
	 *
	 * @return the key frame byte
	 */
	protected abstract int getKeyFrameByte();

	/**
	 * Gets the channel.
	 *
	 * @return the channel
	 */
	public abstract int getChannel();
	
	/**
	 * Checks if is mpeg4.
	 *
	 * @return true, if is mpeg4
	 */
	public boolean isMPEG4() {
		// Frame type codes run 0-3; in V1 and V2 a missing buffer gives -1, so every isX test here
		// returns false.
		return getFrameType() == HUNT_IMAGE_HEADER_FRAME_TYPE_MPEG4;
	}

	/**
	 * Checks if is h264.
	 *
	 * @return true, if is h264
	 */
	public boolean isH264() {
		return getFrameType() == HUNT_IMAGE_HEADER_FRAME_TYPE_H264;
	}

	/**
	 * Checks if is audio.
	 *
	 * @return true, if is audio
	 */
	public boolean isAudio() {
		return getFrameType() == HUNT_IMAGE_HEADER_FRAME_TYPE_AUDIO;
	}

	/**
	 * Checks if is jpeg.
	 *
	 * @return true, if is jpeg
	 */
	public boolean isJPEG() {
		return getFrameType() == HUNT_IMAGE_HEADER_FRAME_TYPE_JPEG;
	}

	/**
	 * Checks if is key frame.
	 *
	 * @return true, if is key frame
	 */
	public boolean isKeyFrame() {
		// The key-frame getters yield one bit, 0 or 1, or -1 without a buffer, so only 1 counts as
		// a key frame.
		return getKeyFrameByte() > 0;
	}
}
