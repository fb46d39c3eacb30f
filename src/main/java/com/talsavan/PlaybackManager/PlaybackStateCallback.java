/*
 * Receives playback state text for NVR and IP-camera sources.
 */
package com.talsavan.PlaybackManager;

public interface PlaybackStateCallback {
		
	public void onNVRPlaybackState(String nvrEvent);
	public void onIPCamPlaybackState(String ipcamEvent);
	
}
