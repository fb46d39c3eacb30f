/*
 * The contract each brand back end fulfils, shaped like MobileSDKAPIs except that Initialize takes
 * no brand and GetIPCamEventFile has only the two-argument form. MobileSDK forwards its public
 * calls to one implementation of it. The methods cover the lifecycle, connecting to a device, live
 * video and audio, IPCam event lookup by date and time, and file playback with UI bindings.
 */
package com.pelneRa.common;

import android.content.Context;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

public interface SDKBaseInerfaces {
	public int Initialize();
	public void Deinitialize();
	
	public int ConnectNode(DeviceInfo deviceinfo);
	public void DisconnectNode();
	public boolean GetNodeConnectionState();
	
	public InputStream GetIPCamVideoLiveStream(boolean subStream);
	public InputStream GetIPCamAudioLiveStream();
	public InputStream GetNVRLiveStream(int ch,boolean subStream);
	public void SetBitmapFormat(int value);
	public void VideoLiveStart(int Ch,boolean subStream);
	public void AudioLiveStart();
	public void VideoLiveStop();
	public void AudioLiveStop();
	
	public ArrayList<String> GetIPCamEventsDateList();
	public ArrayList<String> GetIPCamEventsTimeList(String date);
	/**
	 * Returns nothing; the result comes back through MobileSDKCallback. The date can be null when
	 * MobileSDK's one-argument overload passes a combined string as the time.
	 */
	public void GetIPCamEventFile(String date,String time);
	
	public void startPlayBackFile(ImageView target, String fileName);
	public void stopPlayBackFile();
	public String[] getAWSInfo(DeviceInfo deviceinfo);
	
	public void NextPart(boolean forward, ImageView target);
	public int getStatus();
	public int getDuration();
	public void startPlayBackMultiFile(String fileName, ImageView target);
	public void stopPlayBackMultiFile();
	public void setUIComponent(SeekBar seekBar, TextView currentTime, TextView totalTime, Context context);
}
