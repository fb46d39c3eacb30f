/*
 * The public API the app calls, implemented by MobileSDK. Initialize(brand) has to come first,
 * because it creates the brand back end that every other call forwards to. Before it, no back end
 * exists to receive those calls. The two GetIPCamEventFile overloads differ only in whether date
 * and time arrive separately. NextPart, setUIComponent and the multi-file playback methods are not
 * forwarded by MobileSDK.
 */
package com.pelneRa.main;

import android.content.Context;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelneRa.common.DeviceInfo;

import java.io.InputStream;
import java.util.ArrayList;

public interface MobileSDKAPIs {
	public int Initialize(int brand);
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
	 * Takes date and time in one string; MobileSDK passes it on as the time, with a null date.
	 */
	public void GetIPCamEventFile(String time);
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
