package com.pelneRa.main;

import android.content.Context;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldara.Main.AmtkSDK;
import com.talsavan.Main.HuntSDK;
import com.pelneRa.common.DeviceInfo;
import com.pelneRa.common.ErrorStateCode;
import com.pelneRa.common.SDKBaseImplements;
import com.pelneRa.common.SupportBrandsList;

import java.io.InputStream;
import java.util.ArrayList;

/*!
 * 
 * \class MobileSDK
 * 
 * \ingroup Main
 * 
 * \brief SDK的公用類別，提供連線和影片取得API
 * 
 * 
 */
public class MobileSDK implements MobileSDKAPIs{
	/**
	 * Null until Initialize is given a supported brand. Every forwarding method below dereferences
	 * it, so calling one first throws NullPointerException.
	 */
	private SDKBaseImplements m_SDK_manager;
	private ImageCallback m_ImageCallback;
	private MobileSDKCallback m_ChangeStatusCallback;
	
	/*!
	 * \fn MobileSDK(ImageCallback imgCallback, MobileSDKCallback changeStatusCallback);\n
	 * \chineseOnly 建構子，\n
	 * \param imgCallback 傳遞影像的callback, changeStatusCallback 狀態改變callback
	 */
	public MobileSDK(ImageCallback imgCallback, MobileSDKCallback changeStatusCallback)
	{
		// Stored only until Initialize, which hands both callbacks to whichever brand SDK it
		// creates.
		m_ImageCallback = imgCallback;
		m_ChangeStatusCallback = changeStatusCallback;
	}
	
	/*!
	 * \fn int Initialize(int brand); 
	 * \brief Initialize為SDK初始化API
	 * \param brand 指定所用的SDK(ex: Hunt SDK)
	 * \return int 回傳初始化結果
	 */
	@Override
	public int Initialize(int brand) {
		// The brand is matched by numeric value, so 1 selects HUNT and 2 selects AMTK. Any other
		// value, including 0, returns error_unsupport_factory and leaves the current manager as it
		// was. A second successful call replaces the manager without calling Deinitialize on the
		// old one here.
		if(brand == SupportBrandsList.HUNT.GetValue())
		{
			m_SDK_manager = new HuntSDK(m_ImageCallback, m_ChangeStatusCallback);
			return m_SDK_manager.Initialize();
		}
		else if(brand == SupportBrandsList.AMTK.GetValue())
		{
			m_SDK_manager = new AmtkSDK(m_ImageCallback, m_ChangeStatusCallback);
			return m_SDK_manager.Initialize();
		}
		else 
		{
			return ErrorStateCode.error_unsupport_factory;
		}
	}

	/*!
	 * \fn void Deinitialize();
	 * \brief Deinitialize為SDK取消初始化API
	 */
	@Override
	public void Deinitialize() {
		// m_SDK_manager stays set after this, so later calls still reach the same manager.
		m_SDK_manager.Deinitialize();
	}

	/*!
	 * \fn public int ConnectNode(DeviceInfo deviceinfo);
	 * \brief ConnectNode為連線API
	 * \param deviceinfo:相機的基本資訊(ip, port, account, passwrod)
	 * \return int 連線結果
	 */
	@Override
	public int ConnectNode(DeviceInfo deviceinfo) {
		return m_SDK_manager.ConnectNode(deviceinfo);
	}

	/*!
	 * \fn public void DisconnectNode();
	 * \brief DisconnectNode為斷開連線API
	 */
	@Override
	public void DisconnectNode() {
		m_SDK_manager.DisconnectNode();
	}

	/*!
	 * \fn public boolean GetNodeConnectionState();
	 * \brief GetNodeConnectionState為取得連線狀態API
	 * \return boolean:取得連線狀態(true,false等於連接,未連接)
	 */
	@Override
	public boolean GetNodeConnectionState() {
		return m_SDK_manager.GetNodeConnectionState();
	}

	/*!
	 * \fn public InputStream GetIPCamVideoLiveStream(boolean subStream);
	 * \brief GetIPCamVideoLiveStream為取得影像串流API
	 * \param subStream:是否為subStream串流
	 * \return InputStream:IPCam影像串流
	 */
	@Override
	public InputStream GetIPCamVideoLiveStream(boolean subStream) {
		return m_SDK_manager.GetIPCamVideoLiveStream(subStream);
	}

	/*!
	 * \fn public InputStream GetIPCamAudioLiveStream();
	 * \brief GetIPCamAudioLiveStream為取得聲音串流API
	 * \return InputStream:IPCam聲音串流
	 */
	@Override
	public InputStream GetIPCamAudioLiveStream() {
		return m_SDK_manager.GetIPCamAudioLiveStream();
	}

	/*!
	 * \fn public InputStream GetNVRLiveStream(int ch,boolean subStream);
	 * \brief GetNVRLiveStream為取得串流API
	 * \return InputStream:NVR影像串流
	 */
	@Override
	public InputStream GetNVRLiveStream(int ch, boolean subStream) {
		return m_SDK_manager.GetNVRLiveStream(ch,subStream);
	}

	/*!
	 * \fn void SetBitmapFormat(int value);
	 * \brief SetBitmapFormat設定傳遞Bitmap串流的間隔
	 * \param value:間隔參數
	 */
	@Override
	public void SetBitmapFormat(int value) {
		// The value is passed on unchanged, with no range check here.
		m_SDK_manager.SetBitmapFormat(value);

	}
	
	/*!
	 * \fn public void VideoLiveStart(int Ch,boolean subStream);
	 * \brief VideoLiveStart為開始傳遞影像串流
	 * \param Ch:開放那一個頻道傳遞影像(IPcam只能帶0)
	 * \param subStream:是否為subStream串流
	 */
	@Override
	public void VideoLiveStart(int Ch,boolean subStream) {
		// Ch is passed on unchanged. The comment above says an IPCam accepts only 0.
		m_SDK_manager.VideoLiveStart(Ch, subStream);

	}

	/*!
	 * \fn public void AudioLiveStart();
	 * \brief AudioLiveStart為開始傳聲音串流API
	 */
	@Override
	public void AudioLiveStart() {
		m_SDK_manager.AudioLiveStart();
	}

	/*!
	 * \fn public void VideoLiveStop();
	 * \brief VideoLiveStop為結束傳遞影像串流
	 */
	@Override
	public void VideoLiveStop() {
		m_SDK_manager.VideoLiveStop();
	}
	
	/*!
	 * \fn public void AudioLiveStop();
	 * \brief AudioLiveStop為結束傳遞聲音串流
	 */
	@Override
	public void AudioLiveStop() {
		m_SDK_manager.AudioLiveStop();
	}

	/*!
	 * \fn public ArrayList<String> GetIPCamEventsDateList();
	 * \brief GetIPCamEventsDateList為取得IPCam事件日期列表API
	 * \return String:實際上回傳資料為yyyy/MM/dd的格式
	 */
	@Override
	public ArrayList<String> GetIPCamEventsDateList() {
		return m_SDK_manager.GetIPCamEventsDateList();
	}

	/*!
	 * \fn public ArrayList<String> GetIPCamEventsTimeList(String date);
	 * \brief GetIPCamEventsTimeList為取得IPCam事件時間列表
	 * \param date:參數的格式為yyyy/MM/dd
	 * \return String:實際上回傳資料為HH:mm:ss的格式
	 */
	@Override
	public ArrayList<String> GetIPCamEventsTimeList(String date) {
		return m_SDK_manager.GetIPCamEventsTimeList(date);
	}

	/*!
	 * \fn void GetIPCamEventFile(String time);
	 * \brief GetIPCamEventFile為取得IPCam檔案下載網址
	 * \param time:參數的格式為yyyy/MM/dd HH:mm:ss
	 * \return void:透過onMobileSDKStatusChange回傳網址
	 */
	@Override
	public void GetIPCamEventFile(String time) {
		// The one-argument form passes null as the date, so time must carry both parts as
		// yyyy/MM/dd HH:mm:ss, and the brand SDK must accept a null date.
		m_SDK_manager.GetIPCamEventFile(null, time);
	}

	/*!
	 * \fn void GetIPCamEventFile(String date,String time);
	 * \brief GetIPCamEventFile為取得IPCam檔案下載網址
	 * \param date:參數的格式為yyyy/MM/dd
	 * \param time:參數的格式為HH:mm:ss
	 * \return void:透過onMobileSDKStatusChange回傳網址
	 */
	@Override
	public void GetIPCamEventFile(String date, String time) {
		m_SDK_manager.GetIPCamEventFile(date, time);
	}

	/*!
	 * \fn public void startPlayBackFile(ImageView target, String fileName);
	 * \brief startPlayBackFile為播放指定檔案
	 * \param target:放置src的imageview
	 * \param fileName:播放檔案的標號
	 */
	@Override
	public void startPlayBackFile(ImageView target, String fileName) {
		m_SDK_manager.startPlayBackFile(target, fileName);
	}
	
	/*!
	 * \fn public void stopPlayBackFile();
	 * \brief stopPlayBackFile為停止播放
	 */
	@Override
	public void stopPlayBackFile() {
		m_SDK_manager.stopPlayBackFile();
	}
	
	/**
	 * Not forwarded to the brand SDK, so it has no effect even when the brand implements it.
	 */
	@Override
	public void NextPart(boolean forward, ImageView target) {
	}
	
	/*!
	 * \fn public int getStatus();
	 * \brief getStatus為取得播放狀狀態API
	 */
	@Override
	public int getStatus() {
		return m_SDK_manager.getStatus();
	}
	
	/*!
	 * \fn public int getDuration();
	 * \brief getDuration為取得播放總時間API
	 */
	@Override
	public int getDuration() {
		return m_SDK_manager.getDuration();
	}
	
	/*!
	 * \fn public String[] getAWSInfo(DeviceInfo deviceinfo);
	 * \brief getAWSInfo為取得AWS資訊API
	 * \param deviceinfo:相機基本資訊
	 */
	@Override
	public String[] getAWSInfo(DeviceInfo deviceinfo) {
		return m_SDK_manager.getAWSInfo(deviceinfo);
	}

	/**
	 * Like NextPart, setUIComponent and both multi-file playback calls below are not forwarded, so
	 * they do nothing through MobileSDK.
	 */
	@Override
	public void setUIComponent(SeekBar seekBar, TextView currentTime, TextView totalTime, Context context) {
	}

	@Override
	public void startPlayBackMultiFile(String fileName, ImageView target) {
	}

	@Override
	public void stopPlayBackMultiFile() {
	}
}
