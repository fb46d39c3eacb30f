package com.talsavan.lib.connection.decoder;

import java.io.ByteArrayOutputStream;

/**
 * The ByteArrayOutputStream class can only write new data 
 * replace existing data,here we make it resizable by fall
 * back the counter 
 */
class ResizableByteArrayOutputStream extends ByteArrayOutputStream
{
	public ResizableByteArrayOutputStream()
	{
	}

	/**
	 * Set the number of valid bytes in the internal buffer.
	 * 
	 * @param newSize new size the ByteArrayOutputStream 
	 */
	public void resize(int newSize) 
	{
		// Only the count changes, so newSize must be from 0 to the current size. Later writes
		// start at newSize and toByteArray returns the first newSize bytes.
		count = newSize;
	}
}
