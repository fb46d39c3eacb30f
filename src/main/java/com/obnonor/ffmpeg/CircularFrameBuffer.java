/*
 * Fixed-size ring of objects where put writes at the next slot and get returns the oldest unread
 * one. When full, put overwrites the oldest entry and the unread count stays at capacity, so old
 * items are lost instead of writers blocking. Offsets and the count change under one lock, while
 * the counter changed by setIframeCount is kept by callers and is not tied to the stored items.
 */
package com.obnonor.ffmpeg;

import java.util.ArrayList;

public class CircularFrameBuffer<T> {

	private static final String TAG = "CircularFrameBuffer";

	private ArrayList<T> mBuffer;
	private String mBufferName;
	private volatile int mBufferSize;
	private volatile int mWriteOffset;
	private volatile int mAvailable;
	private volatile int mIframeCount;
	private Object mOffsetLock;

	public CircularFrameBuffer(int bufsize) {
		this(bufsize, null);
	}

	public CircularFrameBuffer(int bufsize, String name) {
		mWriteOffset = 0;
		mAvailable = 0;
		mIframeCount = 0;
		mBufferName = null;
		mOffsetLock = new Object();
		mBufferName = name;
		mBufferSize = bufsize;
		mBuffer = new ArrayList<T>(mBufferSize); // Pre-allocated here.
		for (int i = 0; i < mBufferSize; i++) {
			mBuffer.add(null);
		}
	}

	public int available() {
		return mAvailable;
	}

	/**
	 * Example with size 4, write offset 3 and 4 available: the item replaces slot 3, the offset
	 * wraps to 0, and available stays 4.
	 */
	public void put(T obj) {
		synchronized (mOffsetLock) {
			mBuffer.set(mWriteOffset, obj);
			mWriteOffset = (mWriteOffset + 1) % mBufferSize;
			if (mAvailable < mBufferSize) {
				mAvailable += 1;
			}
		}
	}

	public T get() {
		T item = null;

		synchronized (mOffsetLock) {
			if (mAvailable > 0) {
				// The oldest unread slot lies mAvailable steps behind the write offset; with size
				// 4, offset 1 and 3 available, mod(-2, 4) gives slot 2.
				int nextOffset = mod(mWriteOffset - mAvailable, mBufferSize);
				item = mBuffer.get(nextOffset);
				if (mAvailable > 0) {
					mAvailable -= 1;
				}
			}
		}

		return item;
	}

	/**
	 * Reads like get but leaves the count unchanged; test_update_Available then consumes the item.
	 */
	public T test_get() {
		T item = null;

		synchronized (mOffsetLock) {
			if (mAvailable > 0) {
				int nextOffset = mod(mWriteOffset - mAvailable, mBufferSize);
				item = mBuffer.get(nextOffset);
			}
		}

		return item;
	}

	public void test_update_Available() {
		synchronized (mOffsetLock) {
			if (mAvailable > 0) {
				mAvailable -= 1;
			}
		}
	}

	/**
	 * Java % keeps the dividend's sign, so adding modulo maps negatives into 0..modulo-1.
	 */
	private int mod(int dividend, int modulo) {
		return (dividend % modulo + modulo) % modulo;
	}

	public int getIframeCount() {
		return mIframeCount;
	}

	public int getBufferSize(){
		return mBufferSize;
	}
	
	public void setIframeCount(boolean isIFrame) {
		if (isIFrame) {
			mIframeCount += 1;
		} else {
			mIframeCount -= 1;
		}
	}

	public boolean flush() {
		synchronized (mOffsetLock) {
			for (int i = 0; i < mBufferSize; i++) {
				mBuffer.set(i, null);
			}
			mIframeCount = 0;
			mAvailable = 0;
			mWriteOffset = 0;
		}
		return false;
	}
}
