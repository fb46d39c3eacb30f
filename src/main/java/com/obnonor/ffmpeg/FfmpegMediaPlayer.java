/*
 * Draws decoded frames onto a SurfaceView, scaling each to fit the surface as a 640x480 picture
 * that is centred with equal margins; the fit is recomputed on every surfaceChanged, which also
 * marks the player ready.
 */
package com.obnonor.ffmpeg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.talsavan.lib.utils.ImageUtil;
import com.talsavan.lib.utils.LogUtil;

public class FfmpegMediaPlayer extends FfmpegBasePlayer {
	
	private boolean mSurfaceReady = false;
	private SurfaceHolder mSurfaceHolder;
	
	public FfmpegMediaPlayer() {
		super();
	}
	
	public FfmpegMediaPlayer(boolean playAudio) {
		super(playAudio);
	}
	
	public void setView(SurfaceView surfaceView) {
		mSurfaceHolder = surfaceView.getHolder();
		mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				LogUtil.d("surfaceChanged");
				
				// fit a 640x480 frame into the surface, keeping its aspect ratio and centering it
				float horizontalScale = ((float)width)/640.0F;
	    		float verticalScale = ((float)height)/480.0F;
	    		// Taking the smaller factor keeps the whole picture visible; for a 1280x720
	    		// surface the factors are 2.0 and 1.5, so scale is 1.5, the image is 960x720 and
	    		// the offsets are 160 and 0.
	    		float scale = horizontalScale > verticalScale ? verticalScale : horizontalScale;
	    		scaleImageWidth = Math.round(scale * 640.0F);
	    		scaleImageHeight = Math.round(scale * 480.0F);
	    		scaleImageOffsetX = (width - scaleImageWidth)/2;
	    		scaleImageOffsetY = (height - scaleImageHeight)/2;
	    		mSurfaceReady = true;
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				LogUtil.d("surfaceCreated");
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				LogUtil.d("surfaceDestroyed");
				 // Clearing the holder makes draw threads that have not yet read it skip their
				 // frame.
				 mSurfaceHolder = null;
				 release();
			}
		});
	
	}
	
	@Override
	protected void onImage(final Bitmap bitmap, double pts) {
		// Each frame is drawn on its own new thread, so the caller does not wait on lockCanvas.
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				// Read once into a local so a concurrent surfaceDestroyed cannot null it between
				// the check and the use.
				final SurfaceHolder holder = mSurfaceHolder;
				if(holder!=null ){
					
					LogUtil.v("FFmpegMediaPlayer Camera playback post Image !!!!!");
					Canvas canvas = holder.lockCanvas(null);
					// lockCanvas can return null when the surface cannot be drawn on; that frame
					// is then skipped.
					if (canvas != null) {
						canvas.drawBitmap(ImageUtil.ResizeBitmap(bitmap, scaleImageWidth, scaleImageHeight), scaleImageOffsetX,
								scaleImageOffsetY, null);
						holder.unlockCanvasAndPost(canvas);
					}
				}
			}
			
		}).start();
	}

	@Override
	protected boolean isViewReady() {
		return mSurfaceReady;
	}	
	
	/**
	 * Zero until the first surfaceChanged sets them.
	 */
	private int scaleImageWidth;
	private int scaleImageHeight;
	private int scaleImageOffsetX;
	private int scaleImageOffsetY;
}
