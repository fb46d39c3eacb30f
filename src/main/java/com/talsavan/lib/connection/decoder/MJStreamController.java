package com.talsavan.lib.connection.decoder;

import com.talsavan.lib.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A controller used to decoder multipart data into sequence 
 * 
 * <p>
 * {@link #getMJSequence()} reads one sequence from
 * the InputStream while the user turns to {@link #closeMJStream()} 
 * when the stream is done with decoding.<b>After a call to 
 * {@link #closeMJStream()}, the controller will not work anymore!</b>
 *
 */
public class MJStreamController 
{
	private static final String TAG = "MJStreamController";
	
	/**
	 * Parts are split on "--" followed by the boundary from the Content-Type header.
	 */
	private String mBoundary = "--";
	/**
	 * InputStream to decode into sequence
	 */
	private final DataInputStream mDataInputStream;
	/**
	 * Splitter of the sequence
	 */
	private final StreamSplit mStreamSplit;

	/**
	 * @param inputStream InputStream to be decoded into sequence 
	 */
	public MJStreamController(InputStream inputStream) 
	{
		mDataInputStream = new DataInputStream(new BufferedInputStream(inputStream));
		mStreamSplit = new StreamSplit(mDataInputStream);		
		
		// This consumes the first header block of the stream. If it has no boundary, mBoundary
		// stays "--".
		Map<String, String> headers = readHeader();
		if(headers != null)
		{
			String type = headers.get("content-type");
			LogUtil.i(TAG, type);
			
			if(type != null)
			{
				String boundary = getBoundaryString(type);
				if(boundary != null)
					mBoundary += boundary;
				LogUtil.i(TAG, mBoundary);
			}
		}
	}
	
	/**
	 * @param inputStream input stream to decode
	 * @param boundary default boundary, ONE MUST APPEND "--" AS THE 
	 * 	PREFIX 
	 */
	public MJStreamController(InputStream inputStream, String boundary) 
	{
		mDataInputStream = new DataInputStream(new BufferedInputStream(inputStream));
		mStreamSplit = new StreamSplit(mDataInputStream);		
		Map<String, String> headers = readHeader();
		if(headers != null)
		{	
			String type = headers.get("content-type");
			LogUtil.i(TAG, type);
			
			if(type != null)
			{
				// use default boundary, append extra boundary
				mBoundary = boundary;

				String extra = getBoundaryString(type);
				if(extra != null)
					mBoundary += extra;
				LogUtil.i(TAG, mBoundary);
			}
		}
	}
	
	/**
	 * @param inputStream inputStream to decode
	 * @param type Content-Type to set
	 * @param defBoundary boundary to use, 
	 * 	ONE MUST APPEND "--" AS THE PREFIX 
	 */
	public MJStreamController(InputStream inputStream, String type,
			String defBoundary) 
	{
		mDataInputStream = new DataInputStream(new BufferedInputStream(inputStream));
		mStreamSplit = new StreamSplit(mDataInputStream);	
		// No header is read here, so the stream must already be at the first part.
		mBoundary = defBoundary;
		
		String boundary = getBoundaryString(type);
		if(boundary != null)
			mBoundary += boundary;
		LogUtil.i(TAG, mBoundary);
	}
	
	/**
	 * @return Read a header from stream and return the content,
	 * 	if the stream is done or error occurs, return null
	 */
	public Map<String, String> readHeader()
	{
		LogUtil.v(TAG, "Parsing Header");
		if(mStreamSplit == null)
		{
			return null;
		}
		
		if(mStreamSplit.isAtStreamEnd())
		{
			LogUtil.e(TAG, "Stream End");
			return null;
		}
		try {
			return mStreamSplit.readHeaders();
		} catch (IOException e) {
			return null;
		}
	}
	
	/**
	 * @return Read a sequence from data stream, 
	 * 	{@link DecoderException} with {@link DecoderException.Type#UNEXPECTED_END_OF_STREAM}
	 * 	will be thrown if the stream is done, and {@link DecoderException.Type#READ_HEADER_FAILED}
	 * 	will be thrown if error occurs when reading header
	 * @throws DecoderException 
	 */
	public byte [] getMJSequence() throws DecoderException
	{
		if(mStreamSplit == null)
		{
			return null;
		}
		
		if(mStreamSplit.isAtStreamEnd())
		{
			LogUtil.e(TAG, "Stream End");
			throw new DecoderException(DecoderException.Type.UNEXPECTED_END_OF_STREAM, MJStreamController.class);
		}
		
		try {
			// The part headers are read and dropped; only the bytes up to the boundary are
			// returned.
			mStreamSplit.readHeaders();
		} catch (IOException e) {
			LogUtil.e(TAG, "Read Header Failed");
			throw new DecoderException(DecoderException.Type.READ_HEADER_FAILED, MJStreamController.class);
		}
		
		byte [] data = null;
		try {
			data = mStreamSplit.readToBoundary(mBoundary);
		} catch (IOException e) {
			LogUtil.e(TAG, "readToBoundary Failed");
			e.printStackTrace();
			// Read failures return null instead of throwing, so callers must handle both null and
			// DecoderException.
			return null;
		}
		catch (DecoderException e) {
			return null;
		}
	
		// An empty part also gives null.
		if(data.length == 0)
		{
			LogUtil.e(TAG, "Empty Image Read");
			return null;
		}
		
		return data;
	}
	
	/**
	 * Close current controller, the controller will not
	 * work anymore.
	 */
	public void closeMJStream()
	{
		// Closing the DataInputStream also closes the BufferedInputStream and the stream passed
		// in.
		if(mDataInputStream != null)
		{
			try {
				mDataInputStream.close();
			} catch (IOException e) {
				LogUtil.e(TAG, "Close Input Sequence Failed", e);
			}
		}
	}
	
	/**
	 * Get boundary string from content-type. e.g. When content-type is 
	 * Content-type: multipart/x-mixed-replace; boundary=123, it will return 123
	 * 
	 * @param contentType content-type string to get boundary from
	 * @return the parsed boundary
	 */
	public static String getBoundaryString(String contentType)
	{
		String boundary = null;
		
		// With "multipart/x-mixed-replace; boundary=123" the group is "123". With nothing after
		// "boundary=" the optional group is null, so null is returned.
		Pattern pattern = Pattern.compile("(?s)boundary=([^;]+)?;?");
		Matcher matcher = pattern.matcher(contentType);
		
		if(matcher.find()) 
		{
			boundary = matcher.group(1);
		}
		LogUtil.d(TAG, "MotionJpeg: get boundary = " + boundary + "from " + contentType);
		return boundary;
	}
}
