/*
 * Parses a 20-byte little-endian stream header that the base class reads, hunts for by marker,
 * wraps, or zero-fills. It is valid only with one of two four-byte signatures. The type byte at
 * offset 5 then marks the payload as a frame kind, as audio, or as one of three recorder models,
 * and the model picks which sub-header and image-header layouts apply. The packed data length in
 * bytes 12-15 can be rewritten in place.
 */
package com.talsavan.StreamManager;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.IOException;
import java.io.InputStream;

/**
 * The Class HuntStreamHeader.
 */
public class HuntStreamHeader extends HuntHeader {

	
	/** The Constant HUNT_HEADER_TYPE_DVR_STREAM. */
	private static final int HUNT_HEADER_TYPE_DVR_STREAM = 14;
	/**
	 * Recorder model codes share the type byte at offset 5 with the frame-type codes.
	 */
	private static final int HUNT_HEADER_TYPE_HYBRID_STREAM = 19;
	private static final int HUNT_HEADER_TYPE_NVR_STREAM = 21;

	private static final int HUNT_HEADER_TYPE_SYSTEM_FRAME = 0;
	
	/** The Constant HUNT_HEADER_TYPE_I_FRAME. */
	private static final int HUNT_HEADER_TYPE_I_FRAME = 1;

	/** The Constant HUNT_HEADER_TYPE_P_FRAME. */
	private static final int HUNT_HEADER_TYPE_P_FRAME = 2;	
	
	/** The Constant HUNT_HEADER_TYPE_B_FRAME. */
	private static final int HUNT_HEADER_TYPE_B_FRAME = 3;
	
	/** The Constant HUNT_HEADER_TYPE_JPEG_FRAME. */
	private static final int HUNT_HEADER_TYPE_JPEG_FRAME = 4;
	
	/** The Constant HUNT_HEADER_TYPE_AUDIO. */
	protected static final byte HUNT_HEADER_TYPE_AUDIO = 5;
	
	/** The Constant HUNT_HEADER_TYPE_CHAT. */
	protected static final byte HUNT_HEADER_TYPE_CHAT = 11;
	
	/**
	 * Instantiates a new hunt stream header.
	 *
	 * @param is the is
	 * @param szHeader the sz header
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public HuntStreamHeader(InputStream is, byte szHeader[])
			throws IOException {
		super(is, szHeader);
	}

	/**
	 * Instantiates a new hunt stream header.
	 *
	 * @param is the is
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public HuntStreamHeader(InputStream is) throws IOException {
		super(is);
	}

	/**
	 * Instantiates a new hunt stream header.
	 *
	 * @param szHeader the sz header
	 */
	public HuntStreamHeader(byte szHeader[]) {
		super(szHeader);
	}

	/**
	 * Instantiates a new hunt stream header.
	 */
	public HuntStreamHeader() {
	}

	/**
	 * A buffer also needs a recognised signature here, so the zero-filled header from the
	 * no-argument constructor fails.
	 */
	public boolean isValid() {
		if (mByteBuffer != null)
			return isHunt();

		return false;
	}
	
	public boolean isHunt() {
		return isHunt(true) || isHunt(false);
	}
	
	/**
	 * Reads bytes 0-3 with no null check, so a buffer must exist; isValid checks that first. True
	 * tests the camera signature, false the recorder one.
	 */
	public boolean isHunt( boolean isIpcam ) {
	    byte b0 = mByteBuffer.get(0);
        byte b1 = mByteBuffer.get(1);
        byte b2 = mByteBuffer.get(2);
        byte b3 = mByteBuffer.get(3);
        
        if ( isIpcam ) {
            return b0 == 0x33 && b1 == 0x32
                && b2 == 0x39 && b3 == 0x37;
        }
        
        return b0 == 0x03 && b1 == 0x02
            && b2 == 0x09 && b3 == 0x07;
	}

	public boolean isHuntIpcam() { return isHunt( true ); }
	public boolean isHuntDvr() { return isHunt( false ); }

	public boolean isModelDvr() {
		return checkUcType(HUNT_HEADER_TYPE_DVR_STREAM);
	}
	
	public boolean isModelHybrid() {
		return checkUcType(HUNT_HEADER_TYPE_HYBRID_STREAM);
	}
	
	public boolean isModelNvr() {
		return checkUcType(HUNT_HEADER_TYPE_NVR_STREAM);
	}
	
	/**
	 * DVR uses sub-header V1 while hybrid and NVR use V2; for image headers DVR and hybrid use V1
	 * and only NVR uses V2.
	 */
	public boolean useSubHeaderV1() {
		return isModelDvr();
	}
	
	public boolean useSubHeaderV2() {
		return isModelHybrid() || isModelNvr();
	}
	
	public boolean useImageHeaderV1() {
		return isModelDvr() || isModelHybrid();
	}
	
	public boolean useImageHeaderV2() {
		return isModelNvr();
	}

	public boolean isHuntIpcamIframe() {
		return checkUcType(new int[] { HUNT_HEADER_TYPE_I_FRAME,
				HUNT_HEADER_TYPE_JPEG_FRAME });
	}
	
	public boolean isHuntIpcamPorBframe(){
		return checkUcType( new int[]{ HUNT_HEADER_TYPE_P_FRAME,
				HUNT_HEADER_TYPE_B_FRAME });
	}

	public boolean isHuntIpcamPframe() {
		return checkUcType(HUNT_HEADER_TYPE_P_FRAME);
	}

	public boolean isHuntIpcamBframe() {
		return checkUcType(HUNT_HEADER_TYPE_B_FRAME);
	}

	public boolean isHuntIpcamJpegframe() {
		return checkUcType(HUNT_HEADER_TYPE_JPEG_FRAME);
	}

	public boolean isHuntIpcamSystemframe() {
		return checkUcType(HUNT_HEADER_TYPE_SYSTEM_FRAME);
	}

	public byte getDataHeader_Length() {
		return mByteBuffer.get(4);
	}

	private boolean checkUcType(int type) {
		return checkUcType(new int[] { type });
	}

	/**
	 * The signed type byte is compared with each code; every code passed here is below 128, so
	 * sign extension causes no mismatch.
	 */
	private boolean checkUcType(int types[]) {
		byte ucType = mByteBuffer.get(5);
		for (int i = 0; i < types.length; i++) {
			if (ucType == types[i])
				return true;
		}
		return false;
	}

	public byte getUcType() {
		return mByteBuffer.get(5);
	}

	public boolean isAudio(boolean isIPCAM) {
		if( isIPCAM )
			return checkUcType(HUNT_HEADER_TYPE_AUDIO);
		
		// Outside camera mode any of the three recorder stream types counts as audio, not type 5.
		return isHuntDvrStream();
	}

	public boolean isHuntIpcamAudio() {
		return isAudio( true );
	}
	
	public boolean isHuntDvrStream(){
		return checkUcType(
				new int[] { HUNT_HEADER_TYPE_DVR_STREAM,
						    HUNT_HEADER_TYPE_HYBRID_STREAM,
						    HUNT_HEADER_TYPE_NVR_STREAM });
	}
		
	

	/**
	 * The length has 24 bits: bit 0 of byte 15 is bit 23, byte 14 gives bits 15-22, byte 13 bits
	 * 7-14, and bits 1-7 of byte 12 bits 0-6. Bytes 12=0x02 and 13=0x01 give 1+128=129.
	 */
	public int getDataLength() {
		return (((mByteBuffer.get(15) & 0x1) << 23)
				| ((mByteBuffer.get(14)&0xff) << 15) | ((mByteBuffer.get(13)&0xff)) << 7
				| ( (mByteBuffer.get(12)&0xfe) >> 1 ) );
	}

	/**
	 * Writes the inverse of getDataLength into the wrapped array, so getBytes returns the updated
	 * header. For lengths 0 to 0xFFFFFF the value round-trips and bit 0 of byte 12 and bits 1-7 of
	 * byte 15 are kept.
	 */
	protected void setDataLength(int length) {
		byte byte15 = mByteBuffer.get(15);
		byte byte12 = mByteBuffer.get(12);
		
		mByteBuffer.put(15, 
				(byte) ((byte15&0xFE) | ((length & 0x7F800000) >> 23)) );
		mByteBuffer.put(14,
				(byte) ((length&0x7F8000)>>15) );
		mByteBuffer.put(13, 
				(byte) ((length&0x007F80)>>7) );
		mByteBuffer.put(12, 
				(byte) (((length&0x00007F)<<1) | (byte12&0x1)) );
	}

	/**
	 * Sizes the track at the platform minimum for 8000 Hz, 16-bit PCM and channel mask 0x4, which
	 * is AudioFormat.CHANNEL_OUT_MONO, in streaming mode.
	 */
	public AudioTrack createAudioTrack() {
		int buffer_size = AudioTrack.getMinBufferSize( getSampleRate(),
				                                       getChannel(), getSampleBits() );
		
	    return new AudioTrack( AudioManager.STREAM_MUSIC, 
	    		                getSampleRate(), getChannel(),
	    		                getSampleBits(), buffer_size,
	    		                AudioTrack.MODE_STREAM);
	}

	public boolean isIpcamH264() {
		if (isHuntIpcam()) {
			return checkUcType(new int[] { HUNT_HEADER_TYPE_I_FRAME,
					HUNT_HEADER_TYPE_P_FRAME, HUNT_HEADER_TYPE_B_FRAME });
		}

		return false;
	}

	public boolean isIpcamJpeg() {
		if (isHuntIpcam()) {
			return checkUcType(HUNT_HEADER_TYPE_JPEG_FRAME);
		}
		return false;
	}

	public int getVideoType() {
		if (mByteBuffer != null)
			return 0x000F & mByteBuffer.get(6);

		return -1;
	}

	public int getFrameTime() {
		if (mByteBuffer != null) {
			// high part from bytes 7-9, low 16 bits from bytes 10-11
			int byte7 = (0xF0 & mByteBuffer.get(7)) >> 7;
			
			int byte8 = 0xFF & mByteBuffer.get(8);
			byte8 = byte8 << 1;
			
			int byte9 = 0x7F & mByteBuffer.get(9);
			byte9 = byte9 << 9;
			
			// The high half has 16 bits: bit 7 of byte 7 becomes bit 0, byte 8 bits 1-8, and the
			// low seven bits of byte 9 bits 9-15.
			int HuntHeaderFrameTime = byte7 | byte8 | byte9;
			
			byte byte10 = mByteBuffer.get(10);
			byte byte11 = mByteBuffer.get(11);
			
			int frameTimeLow = (0xFF & byte10)
			                   | (0xFF & byte11) << 8;

			mByteBuffer.get(6);
			mByteBuffer.get(7);

			// Byte 7=0x80, bytes 8-9=0, byte 10=0x34 and byte 11=0x12 give high 1 and low 0x1234,
			// so 0x11234. A set bit 6 in byte 9 makes the result negative.
			return HuntHeaderFrameTime << 16 | frameTimeLow;
		}
		return -1;
	}

	public int getChannel() {
		return 0x4;
	}
	
	public int getSampleRate() {
		return 8000;
	}

	public int getSampleBits() {
		return AudioFormat.ENCODING_PCM_16BIT;
	}
	
	@Override
	protected int getHeight() {
		return 0;
	}

	@Override
	protected int getLength() {
		// The base constructors call this before subclass fields exist, so it must stay a
		// constant; every constructor reads or allocates this many bytes.
		return 20;
	}

	@Override
	protected int getWidth() {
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
