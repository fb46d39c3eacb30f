/*
 * Holds a node controller and an FFmpeg player whose view is reported as not ready and whose frame
 * callback drops every image. startRtspStreaming has an empty body, so nothing here starts a
 * stream.
 */
package com.aldara.StreamManager;

import android.graphics.Bitmap;

import com.aldara.NodeManager.NodeController;
import com.obnonor.ffmpeg.FfmpegBasePlayer;

public class AmtkStreamManager {
	
	//-------------------------------------------------------------------
	//
	//	StreamManager Class
	//
	//-------------------------------------------------------------------
	private FfmpegBasePlayer m_player;
	private NodeController m_Node;	
	private String TAG = "AmtkSteamManager";
	
	public AmtkStreamManager(NodeController node) {
		m_Node = node;
		m_player = new FfmpegBasePlayer() {

			@Override
			protected boolean isViewReady() {
				
				return false;
			}

			@Override
			protected void onImage(Bitmap bitmap, double sid) {
				
			}
			
		};
	}
	public void startRtspStreaming() {
		
	}

}
