/*
 * Drives live video and audio for IP cameras through one FFmpeg player shared by every session id.
 * videoStreamStart reads the camera's RTSP URL from its controller and passes it to the player.
 * Decoded frames come back through onImage to the image callback. The stop and audio methods act
 * on the shared player whatever sid they are given.
 */
package com.aldara.StreamManager;

import android.graphics.Bitmap;
import android.util.Log;

import com.aldara.Main.AmtkInfo;
import com.pelneRa.common.DeviceInfo;
import com.pelneRa.common.ErrorStateCode;
import com.pelneRa.main.ImageCallback;
import com.pelneRa.main.MobileSDKCallback;
import com.obnonor.ffmpeg.FfmpegBasePlayer;

import java.util.HashMap;

public class StreamModule {
	private FfmpegBasePlayer m_player;
	
	private String TAG = "AMTK-StreamModule";
	private MobileSDKCallback changeCallback;
	private ImageCallback imageCallback;
	private HashMap<Integer, AmtkInfo> mapDevices;
	
	public StreamModule(ImageCallback imageCB, MobileSDKCallback changeCallback, HashMap<Integer, AmtkInfo> clientInfo) {
		this.changeCallback = changeCallback;
		this.imageCallback = imageCB;
		this.mapDevices = clientInfo;
		
		init_player();
	}
	
	private void init_player() {
		m_player = new FfmpegBasePlayer() {
			@Override
			protected boolean isViewReady() {
				// The view is reported ready at all times.
				return true;
			}

			@Override
			protected void onImage(Bitmap bitmap, double d) {
				// The double argument is cast to int before it reaches the image callback, e.g.
				// 3.0 becomes 3.
				imageCallback.onImageReturn((int)d, bitmap);  
			}
		};
	}
	
	//------ IPCam Function ------
	public void videoStreamStart(int sid){
		
		// sid must be a key in mapDevices; a missing controller is reported, and the player is
		// left unchanged.
		if(mapDevices.get(sid).getController() == null) {

			changeCallback.onMobileSDKStatusChange(ErrorStateCode.error_video_is_not_initialized, 
					DeviceInfo.DeviceType.IPCam.getValue());	
			return;
		}
		
		String url = mapDevices.get(sid).getController()
				.getCommands().getRtspStreamAPI();

		Log.d(TAG, "video url = " + url );
		
		m_player.setUri(url);
	}
	
	public void audioStreamStart(int sid) {
		// The constructor already creates m_player, so this check only reports an error if the
		// player is cleared.
		if(m_player == null){
			changeCallback.onMobileSDKStatusChange(ErrorStateCode.error_video_is_not_initialized, 
					DeviceInfo.DeviceType.IPCam.getValue());	
			return;
		}
		else
			m_player.setAudioOn(true);
		
	}
	
	public void videoStreamStop(int sid) {
			m_player.stop();
	}
	
	public void audioStreamStop(int sid) {
		m_player.setAudioOn(false);
	}
}
