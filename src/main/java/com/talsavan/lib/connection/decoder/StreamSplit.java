package com.talsavan.lib.connection.decoder;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Splits a multipart stream (multipart/x-mixed-replace, as MJPEG cameras send it) into its
 * parts for {@link MJStreamController}: {@link #readHeaders()} reads one block of "Name: value"
 * lines up to its blank line, {@link #readToBoundary(String)} returns the bytes up to the next
 * boundary. Once the stream has ended, {@link #isAtStreamEnd()} is true.
 */
public class StreamSplit
{
	private final DataInputStream mInput;
	private final ResizableByteArrayOutputStream mBuffer = new ResizableByteArrayOutputStream();
	private boolean mStreamEnd = false;

	public StreamSplit(DataInputStream input)
	{
		mInput = input;
	}

	public boolean isAtStreamEnd()
	{
		return mStreamEnd;
	}

	/**
	 * Reads header lines up to the blank line that ends them. Blank lines before the first header
	 * line (the end of the previous boundary line) are skipped; lines without a colon (a status
	 * line, a boundary line) are passed over. Names are lower-cased, values trimmed.
	 *
	 * @return the headers of the block
	 * @throws IOException when reading fails or the stream ends within the block
	 */
	public Map<String, String> readHeaders() throws IOException
	{
		Map<String, String> headers = new HashMap<String, String>();
		boolean started = false;
		while (true)
		{
			String line = readLine();
			if (line.length() == 0)
			{
				if (started)
					return headers;
				continue;
			}
			started = true;
			int colon = line.indexOf(':');
			if (colon > 0)
			{
				headers.put(line.substring(0, colon).trim().toLowerCase(),
						line.substring(colon + 1).trim());
			}
		}
	}

	/**
	 * Reads up to and including the next occurrence of the boundary and returns the bytes before
	 * it, without the line break that precedes the boundary.
	 *
	 * @param boundary the boundary as it stands in the stream ("--" and the boundary string)
	 * @return the part's bytes
	 * @throws IOException when reading fails
	 * @throws DecoderException when the stream ends before the boundary
	 */
	public byte[] readToBoundary(String boundary) throws IOException, DecoderException
	{
		byte[] pattern = boundary.getBytes("ISO-8859-1");
		int[] fallback = prefixTable(pattern);
		mBuffer.reset();
		int matched = 0;
		while (matched < pattern.length)
		{
			int b = read();
			if (b < 0)
				throw new DecoderException(DecoderException.Type.FAIL_TO_READ_BOUNDARY, StreamSplit.class);
			mBuffer.write(b);
			while (matched > 0 && pattern[matched] != (byte) b)
				matched = fallback[matched - 1];
			if (pattern[matched] == (byte) b)
				matched++;
		}
		mBuffer.resize(mBuffer.size() - pattern.length);
		byte[] data = mBuffer.toByteArray();
		int end = data.length;
		if (end > 0 && data[end - 1] == '\n')
			end--;
		if (end > 0 && data[end - 1] == '\r')
			end--;
		return end == data.length ? data : Arrays.copyOf(data, end);
	}

	/**
	 * For each prefix of the pattern, the length of its longest proper prefix that is also its
	 * suffix, so a partial match is resumed rather than restarted.
	 */
	private static int[] prefixTable(byte[] pattern)
	{
		int[] table = new int[pattern.length];
		int k = 0;
		for (int i = 1; i < pattern.length; i++)
		{
			while (k > 0 && pattern[k] != pattern[i])
				k = table[k - 1];
			if (pattern[k] == pattern[i])
				k++;
			table[i] = k;
		}
		return table;
	}

	/**
	 * Reads one line ending in LF (a CR before it is dropped), as ISO-8859-1 text.
	 */
	private String readLine() throws IOException
	{
		StringBuilder line = new StringBuilder();
		while (true)
		{
			int b = read();
			if (b < 0)
				throw new EOFException("Stream ended within headers");
			if (b == '\n')
				break;
			line.append((char) b);
		}
		int length = line.length();
		if (length > 0 && line.charAt(length - 1) == '\r')
			line.setLength(length - 1);
		return line.toString();
	}

	private int read() throws IOException
	{
		int b = mInput.read();
		if (b < 0)
			mStreamEnd = true;
		return b;
	}
}
