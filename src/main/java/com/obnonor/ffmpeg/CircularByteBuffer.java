package com.obnonor.ffmpeg;

import com.talsavan.lib.utils.LogUtil;

/**
 * Bytes always sit contiguously from mHead; reads shift leftovers back to index 0 instead of
 * wrapping.
 */
public class CircularByteBuffer<T> {

	private byte[] mBuffer;
	private int mHead;
	private int mLimit;
	private int mSize;

	public CircularByteBuffer(int length) {
		mLimit = length;
		mHead = 0;
		mSize = 0;
		// Twice the capacity lets write append at mHead + mSize without wrapping: mHead < mLimit
		// and mSize <= mLimit keep the end below 2 * mLimit.
		mBuffer = new byte[mLimit * 2];
	}

	public int size() {
		return mSize;
	}

	public int read(byte[] targetBuffer, int targetOffset, int targetLength) {
		// Short reads return what is buffered; with nothing buffered they return 0.
		if (mSize < targetLength) {
			LogUtil.w("No Enough Data");
			targetLength = mSize;
		}
		// Synchronized this section to avoid that both consumer and producer
		// threads access mBuffer and mSize at the same time.
		synchronized (this) {
			if (mSize < targetLength) {
				targetLength = mSize;
			}
			System.arraycopy(mBuffer, mHead, targetBuffer, targetOffset, targetLength);
			mHead += targetLength;
			mSize -= targetLength;
			// Example: limit 100, head 90, read 20 gives head 110, so the remaining bytes move to
			// index 0.
			if (mHead >= mLimit) {
				System.arraycopy(mBuffer, mHead, mBuffer, 0, mSize);
				mHead = 0;
			}
		}
		return targetLength;
	}

	public int write(byte[] sourceBuffer, int sourceOffset, int sourceLength) {

		// All or nothing: a chunk larger than the free space is dropped and 0 returned.
		if (mLimit - mSize >= sourceLength) {
			// Synchronized this section to avoid that both consumer and
			// producer threads access mBuffer and mSize at the same time.
			synchronized (this) {
				System.arraycopy(sourceBuffer, sourceOffset, mBuffer, mHead
						+ mSize, sourceLength);
				mSize += sourceLength;
				return sourceLength;
			}
		} else {
			LogUtil.e("No Space Remain");
			return 0;
		}
	}

	public void flush() {
		synchronized (this) {
			mHead = 0;
			mSize = 0;
		}
	}

}
