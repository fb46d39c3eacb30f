/*
 * Plays a media item by driving the decoder from FfmpegDecoder.getInstance(). play() opens the
 * item's uri on a background thread, sets up audio and video, and starts decoding. Decoded bitmaps
 * go into a frame queue whose size allocateBitmap caps. The first queued frame starts output, and
 * a Handler loop then hands each frame to subclasses through onImage. PCM is written to an
 * AudioTrack in onDecodePCM, while a timer drains a circular buffer and detects the end of audio.
 * Status changes and errors are reported to the registered listeners.
 */
package com.obnonor.ffmpeg;

import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

import com.talsavan.lib.player.SixMediaPlayerError;
import com.talsavan.lib.player.SixMediaPlayerInterface;
import com.talsavan.lib.player.SixMediaPlayerListener;
import com.talsavan.lib.player.SixMediaPlayerStatus;
import com.talsavan.lib.utils.LogUtil;

import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FfmpegBasePlayer implements SixMediaPlayerInterface,
		FfmpegDecoderListener, FfmpegDecoderBuffer {
	/**
	 * Fixed output frame size: initVideo gives it to the decoder, and allocateBitmap always
	 * creates bitmaps of this size whatever is requested.
	 */
	protected final static int targetImageWidth = 640;
	protected final static int targetImageHeight = 480;

	/**
	 * Set by initDecoder and nulled by stopDecoder, so code that can run after a stop or an error
	 * checks it for null.
	 */
	private FfmpegDecoder mDecoder;

	private AudioTrack mAudioTrack;
	/**
	 * Minimum AudioTrack buffer size in bytes, from initAudio; AudioUpdate reads this many bytes
	 * per tick and its timer period is derived from it.
	 */
	private int mAudioBufferMinLength;
	private int mSampleRate;
	private int mChannels;
	private int mPcmUnitSizeInBytes;
	private int mAirPlayPeriod;
	private double mPcmBytesOut;

	private Timer mAudioUpdate;
	private int mChannelFormat, mDataFormat;

	/**
	 * False until a decoded frame arrives; onDecodeImage starts output on the false-to-true
	 * change, and scheduleNextFrame clears it again when the queue runs dry mid-decode.
	 */
	private boolean mVideoReady = false;

	/**
	 * When false, decoded PCM is still consumed but never written to the track.
	 */
	private boolean m_bPlayAudio = false; 

	private boolean mAfterSeek = false;
	
	private JSONObject mItem;
	/**
	 * Timestamp of the last shown frame, or the seek target; getProgress reports it.
	 */
	private double mProgress;

	boolean released = false;

	public FfmpegBasePlayer() {
		
	}
	
	/**
	 * @param audioOn whether decoded audio is written to the audio track
	 */
	public FfmpegBasePlayer(boolean audioOn){
		m_bPlayAudio = audioOn;
	}
	
	/**
	 * Opens the uri off the caller's thread. The callback initialises audio, then video (which may
	 * block until the view is ready), requires at least one stream and only then starts decoding.
	 */
	private class PlayAsync extends Thread {
		private String tUri;

		public PlayAsync(String uri) {
			tUri = uri;
		}

		public void run() {
			mStatus = SixMediaPlayerStatus.PREPARING;
			notifyPlayerUpdate();
			initDecoder();
			mDecoder.open(tUri, new FfmpegDecoderOpenCallback() {
				@Override
				public void onFfmpegDecoderOpened(FfmpegDecoder decoder) {
					// A stop or an error can clear mDecoder before the open result arrives.
					if (mDecoder == null) {
						return;
					}
					if (mDecoder.haveAudio() && !initAudio()) {
						notifyMediaPlayerError("Unable to Initiate Audio");
						return;
					}

					if (mDecoder.haveVideo() && !initVideo()) {
						notifyMediaPlayerError("Unable to Initiate Video");
						return;
					}
					
					if(!mDecoder.haveVideo() && !mDecoder.haveAudio()) {
						notifyMediaPlayerError("Audio/Video not Found");
						return;
					}
					
					// Video output is not started here; onDecodeImage starts it when the first
					// frame is queued.
					startDecoder();

					// Without video, onDecodeImage never runs, so audio is started here.
					if (!mDecoder.haveVideo()) {
						if (startAudio()) {
							mStatus = SixMediaPlayerStatus.PLAYING;
							notifyPlayerUpdate();
						} else {
							notifyMediaPlayerError("Unable to Start Audio");
						}
					}
				}

				@Override
				public void onFfmpegDecoderOpenFailed(FfmpegDecoder decoder) {
					notifyMediaPlayerError("Unable to Open Decoder");
					return;
				}
			});
			super.run();
		}
	}

	/**
	 * Needs mItem to hold a "uri" key; if the key is missing, the JSONException is logged and
	 * nothing starts.
	 */
	public void play() {
		try {
			String uri = mItem.getString("uri");
			new PlayAsync(uri).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Status LOADED counts as stopped, so a later resume() replays from the start through play().
	 */
	public void stop() {
		stopAudio();
		stopVideo();
		stopDecoder();
		
		mStatus = SixMediaPlayerStatus.LOADED;
		notifyPlayerUpdate();
	}

	public void pause() {
		if (isPlaying()) {
			pauseAudio();
			pauseVideo();
			pauseDecoder();
			mStatus = SixMediaPlayerStatus.PAUSED;
			notifyPlayerUpdate();
		} else {
			LogUtil.e("Error!! Pause when Player not Playing");
		}
	}

	/**
	 * A paused player resumes its decoder before its outputs; a stopped or completed player is
	 * replayed from the start.
	 */
	public void resume() {
		if (isPaused()) {
			resumeDecoder();	
			if (resumeAudio() && resumeVideo()) {
				mStatus = SixMediaPlayerStatus.PLAYING;
				notifyPlayerUpdate();
			} else
				notifyMediaPlayerError("Unable to Resume Audio/Video");
		} else if (isStopped() || isCompleted()) {
			play();
		} else {
			LogUtil.e("Error!! Resume when Player not Stopped, Paused, or Completed");
		}
	}

	/**
	 * Runs on its own thread. The audio timer and the decoder are paused and pending frame posts
	 * are dropped before seeking; on failure, notifyMediaPlayerError tears the player down.
	 */
	public void seekTo(final int target) {
		if (isPrepared()) {
			new Thread() {
				@Override
				public void run() {
					// The audio completion check would take the paused decoder for the end.
					stopAudioUpdate();
					pauseDecoder();
					
					mHandler.removeCallbacks(postFrame);	
					mHandler.removeCallbacks(removeFrame);
					
					mProgress = target;
					mAfterSeek = true;
					if (mDecoder.seekTo(target)) 
					{
						LogUtil.e("Seek Success");
						// Frames decoded before the seek would otherwise be shown after it.
						flushBuffer();
						resumeDecoder();
						if (resumeAudio() && resumeVideo()) {
							mStatus = SixMediaPlayerStatus.PLAYING;
							notifyPlayerUpdate();
						} else
							notifyMediaPlayerError("Unable to Resume Audio/Video");							
					} else {
						LogUtil.e("Unable to Seek");
						notifyMediaPlayerError("Unable to Seek");
					}
					super.run();
				}
			}.start();
		} else {
			LogUtil.e("Error!! Seek when Player not Prepared");
		}
	}

	@Override
	public void setUri(String uri) {
		stop();
		try {
			// Wraps a bare uri in an item whose name and uri are both the uri, then restarts
			// playback.
			JSONObject item = new JSONObject();
			item.put("name", uri);
			item.put("uri", uri);
			mItem = item;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		play();
	}
	
	public void setItem(JSONObject item) {
		stop();		
		mItem = item;		
		play();
	}

        /**
         * The flag is ignored.
         */
        public void setItem(JSONObject item, boolean b){
            setItem(item);
        }

	public SixMediaPlayerStatus getStatus() {
		return mStatus;
	}

	public boolean isPreparing() {
		return mStatus.equals(SixMediaPlayerStatus.PREPARING);
	}

	public boolean isPlaying() {
		return mStatus.equals(SixMediaPlayerStatus.PLAYING);
	}

	public boolean isPaused() {
		return mStatus.equals(SixMediaPlayerStatus.PAUSED);
	}

	public boolean isStopped() {
		// INIT (never started or released) and LOADED (stopped) both count as stopped.
		return mStatus.equals(SixMediaPlayerStatus.INIT) || mStatus.equals(SixMediaPlayerStatus.LOADED);
	}

	public boolean isCompleted() {
		return mStatus.equals(SixMediaPlayerStatus.COMPLETED);
	}
	
	public boolean isPrepared() {
		// Statuses in which a decoder holds open media, so seeking is allowed.
		return mStatus.equals(SixMediaPlayerStatus.PREPARED) || mStatus.equals(SixMediaPlayerStatus.PLAYING) || mStatus.equals(SixMediaPlayerStatus.PAUSED) || mStatus.equals(SixMediaPlayerStatus.COMPLETED);
	}

	public String getCodec() {
		// Needs an opened decoder; mDecoder is null before play and after stop.
		return mDecoder.getCodec();
	}

	public int getBitRate() {
		return mDecoder.getBitRate();
	}

	public int getSampleRate() {
		return mDecoder.getSampleRate();
	}

	public int getChannels() {
		return mDecoder.getChannels();
	}
	
	public void setAudioOn(boolean audioOn) {
		m_bPlayAudio = audioOn;
	}
	
	public boolean getAudioState(){
		return m_bPlayAudio;
	}
	
	public void release() {
		// Unlike stop, no listener is notified of the INIT status.
		stopAudio();
		stopVideo();
		stopDecoder();
		
		released = true;
		mStatus = SixMediaPlayerStatus.INIT;
	}

	public void restart() {
		if (isPrepared()) {
			// A restart is a seek to position 0.
			seekTo(0);			
		} else {
			LogUtil.e("Restart when not prepared");
		}
	}

	public JSONObject getItem() {
		return mItem;
	}

	public int getVolume() {
		return 0;
	}
	
	public void setVolume(int value) {
	}
	
	public boolean isLooping() {
		return false;
	}

	public void setLooping(boolean loop) {
	}

	public void getProgress() {
		// The result goes to listeners as onProgress on a new thread, with view and current both
		// the rounded progress: mProgress 12.6 and duration 300.4 give onProgress(13, 13, 300).
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mDecoder == null)
					return;
				int duration = (int) Math.round(mDecoder.getDuration());
				int current = (int) Math.round(mProgress);
				notifyProgress(current, current, duration);
			}
		}).start();
	}

	public int getDuration() {
		// Returns 0 with no decoder and -1 if the decoder's getDuration throws.
		if (mDecoder == null)
			return 0;
		try {
			return (int) Math.round(mDecoder.getDuration());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}


	private class Frame {
		public Bitmap bitmap;
		public double timestamp;
	}

	public void onDecodeImage(Object image, double timestamp) {
		// Frames that arrive when decoding has stopped are dropped.
		if (!isDecoding()) {
			LogUtil.e("!isDecoding");
			return;
		}
		Frame frame = new Frame();
		frame.bitmap = (Bitmap) image;
		frame.timestamp = timestamp;
		synchronized (frameBuffer) {
			frameBuffer.add(frame);
			
			// On the first frame after initVideo, or after the queue ran dry, status becomes
			// PREPARED unless already playing, then audio and video start; this is done under the
			// frameBuffer lock, so scheduleNextFrame sees a consistent mVideoReady.
			if (!mVideoReady) {
				mVideoReady = true;
				if (!isPlaying()){
					mStatus = SixMediaPlayerStatus.PREPARED;
					notifyPlayerUpdate();
				} 
				
				if (startAudio() && startVideo()) {
					mStatus = SixMediaPlayerStatus.PLAYING;
					notifyPlayerUpdate();
				} else {
					notifyMediaPlayerError("Unable to Start Audio/Video");
				}
			}
		}
	}

	public void onDecodePCM(byte[] data, int size) {
		// The field is copied locally, so a concurrent stopAudio that nulls it cannot break the
		// write after the check.
		AudioTrack track = mAudioTrack;
		if (!isDecoding() || track == null)
			return;

		if (m_bPlayAudio) {
			track.write(data, 0, size);
		}
	}

	// Blocks until the frame buffer has room for another bitmap.
	public Object allocateBitmap(int width, int height) {
		// Busy-waits, releasing the lock on each pass so postFrame can drain the queue; a bitmap
		// is returned only while fewer than MAX_BITMAP_COUNT frames are queued.
		while (true) {
			LogUtil.v("AllocateBitmap");
			synchronized (frameBuffer) {
				if (frameBuffer.size() < MAX_BITMAP_COUNT) {
					return Bitmap.createBitmap(targetImageWidth, targetImageHeight, Bitmap.Config.RGB_565);
				}
			}
		}
	}

	/**
	 * Called on the Handler's thread with frames in decode order; pts is the decoder timestamp.
	 */
	protected abstract void onImage(Bitmap bitmap, double pts);

	/**
	 * initVideo polls this every 100 ms until it returns true.
	 */
	protected abstract boolean isViewReady();

	/**
	 * Ring buffer of one MiB that AudioUpdate reads from.
	 */
	private CircularByteBuffer pcmBuffer = new CircularByteBuffer<Byte>(1024 * 1024); //1M
	
	/**
	 * Accepts only mono or stereo 16-bit PCM; for example, 44100 Hz stereo maps to
	 * CHANNEL_OUT_STEREO and ENCODING_PCM_16BIT, and the minimum buffer size is then queried for
	 * that format.
	 */
	private boolean initAudio() {
		mPcmBytesOut = 0;

		mSampleRate = mDecoder.getSampleRate();
		mChannels = mDecoder.getChannels();
		mPcmUnitSizeInBytes = 2; // 16 bit

		mChannelFormat = -1;
		if (mChannels == 1) {
			mChannelFormat = AudioFormat.CHANNEL_OUT_MONO;
		} else if (mChannels == 2) {
			mChannelFormat = AudioFormat.CHANNEL_OUT_STEREO;
		} else {
			LogUtil.e("Not MONO or STERIO");
			return false;
		}

		mDataFormat = -1;
		if (mPcmUnitSizeInBytes == 2) {
			mDataFormat = AudioFormat.ENCODING_PCM_16BIT;
		} else {
			LogUtil.e("Not 16-bit PCM");
			return false;
		}

		mAudioBufferMinLength = AudioTrack.getMinBufferSize(mSampleRate,
				mChannelFormat, mDataFormat);

		return true;
	}

	private boolean startAudio() {
		if (!mDecoder.haveAudio()) {
			return true;
		}

		// The track is created once, in stream mode with the minimum buffer size, and reused
		// across resumes.
		if (mAudioTrack == null) {
			mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate,
					mChannelFormat, mDataFormat, mAudioBufferMinLength,
					AudioTrack.MODE_STREAM);
		}
		return resumeAudio();
	}

	private boolean resumeAudio() {
		if (!mDecoder.haveAudio()) {
			return true;
		}

		// Exceptions from play() become false, which callers report as an error.
		try {
			if (mAudioTrack != null) {
				mAudioTrack.play();
				startAudioUpdate();
			} else {
				LogUtil.e("Null AudioTrack");
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private void pauseAudio() {
		stopAudioUpdate();
		if (mAudioTrack != null)
			mAudioTrack.pause();
	}

	private synchronized void startAudioUpdate() {
		if (mAudioUpdate == null) {
			// Period in ms equals the audio the minimum buffer holds: 14144 bytes at 44100 Hz, 2
			// channels, 2 bytes per sample gives 14144000 / 176400 = 80 ms; max keeps it at least
			// 1. The null check keeps a single timer.
			long period = Math.max(1, mAudioBufferMinLength * 1000L
					/ ((long) mSampleRate * mChannels * mPcmUnitSizeInBytes));
			mAudioUpdate = new Timer();
			mAudioUpdate.schedule(new AudioUpdate(), period, period);
		}
	}

	private synchronized void stopAudioUpdate() {
		if (mAudioUpdate != null) {
			mAudioUpdate.cancel();
			mAudioUpdate = null;
		}
	}

	private void stopAudio() {
		// Cancels the timer before the track is stopped and released.
		pauseAudio();
		if (mAudioTrack != null) {
			mAudioTrack.stop();
			mAudioTrack.release();
			mAudioTrack = null;
		}
	}

	/**
	 * Cap on queued frames, enforced by allocateBitmap.
	 */
	int MAX_BITMAP_COUNT = 10;
	
	private boolean initVideo() {

		// Clears stale frames and blocks the opening thread until the view is ready; resetting
		// mVideoReady makes the first decoded frame start output.
		flushBuffer();
		while (!isViewReady()) {
			try {
				LogUtil.w("initVideo sleep ");
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		mVideoReady = false;

		mDecoder.setFrameSize(targetImageWidth, targetImageHeight);
		
		return true;
	}

	private boolean startVideo() {
		if (!mDecoder.haveVideo()) {
			return true;
		}
		return resumeVideo();
	}

	private boolean resumeVideo() {
		if (!mDecoder.haveVideo()) {
			return true;
		}
		// Restarts the posting loop, which picks up any frames already queued.
		scheduleNextFrame();
		return true;
	}

	private void pauseVideo() {
		if (mHandler != null) {
			// Removes every pending postFrame and removeFrame post.
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	private void stopVideo() {
		pauseVideo();
		flushBuffer();
	}

	/**
	 * Created with no Looper argument, so it binds to the thread that constructs the player, and
	 * postFrame, and therefore onImage, runs on that thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Shows the head frame, records its timestamp as progress and schedules the next one, so the
	 * loop continues while frames remain queued.
	 */
	private Runnable postFrame = new Runnable() {
		@Override
		public void run() {
			synchronized (frameBuffer) {
				Frame frame = frameBuffer.poll();
				if (frame != null) {
					onImage(frame.bitmap, frame.timestamp);
					mProgress = frame.timestamp;
					curTime = System.currentTimeMillis();
					scheduleNextFrame();
				}
			}
		}
	};
	
	/**
	 * Discards the head frame without showing it, then continues the posting loop.
	 */
	private Runnable removeFrame = new Runnable() {

		@Override
		public void run() {
			synchronized (frameBuffer) {
				Frame frame = frameBuffer.poll();
				LogUtil.w("Skip frame with timestamp " + frame.timestamp + "( current progress: " + mProgress + " )");
				scheduleNextFrame();
			}
		}
	};

	/**
	 * Wall-clock time at which the last frame was shown.
	 */
	long curTime;
	private void scheduleNextFrame() {
		// Three cases: a queued frame is posted; an empty queue while decoding clears mVideoReady,
		// so the next decoded frame restarts output; an empty queue after decoding stops video
		// and, for video-only media, reports completion, since with audio AudioUpdate reports it.
		synchronized (frameBuffer) {
			Frame frame = frameBuffer.peek();
			if (frame != null) {
				mHandler.post(postFrame);
			} else if (isDecoding()) {
				mVideoReady = false;
			} else {
				stopVideo();
				if (!mDecoder.haveAudio()) {
					mStatus = SixMediaPlayerStatus.COMPLETED;
					notifyPlayerComplete();
				} 
			}
		}
	}

	/**
	 * A concurrent queue, but compound steps still lock on it to stay atomic.
	 */
	private Queue<Frame> frameBuffer = new ConcurrentLinkedQueue<Frame>();

	private void initDecoder() {
		// Resets the decoder and registers this player as listener and bitmap buffer; it must run
		// before open.
		mDecoder = FfmpegDecoder.getInstance();	
		mDecoder.reset();
		mDecoder.mute(false);
		mDecoder.addListener(this);
		mDecoder.setBuffer(this);
	}

	private void startDecoder() {
		if (mDecoder != null)
			mDecoder.start();
	}
	
	private void resumeDecoder() {
		if (mDecoder != null)
			mDecoder.resume();

	}

	private void pauseDecoder() {
		if (mDecoder != null)
			mDecoder.pause();
	}

	private void stopDecoder() {
		if (mDecoder != null) {
			// Listener and buffer are detached before closing, and mDecoder is nulled so later
			// calls see no decoder.
			mDecoder.removeListener(this);
			mDecoder.setBuffer(null);
			mDecoder.close();
			mDecoder = null;
		}
	}

	/**
	 * Each tick reads up to mAudioBufferMinLength bytes and writes them if audio is on. An empty
	 * read once decoding has ended is taken as the end of the stream, which is why seekTo stops
	 * this timer while the decoder is paused.
	 */
	private class AudioUpdate extends TimerTask {
		public void run() {	
			byte [] data = new byte[mAudioBufferMinLength];
			int size = pcmBuffer.read(data, 0, mAudioBufferMinLength);
			if (size > 0) {
				mPcmBytesOut += size;
				if (mAudioTrack != null) {
					if (m_bPlayAudio) {
						mAudioTrack.write(data, 0, size);
					}
				}
			} else if (!isDecoding()) {
				stopAudio();
				mStatus = SixMediaPlayerStatus.COMPLETED;
				notifyPlayerComplete();
			}
		}
	}

	private void flushBuffer() {
		// Drops queued frames; the gc call asks the VM to reclaim their bitmaps.
		synchronized (frameBuffer) {
			frameBuffer.clear();
		}
		System.gc();
	}

	/**
	 * Read by the isX checks and written from the opening, seek, timer and Handler threads.
	 */
	private SixMediaPlayerStatus mStatus = SixMediaPlayerStatus.INIT;
	/**
	 * A concurrent queue, so the notify loops can iterate while listeners are added or removed.
	 */
	ConcurrentLinkedQueue<SixMediaPlayerListener> mListeners = new ConcurrentLinkedQueue<SixMediaPlayerListener>();

	@Override
	public Queue<SixMediaPlayerListener> getListener() {
		return mListeners;
	}

	@Override
	public void addListener(SixMediaPlayerListener listener) {
		mListeners.add(listener);
	}

	@Override
	public void removeListener(SixMediaPlayerListener listener) {
		mListeners.remove(listener);
	}

	private void notifyPlayerUpdate() {
		for (SixMediaPlayerListener listener : mListeners) {
			listener.onPlayerUpdate();
		}
	}

	private void notifyPlayerComplete() {
		for (SixMediaPlayerListener listener : mListeners) {
			listener.onPlayerComplete();
		}
	}

	private void notifyProgress(final int view, final int current, final int duration) {
		for (SixMediaPlayerListener listener : mListeners) {
			listener.onProgress(view, current, duration);
		}
	}

	private void notifyError(SixMediaPlayerError errorCode, String errorMsg) {
		for (SixMediaPlayerListener listener : mListeners) {
			listener.onError(errorCode, errorMsg);
		}
	}
	
	private void notifyMediaPlayerError(String errorMsg) {
		// Tears everything down before reporting; ERROR is neither paused, stopped nor completed,
		// so resume() only logs and play or setItem must be used.
		stopAudio();
		stopVideo();
		stopDecoder();
		mStatus = SixMediaPlayerStatus.ERROR;
		notifyError(SixMediaPlayerError.ERROR_MEDIA_PLAYER, errorMsg);
	}
	
	private boolean isDecoding() {
		// Tells the end of the stream apart from an empty buffer or queue.
		return mDecoder != null && mDecoder.isDecoding();
	}
}
