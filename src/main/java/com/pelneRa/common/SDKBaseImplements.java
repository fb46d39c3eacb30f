/*
 * Default base for the brand back ends. It implements every SDKBaseInerfaces method with an empty
 * body or a fixed result, so a subclass overrides only what its device supports.
 * MobileSDK.Initialize builds a HuntSDK or AmtkSDK into a field of this type and forwards each
 * later call to it. Both callbacks are stored once at construction for subclasses to use. Unless
 * overridden, Initialize and ConnectNode return 0, GetNodeConnectionState returns false, streams,
 * lists and getAWSInfo return null, and getStatus and getDuration return -1.
 */
package com.pelneRa.common;

import android.content.Context;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelneRa.main.ImageCallback;
import com.pelneRa.main.MobileSDKCallback;

import java.io.InputStream;
import java.util.ArrayList;

public class SDKBaseImplements implements SDKBaseInerfaces{
	/**
	 * Never called here; subclasses use it to deliver images.
	 */
	protected ImageCallback m_ImageCallback;
	/**
	 * Never called here; subclasses use it to report status and logs.
	 */
	protected MobileSDKCallback m_ChangeStatusCallback;
	public SDKBaseImplements(ImageCallback imgCallback, MobileSDKCallback changeStatusCallback)
	{
		m_ImageCallback = imgCallback;
		m_ChangeStatusCallback = changeStatusCallback;
	}
	@Override
	public int Initialize() {
		return 0;
	}

	@Override
	public void Deinitialize() {
		
	}

	@Override
	public int ConnectNode(DeviceInfo deviceinfo) {
		return 0;
	}

	@Override
	public void DisconnectNode() {
		
	}

	@Override
	public boolean GetNodeConnectionState() {
		return false;
	}

	@Override
	public InputStream GetIPCamVideoLiveStream(boolean subStream) {
		return null;
	}

	@Override
	public InputStream GetIPCamAudioLiveStream() {
		return null;
	}

	@Override
	public InputStream GetNVRLiveStream(int ch, boolean subStream) {
		return null;
	}

	@Override
	public void SetBitmapFormat(int value) {

	}

	@Override
	public void VideoLiveStart(int Ch, boolean subStream) {
		
	}

	@Override
	public void AudioLiveStart() {
		
	}

	@Override
	public void VideoLiveStop() {
		
	}

	@Override
	public void AudioLiveStop() {
		
	}

	@Override
	public ArrayList<String> GetIPCamEventsDateList() {
		return null;
	}

	@Override
	public ArrayList<String> GetIPCamEventsTimeList(String date) {
		return null;
	}

	@Override
	public void GetIPCamEventFile(String date,String time) {

	}
	
	@Override
	public void NextPart(boolean forward, ImageView target)
	{
			
	}
	@Override
	public void startPlayBackFile(ImageView target, String fileName)
	{
		
	}
	
	@Override
	public void stopPlayBackFile()
	{
		
	}
	
	@Override
	public String[] getAWSInfo(DeviceInfo deviceinfo) {
		return null;
	}
	
	@Override
	public int getStatus()
	{
		// Without an override, a brand reports -1 for both status and duration.
		return -1;
	}
	
	@Override
	public int getDuration()
	{
		return -1;
	}
	
	@Override
	public void setUIComponent(SeekBar seekBar, TextView currentTime, TextView totalTime, Context context)
	{
		
	}
	
	@Override
	public void startPlayBackMultiFile(String fileName, ImageView target)
	{
		
	}
	
	@Override
	public void stopPlayBackMultiFile()
	{
		
	}
}
