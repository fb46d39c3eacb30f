package com.talsavan.lib.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/***
 * This class provides some utilities to read streams
 */
public class StreamUtil {

	private static final int BUFFER_SIZE = 4096;
	
	/** reads a stream */
	public static boolean readStream(InputStream stream, byte[] buffer, int size) throws IOException {
		
		try {
			// -1 on the first read throws IOException; an end of stream on a later read returns
			// false instead.
			int read = stream.read(buffer, 0, size);
			
			// fail-fast
			if(read < 0) throw new IOException();
			
			// or just try to finish the read
			while(read < size) {
				// A single read may return fewer bytes than asked, so reading continues until size
				// bytes are in or the stream ends.
				final int readNow = stream.read(buffer, read, size-read);
	
				if(readNow == -1) {
					break; // end of stream 
				}
				read += readNow;
			}
			return read == size;
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/** Skip some bytes from {@code stream}. */
	public static void skipStream(InputStream stream, int size) throws IOException {
		final int buffSize = 1024;
		
		// Reads in 1024-byte chunks; e.g. skipping 2500 reads 1024, 1024, then 452.
		while(size > buffSize) {
			readStream(stream, new byte[buffSize], buffSize);
			size -= buffSize;
		}
		readStream(stream, new byte[size], size);
	}
	
	/**
	 * Iterates trough a stream until the bytes of tag have been read in a row.
	 * 
	 * @return the amount of bytes read.
	 */
	public static int skipUntilTag(InputStream stream, byte[] tag) {
		int read = 0, pos = 0;

		try {
			// The count includes the tag bytes. If the tag never appears, it counts every byte up
			// to the end of the stream.
			for(int b; (b = stream.read()) != -1; ) {
				read++;
				pos = (((byte) b) != tag[pos])? 0 : (pos + 1);
				if(pos == tag.length) break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return read;
	}
	
	/** Creates a string from a given input stream. */
	public static String toString(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		
		byte[] buffer = new byte[BUFFER_SIZE];
		int read = 0;
		while((read = input.read(buffer, 0, BUFFER_SIZE)) != -1) {
			output.write(buffer, 0, read);
		}
		
		// All bytes are collected first so that multibyte UTF-8 sequences are not split across
		// buffer boundaries.
		return output.toString("UTF-8");  
	}
	
	/**
	 * Copies at most size bytes and returns how many were copied. This is less than size if the
	 * stream ends early or an IOException is logged.
	 */
	public static int copy(InputStream input, OutputStream output, int size) {
		byte[] buffer = new byte[BUFFER_SIZE];
		int remaining = size;
		int read;
		try {
			while(remaining >= BUFFER_SIZE) {
				read = input.read(buffer, 0, BUFFER_SIZE);
				if(read < 0) {
					break;
				}
				output.write(buffer, 0, read);
				remaining -= read;
			}
			while(remaining > 0) {
				// Never requests more than remaining, so no bytes past size are consumed from
				// input.
				read = input.read(buffer, 0, remaining);
				if(read < 0) {
					return size - remaining;
				}
				output.write(buffer, 0, read);
				remaining -= read;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return size - remaining;
	}
}
