/*
 * Holds the capabilities and connection state of one device, filled from a key-value settings
 * table. Status and stream mode are each a single private int, read and written by the paired
 * is/set methods, so only the last setter called counts. Each Hashtable setter reads its own keys.
 * setIPCamOrDvr should run before setVideoNum, because setVideoNum checks isVideoServer and only
 * derives a count from the model while numberVideoChannel is still negative. Model strings are
 * parsed as decimal integers and tested by bit fields.
 */
package com.talsavan.NodeManager;

import android.util.Log;

import java.util.Hashtable;

public class NodeState {
	private static final String SETTING_CHANNEL_IS_PTZ = "PTZ_Enable";
	private static final String SETTING_IS_PTZ = "PTZModel";
	private static final String SETTING_CHANNEL_IS_2WAY = "2Way";
	
	
	private static final String SETTING_VIDEO_NUMBER = "VideoNum";
	private static final String SETTING_AUDIO_NUMBER = "AudioNum";
	private static final String SETTING_VIDEO_SERVER_VIDEO_NUMBER = "IO_InputNum";
	private static final String SETTING_SDCARD_NUMBER = "Backup";
	
	
	private static final String SETTING_VIDEO_MODE = "Mode";
	private static final String SETTING_VIDEO_MODE_H264 = "h264";
	public static final String CAMERA_MODE_CAMERA_MODE = "CameraMode";
	public static final String SETTING_NODE_TYPE = "CameraType";
	
	/**
	 * Status codes stored in mStatus; 4 is never assigned, so getState returns only 0, 1, 2, 3, 5
	 * or 6.
	 */
	private static final int	STATUS_INIT = 0;
	private static final int	STATUS_ONLINE = 1;
	private static final int	STATUS_OFFLINE = 2;
	private static final int	STATUS_LOADING = 3;
	
	private static final int	STATUS_BAD_ACCOUNT = 5;
	
	private static final int	STATUS_BAD_POSITION = 6;
	
	private static final int	MODE_INIT = 0;
	private static final int	MODE_H264 = 1;
	private static final int	MODE_MJPEG = 2;
	private static final int	MODE_JPEG = 3;
	
	private int	mStatus = STATUS_INIT;
	private int	mMode = MODE_INIT;
	
	/**
	 * -1 means not yet known; setVideoNum treats any negative value as the cue to derive a count
	 * from the model.
	 */
	public int numberVideoChannel = -1;
	public boolean isIPCam  = false;
	public boolean isVideoServer = false;
	public boolean isPTZ = false;
	public boolean isAudio = false;
	public boolean is2way = false;
	public boolean hasPlayBack = false;
	
	private boolean isAlarm = false;
	
	private boolean isSDCard = false;
	
	public boolean isOnline() {
		return (mStatus == STATUS_ONLINE);
	}
	
	public boolean isOffline() {
		return (mStatus == STATUS_OFFLINE);
	}
	
	public boolean isLoading() {
		return (mStatus == STATUS_LOADING);
	}	
	
	public boolean isBadAccount() {
		return (mStatus == STATUS_BAD_ACCOUNT);
	}
	
	public boolean isBadPosition() {
		return (mStatus == STATUS_BAD_POSITION);
	}
	
	public boolean isAlarm() {
		return isAlarm;
	}
	
	public boolean isSDCard() {
		return isSDCard;
	}
	
	public void setOnline() {
		mStatus = STATUS_ONLINE;
	}
	
	public int getState() {
		return mStatus;
	}
	
	public void setOffline() {
		mStatus = STATUS_OFFLINE;
	}
	
	public void setLoading() {
		mStatus = STATUS_LOADING;
	}
	
	public void setBadAccount() {
		mStatus = STATUS_BAD_ACCOUNT;
	}
	
	public void setBadPosition() {
		mStatus = STATUS_BAD_POSITION;
	}

	public boolean isH264() {
		return (mMode == MODE_H264);
	}
	
	public boolean isMJPEG() {
		return (mMode == MODE_MJPEG);
	}
	
	public boolean isJPEG() {
		return (mMode == MODE_JPEG);
	}
	
	public void setH264() {
		mMode = MODE_H264;
	}
	
	public void setMJPEG() {
		mMode = MODE_MJPEG;
	}
	
	public void setJPEG() {
		mMode = MODE_JPEG;
	}

	public boolean is2wayChannel(int i) {
		return false;
	}
	
	public boolean isPTZChannel(int i) {
		return false;
	}
	
	public int getVideoNumber(){
		return numberVideoChannel;
	}
	
	/**
	 * Keeps only the low 8 bits of the parsed model; 170 to 185 inclusive count as an IP camera.
	 * Example: 262330 is 0x400BA, whose low byte is 186, so this returns false. A non-numeric
	 * model throws NumberFormatException.
	 */
	public static boolean modelIsIPCam(String model){
		int tmpModel = Integer.parseInt(model) & 0x000000ff;
			if( (tmpModel >= 170 && tmpModel <= 185)){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Uses the same low-byte test, accepting 186 to 190 inclusive or exactly 57; for 262330 the
	 * low byte 186 gives true.
	 */
	public static boolean modelIsVideoServer(String model){
		int tmpModel = Integer.parseInt(model) & 0x000000ff;
		if((tmpModel >= 186 && tmpModel <= 190) || tmpModel == 57){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Only low byte 186 yields a count, taken from bits 16 to 19; for 262330 (0x400BA) that is 4.
	 * Every other model returns -1, which leaves the count for setVideoNum to work out.
	 */
	private int getChannelCountForVideoServer(String model){
		int tmpModel = Integer.parseInt(model);
		int tmpModel_8 = tmpModel & 0x000000ff;
		int levelModel = (tmpModel & 0x000f0000) >> 16;
		if(tmpModel_8==186){
			return levelModel;
		}else{
			return -1;
		}
	}
	
	/**
	 * Does nothing when CameraType is absent. Otherwise it overwrites numberVideoChannel, so
	 * calling it after setVideoNum discards that result.
	 */
	public void setIPCamOrDvr(Hashtable<String, String> nodeSetting) {
		
		String model = nodeSetting.get(SETTING_NODE_TYPE);
		if(model!=null){
			isIPCam = modelIsIPCam(model);
			isVideoServer = modelIsVideoServer(model);
			if(isVideoServer)
				Log.d("VideoServer Test","This device is Video Server !!!");
			numberVideoChannel = getChannelCountForVideoServer(model);
		}
	}
	
	/**
	 * An explicit VideoNum wins, but for a video server an IO_InputNum entry replaces it, with 2
	 * reduced to 1. Without VideoNum the current count is kept unless it is negative.
	 */
	public void setVideoNum(Hashtable<String, String> nodeSetting) {
		String model = nodeSetting.get(SETTING_NODE_TYPE);
		String number = nodeSetting.get(SETTING_VIDEO_NUMBER);
		String channelVideoInput = nodeSetting.get(SETTING_VIDEO_SERVER_VIDEO_NUMBER);
		
		if(number!=null){
			numberVideoChannel = Integer.parseInt(number);
			if(isVideoServer){
				if(channelVideoInput!=null){
					numberVideoChannel = Integer.parseInt(channelVideoInput);
					if(numberVideoChannel == 2)
						numberVideoChannel = 1;
				}
			}
		}else{
			if(numberVideoChannel<0){
				if(model!=null){
					// Shift binds tighter than &, so this is (model >> 16) & 0xF. For 262330 that
					// gives 4, selecting 16 channels; codes 6 to 15 map to 0.
					int tmpModel = Integer.parseInt(model) >> 16 & 0x0000000f;
					switch(tmpModel){
						case 0:
							numberVideoChannel = 1;
							break;
						case 1:
							numberVideoChannel = 2;
							break;
						case 2:
							numberVideoChannel = 4;
							break;
						case 3:
							numberVideoChannel = 8;
							break;
						case 4:
							numberVideoChannel = 16;
							break;
						case 5:
							numberVideoChannel = 9;
							break;
						default:
							numberVideoChannel = 0;
							break;
					}
				}else
					numberVideoChannel = 0;
			}
		}
	}
	
	/**
	 * Audio is on when AudioNum is present and not exactly "0"; an absent key means off.
	 */
	public void setAudio(Hashtable<String, String> nodeSetting) {
		String number = nodeSetting.get(SETTING_AUDIO_NUMBER);
		if(number!=null){			
			isAudio = !number.equals("0");
		}else{
			isAudio = false;
		}
	}
	
	/**
	 * Reads the same IO_InputNum key that setVideoNum uses for video servers. "0" clears the flag,
	 * while any other value or a missing key sets it.
	 */
	public void setAlarm(Hashtable<String, String> nodeSetting) {
		String number = nodeSetting.get(SETTING_VIDEO_SERVER_VIDEO_NUMBER);
		if(number!=null){			
			isAlarm = !number.equals("0");
		}else{
			isAlarm = true;
		}
	}
	
	/**
	 * Only the exact value "no" clears the flag; a missing Backup entry counts as present.
	 */
	public void setSDCard(Hashtable<String, String> nodeSetting) {
		String isSDCard = nodeSetting.get(SETTING_SDCARD_NUMBER);
		if(isSDCard!=null){			
			this.isSDCard = !isSDCard.equals("no");
		}else{
			this.isSDCard = true;
		}
	}
	
	/**
	 * A PTZModel of exactly "0", or no entry, means no PTZ; any other string means PTZ.
	 */
	public void setPtz(Hashtable<String, String> nodeSetting) {
		String ptzModel = nodeSetting.get(SETTING_IS_PTZ);
		if(ptzModel!=null){		
			if(ptzModel.equals("0"))
				this.isPTZ = false;
			else
				this.isPTZ = true;
		}else{
			this.isPTZ = false;
		}
	}
	
	public void setNotPtz(Hashtable<String, String> nodeSetting,int channel) {
		String channelPtz = nodeSetting.get(SETTING_CHANNEL_IS_PTZ);
		if(channelPtz!=null){			
			if(!channelPtz.equals("0")){
				
			}else{
				
			}
		}
		else{
			
		}
	}
	
	/**
	 * A message starting with "No support audio" disables two-way audio; every other message
	 * enables it.
	 */
	public void set2wayAudio(String nodeSettingMsg) {
		if(nodeSettingMsg.startsWith("No support audio"))
			is2way = false;
		else
			is2way = true;
	}
	
	public void set2wayAudio(Hashtable<String, String> nodeSetting,int channel) {
		String channelPtz = nodeSetting.get(SETTING_CHANNEL_IS_2WAY);
		if(channelPtz!=null){			
			if(channelPtz.equals("1")){
				
			}else{
				
			}
		}
		else{
			
		}
	}
	
	/**
	 * Expects the Mode entry to be present. A case-insensitive match of "h264" selects H.264 and
	 * every other value selects MJPEG, so JPEG is never chosen here.
	 */
	public void setMultimedia(Hashtable<String, String> nodeSetting){
		String h264 = nodeSetting.get(SETTING_VIDEO_MODE);
		if(h264.equalsIgnoreCase(SETTING_VIDEO_MODE_H264))
			setH264();
		else
			setMJPEG();
	}
}
