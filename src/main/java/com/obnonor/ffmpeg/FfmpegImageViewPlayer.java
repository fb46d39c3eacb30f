/*
 * Shows decoded frames in an ImageView and keeps the most recent bitmap, so a view attached later
 * starts with it and GetPlaybackImage can hand it out.
 */
package com.obnonor.ffmpeg;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.talsavan.lib.utils.LogUtil;

public class FfmpegImageViewPlayer extends FfmpegBasePlayer {

	private boolean mViewReady = false;
	private ImageView mImageView;
	private Bitmap mLastImage;
	
	public Bitmap mSetImage;
	
	
	public FfmpegImageViewPlayer() {
		super();
	}
	
	public FfmpegImageViewPlayer(boolean playAudio) {
		super(playAudio);
	}
	
	public void setView(ImageView imageView) {
		LogUtil.v("Set View");
		// A null view is ignored and leaves the player not ready.
		if (imageView != null) {
			mImageView = imageView;
			if (mLastImage != null) {
				imageView.setImageBitmap(mLastImage);
			}
			mViewReady = true;			
		}
	}
	
	public void GetPlaybackImage(PlaybackImageCallback callback){
		// The callback is not called at all until a first frame has arrived.
		if (mLastImage != null){
			callback.ImageCallback(mLastImage);
		}
	}

	@Override
	protected void onImage(Bitmap bitmap, double pts) {
		if (bitmap != null) {			

			LogUtil.v("Camera playback post Image !!!!!");			
			if (bitmap != null) {
				mLastImage = bitmap;
				if (mImageView != null) mImageView.setImageBitmap(bitmap);
			}		
		}
	}

	@Override
	protected boolean isViewReady() {
		return mViewReady;
	}	
}
