/*
 * Wraps a native FFmpeg library in a small state machine that opens a media URL on a background
 * thread, then decodes it frame by frame on a separate decode thread. While decoding, the native
 * side calls back into onDecodeImage, onDecodePCM and allocateBitmap through a weak reference
 * registered by the decode thread. This object forwards frames to a snapshot of its listeners and
 * hands bitmap allocation to the buffer given to setBuffer. The volatile status moves from CLOSED
 * to OPENING to OPENED, then to DECODING on start, back to OPENED on pause, to COMPLETED when the
 * native decode runs out, or through CLOSING to CLOSED on stop. Calls to start, resume and pause
 * only log until the open callback has reported success.
 */
package com.obnonor.ffmpeg;

import com.talsavan.lib.thread.StopableThread;
import com.talsavan.lib.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FfmpegDecoder implements FfmpegDecoderListener, FfmpegDecoderBuffer {
	
	static {
		// Runs once at class initialization, before any native method below can be called; a
		// library that cannot be found makes loadLibrary throw UnsatisfiedLinkError.
		System.loadLibrary("avutil-52");
		System.loadLibrary("avcodec-55");
		System.loadLibrary("avformat-55");
		System.loadLibrary("swresample-0");
		System.loadLibrary("swscale-2");
		System.loadLibrary("ffmpeg");
	}
	
	private static FfmpegDecoder sInstance;
	
	/**
	 * Creates the shared instance with the no-argument constructor, so audio is enabled, on the
	 * first call and returns that same object afterwards.
	 */
	public static FfmpegDecoder getInstance() {
		if (sInstance == null) {
			sInstance = new FfmpegDecoder();
		}
		return sInstance;
	}
	
	private enum FfmpegDecoderStatus {
		CLOSED,
		OPENING,
		OPENED,
		DECODING,
		COMPLETED,
		CLOSING
	}
	
	private boolean valid = true;
	
	/**
	 * Volatile because the opener thread, the decode thread and callers' threads all write or read
	 * it.
	 */
	private volatile FfmpegDecoderStatus mStatus;
	private String mUrl;
	private boolean mPlayAudio = true;	// by default, decoded PCM data is passed on to the listeners
	private boolean isClosed = true;

	private FfmpegDecoderBuffer mBuffer;
	private DecodeThread mDecodeThread;
	private FfmpegDecoderOpenCallback mOpenCallback;
	/**
	 * Guarded by its own monitor; dispatch iterates over a copy, so listeners are never called
	 * while this lock is held.
	 */
	private ArrayList<FfmpegDecoderListener> mListeners = new ArrayList<FfmpegDecoderListener>();
	/**
	 * The decode thread holds this for its whole run, so a newly started thread waits until the
	 * previous one has restored the status and cleared the native listener.
	 */
	private Lock mDecodeLock = new ReentrantLock();
	
	public FfmpegDecoder(){
		mStatus = FfmpegDecoderStatus.CLOSED;
	}
	
	public FfmpegDecoder(boolean playAudio){
		mPlayAudio = playAudio;
		mStatus = FfmpegDecoderStatus.CLOSED;
	}
	
	public void open(String url, FfmpegDecoderOpenCallback callback) {
		// If a session is decoding, stop marks it CLOSING and the decode thread's exit closes it,
		// which ends the 10 ms polling loop below; OPENING counts as closed, so a pending open is
		// not waited for.
		close();
		while (!isClosed()) {
			LogUtil.e("Waiting for previous decoder to close");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		mUrl = url;
		mOpenCallback = callback;
		
		// The native open runs off the caller's thread, so both callbacks fire on this new thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mStatus = FfmpegDecoderStatus.OPENING;
				if (nativeOpen(mUrl)) {
					mStatus = FfmpegDecoderStatus.OPENED;
					if (mOpenCallback != null) {
						mOpenCallback.onFfmpegDecoderOpened(FfmpegDecoder.this);
					}
				} else {
					closeDecoder();
					if (mOpenCallback != null) {
						mOpenCallback.onFfmpegDecoderOpenFailed(FfmpegDecoder.this);
					}
				}
			}
		}).start();
	}
	
	public void start() {
		resume();
	}
	
	public void resume() {
		if (!isOpened()) {
			LogUtil.e("Resume with decoder closed");
			return;
		}
		startDecode();
	}
	
	public void pause() {
		if (!isOpened()) {
			LogUtil.e("Pause with decoder closed");
			return;
		}
		stopDecode();
	}
	
	public void stop() {
		// Each state needs a different shutdown: a pending open is cancelled natively, an idle
		// session is closed at once, and a decoding one is marked CLOSING first so the decode
		// thread's exit path closes it instead of returning to OPENED.
		switch (mStatus) {
		case OPENING:
			nativeCancel();
			break;
		case OPENED:
		case COMPLETED:
			closeDecoder();
			break;
		case DECODING:
			mStatus = FfmpegDecoderStatus.CLOSING;
			stopDecode();
			break;
		default:
			break;	// if already closed or closing, simply ignore
		}
	}

	public void close() {
		stop();
	}
	
	public boolean seekTo(int position) {
		return nativeSeekTo(position);
	}
	
	public void setFrameSize(int width, int height) {
		nativeSetImageOutput(width, height);
	}	
	
	public boolean haveVideo() {
		return nativeHaveVideo();
	}

	public boolean haveAudio() {
		// Reports false while muted, whatever the stream contains.
		return (mPlayAudio ? nativeHaveAudio() : false);
	}
	
	public boolean isDecoding() {
		DecodeThread decodeThread = mDecodeThread;
		return decodeThread != null && decodeThread.isAlive();
	}
	
	private void resetListeners() {
		synchronized(mListeners) {
			mListeners.clear();	
		}
	}

	public void addListener(FfmpegDecoderListener listener) {
		synchronized(mListeners) {
			if (!mListeners.contains(listener)) mListeners.add(listener);
		}
	}
	
	public void removeListener(FfmpegDecoderListener listener) {
		synchronized(mListeners) {
			mListeners.remove(listener);
		}
	}
	
	/**
	 * The copy lets listeners add or remove themselves during dispatch without a
	 * ConcurrentModificationException.
	 */
	private ArrayList<FfmpegDecoderListener> copyListeners() {
		synchronized(mListeners) {
			return new ArrayList<FfmpegDecoderListener>(mListeners);
		}
	}
	
	public void setBuffer(FfmpegDecoderBuffer buffer) {
		mBuffer = buffer;
	}
	
	public int getSampleRate() {
		return nativeGetSampleRate();
	}
	
	public int getChannels() {
		return nativeGetChannels();
	}
	
	public int getBitRate() {
		return nativeGetBitRate();
	}
	
	public String getCodec() {
		return nativeGetCodec();
	}
	
	public double getDuration() {
		return nativeGetDuration();
	}
	
	public double getAudioTimebase() {
		return nativeGetAudioTimebase();
	}
	
	public double getVideoTimebase() {
		return nativeGetVideoTimebase();
	}
	
	public int getWidth() {
		return nativeGetWidth();
	}
	
	public int getHeight(){
		return nativeGetHeight();
	}
	
	private boolean isOpened() {
		return mStatus == FfmpegDecoderStatus.OPENED || mStatus == FfmpegDecoderStatus.DECODING || mStatus == FfmpegDecoderStatus.COMPLETED;
	}
	
	private boolean isClosing() {
		return mStatus == FfmpegDecoderStatus.CLOSING;
	}
	
	private boolean isClosed() {
		return mStatus == FfmpegDecoderStatus.CLOSED || mStatus == FfmpegDecoderStatus.OPENING;
	}
	
	private void startDecode() {
		// At most one decode thread is created; start while one exists does nothing.
		if (mDecodeThread == null) {
			mDecodeThread = new DecodeThread();
			mDecodeThread.start();
		}
	}
	
	private void stopDecode() {
		// The field is cleared at once, while the stopped thread finishes its loop and exit steps
		// on its own.
		DecodeThread decodeThread = mDecodeThread;
		if (decodeThread != null) {
			decodeThread.stopThread();
			mDecodeThread = null;
		}
	}
	
	private void closeDecoder() {
		nativeClose();
		mStatus = FfmpegDecoderStatus.CLOSED;
	}
	
	@Override
	public void onDecodeImage(Object bitmap, double timestamp) {
		// Frames are dropped once no live decode thread is referenced, for example right after
		// stopDecode cleared the field.
		DecodeThread decodeThread = mDecodeThread;
		if (decodeThread != null && decodeThread.isAlive()) {
			for (FfmpegDecoderListener listener : copyListeners()) {
				listener.onDecodeImage(bitmap, timestamp);
			}
		}
	}

	@Override
	public void onDecodePCM(byte[] buffer, int size) {
		if (mPlayAudio) {
			for (FfmpegDecoderListener listener : copyListeners()) {
				listener.onDecodePCM(buffer, size);
			}
		}
	}

	@Override
	public Object allocateBitmap(int width, int height) {
		Object object = null;
		FfmpegDecoderBuffer buffer = mBuffer;
		if (buffer != null) {
			object = buffer.allocateBitmap(width, height);
		}
		return object;
	}
	
	private class DecodeThread extends StopableThread {

		@Override
		public void run() {
			mDecodeLock.lock();

			// A weak reference, so the native listener alone does not keep this decoder reachable.
			nativeSetListener(new WeakReference<FfmpegDecoder>(FfmpegDecoder.this));
			mStatus = FfmpegDecoderStatus.DECODING;
			
			// threadRunning is inherited from StopableThread; the loop ends when it turns false or
			// a frame fails to decode.
			while(threadRunning) {
				if (!nativeDecodeOneFrame()) {
					LogUtil.v("nativeDecodeOneFrame return false");
					break;
				} else {
					LogUtil.v("nativeDecodeOneFrame Done");
				}
			}
			// Still running means the native decode ended by itself, so the session is COMPLETED
			// and the field is cleared to let a later start create a new thread; otherwise the
			// thread was stopped, either to close or to pause.
			if (threadRunning) {
				mStatus = FfmpegDecoderStatus.COMPLETED;
				mDecodeThread = null;
			} else {
				if (isClosing())
					closeDecoder();
				else
					mStatus = FfmpegDecoderStatus.OPENED;
			}
			nativeSetListener(null);
			mDecodeLock.unlock();
			LogUtil.v("Decode Thread Stopped");
			super.run();
		}
		
	}
	
	private static native boolean nativeOpen(String url);
	private static native boolean nativeClose();
	private static native boolean nativeHaveVideo();
	private static native boolean nativeHaveAudio();
	private static native boolean nativeDecodeOneFrame();
	private static native void nativeCancel();
	private native void nativeSetListener(Object listener);
	private static native void nativeSetImageOutput(int width, int height);
	private static native boolean nativeSeekTo(int position);
	private static native int nativeGetSampleRate();
	private static native int nativeGetChannels();
	private static native int nativeGetBitRate();
	private static native String nativeGetCodec();
	private static native double nativeGetDuration();
	private static native double nativeGetAudioTimebase();
	private static native double nativeGetVideoTimebase();
	private static native int nativeGetWidth();
	private static native int nativeGetHeight();

	public void mute(boolean isMute) {
		mPlayAudio = !isMute;
	}

	public void reset() {
		// Listeners are cleared before stop, so no further frames reach the old listeners while
		// shutdown proceeds.
		mPlayAudio = true;
		resetListeners();
		stop();
	}
}
