/*
 * Runs a single-camera SDK by building a connection module, a stream module and a playback module
 * around one device map that all three share. Initialize creates that map and the modules, so the
 * node that ConnectModule.connect stores is the same one the stream and playback calls later look
 * up. Every per-node call uses slot m_iSID, which stays 0, the same key connect stores under.
 * Initialize must run before the other calls, and Deinitialize resets the state so Initialize can
 * run again.
 */
package com.aldara.Main;

import android.util.Log;

import com.aldara.ConnectManger.ConnectModule;
import com.aldara.PlaybackManager.PlaybackModule;
import com.aldara.StreamManager.StreamModule;
import com.pelneRa.common.DeviceInfo;
import com.pelneRa.common.ErrorStateCode;
import com.pelneRa.common.SDKBaseImplements;
import com.pelneRa.main.ImageCallback;
import com.pelneRa.main.MobileSDKCallback;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The manger for IPCam(-List)
 * 
 */
public class AmtkSDK extends SDKBaseImplements {

	// DEBUG TAG
	private String TAG = "AMTK SDK";

	/** * * * * * * * * * * * * * Connection Manager * * * * * * * * * * * * ************/
	private ConnectModule m_ConnectionManager;
	// Map with Hash_ID and DeviceInfo as index and device information
	private HashMap<Integer, AmtkInfo> m_mapDevices;
	// The maximum size of connection-manager
	private int m_iDevicesCount;
	
	/** * * * * * * * * * * * * * Connection Manager * * * * * * * * * * * * ************/

	/** * * * * * * * * * * * * * Stream Manager * * * * * * * * * * * * ************/
	private StreamModule m_StreamManager;
	/** * * * * * * * * * * * * * Stream Manager * * * * * * * * * * * * ************/

	/** * * * * * * * * * * * * * Event Manager * * * * * * * * * * * * ************/
	private PlaybackModule m_PlaybackManager;
	/** * * * * * * * * * * * * * Event Manager * * * * * * * * * * * * ************/
	private int m_iSID = 0;

	public AmtkSDK(ImageCallback imageCallback,
			MobileSDKCallback changeStatusCallback) {
		super(imageCallback, changeStatusCallback);
	}

	/**
	 * This function for initialize MOBILE SDK with multiple connection need to
	 * set the max size of connection-manager.
	 * 
	 * @param maxDeviceCount
	 *            It means the max size of connection-manager.
	 */
	private int Init_multi_devices(int maxDeviceCount) {
		// InfoMapping Init
		m_iDevicesCount = maxDeviceCount;
		// Zero or negative sizes are rejected: the field keeps the bad value, but no map or module
		// is created.
		if (m_iDevicesCount <= 0) {
			Log.e(TAG, "The main-manager size is error.");
			return ErrorStateCode.error_connect_size;
		} else if (m_mapDevices != null) {
			Log.e(TAG, "The main-manager has been initialized.");
			return ErrorStateCode.error_connect_already_initialize;
		}

		// The map is created first because each module below receives this exact instance and
		// shares it.
		m_mapDevices = new HashMap<>();
		m_ConnectionManager = new ConnectModule(m_iDevicesCount);
		m_ConnectionManager.init_connect(m_mapDevices);
		m_StreamManager = new StreamModule(m_ImageCallback,
				m_ChangeStatusCallback, m_mapDevices);
		m_PlaybackManager = new PlaybackModule(m_ChangeStatusCallback,
				m_mapDevices);

		Log.v(TAG, "The main-manager is initialized successfully");

		return 0;
	}

	/**
	 * This function for deinitialize MOBILE SDK, it will clear all the
	 * connection and release all the object.
	 */
	@Override
	public void Deinitialize() {

		// This empties the map that the modules share; release_all then clears the same, already
		// empty map and drops its own reference to it.
		if (m_mapDevices != null) {
			m_mapDevices.clear();
			m_mapDevices = null;
		}
		if (m_ConnectionManager != null) {
			m_ConnectionManager.release_all();
			m_ConnectionManager = null;
		}
		if (m_StreamManager != null) {
			m_StreamManager.videoStreamStop(m_iSID);
			m_StreamManager.audioStreamStop(m_iSID);
			m_StreamManager = null;
		}

	}

	@Override
	public int Initialize() {
		// With capacity 1, ConnectModule returns error_storage_full for a second node while one is
		// already stored.
		return Init_multi_devices(1);// max is one device connection
	}

	@Override
	public int ConnectNode(DeviceInfo node) {
		if (m_ConnectionManager == null){
			return ErrorStateCode.error_connect_not_initialized;
		}
		// The caller's DeviceInfo is copied field by field into a new AmtkInfo, which becomes the
		// stored node and later holds its controller. The result is the device type value on
		// success or an ErrorStateCode value on failure.
		AmtkInfo ipCam_Node = new AmtkInfo(node.getName(), node.getIP(), node.getPort(),
				node.getAccount(), node.getPassword());	
		return m_ConnectionManager.connect(ipCam_Node);
	}

	@Override
	public void DisconnectNode() {
		if (m_ConnectionManager != null){
			m_ConnectionManager.disconnect(m_iSID);
		}
	}

	@Override
	public boolean GetNodeConnectionState(){
		// Needs Initialize and a stored node in slot m_iSID; otherwise this dereferences a null
		// manager or map entry and throws NullPointerException.
		return m_ConnectionManager.getConnectionState(m_iSID);
	}

	@Override
	public InputStream GetIPCamVideoLiveStream(boolean bIsLive) {
		// Reports error_funation_not_support through the status callback, tagged with the IPCam
		// type value, then defers to the base class. The next three overrides do the same.
		m_ChangeStatusCallback.onMobileSDKStatusChange(ErrorStateCode.error_funation_not_support, DeviceInfo.DeviceType.IPCam.getValue());
		return super.GetIPCamVideoLiveStream(bIsLive);
	}

	@Override
	public InputStream GetIPCamAudioLiveStream() {
		m_ChangeStatusCallback.onMobileSDKStatusChange(ErrorStateCode.error_funation_not_support, DeviceInfo.DeviceType.IPCam.getValue());
		return super.GetIPCamAudioLiveStream();
	}

	@Override
	public InputStream GetNVRLiveStream(int equipChannel, boolean bIsLive) {
		m_ChangeStatusCallback.onMobileSDKStatusChange(ErrorStateCode.error_funation_not_support, DeviceInfo.DeviceType.IPCam.getValue());
		return super.GetNVRLiveStream(equipChannel, bIsLive);
	}
	
	@Override
	public void SetBitmapFormat(int cFormat) {
		m_ChangeStatusCallback.onMobileSDKStatusChange(ErrorStateCode.error_funation_not_support, DeviceInfo.DeviceType.IPCam.getValue());
		super.SetBitmapFormat(cFormat);
	}
	
	@Override
	public void VideoLiveStart(int equipChannel, boolean bIsLive) {
		// equipChannel and bIsLive are not used, and the stream always starts on slot m_iSID.
		m_StreamManager.videoStreamStart(m_iSID);
	}
	
	@Override
	public void AudioLiveStart() {
		m_StreamManager.audioStreamStart(m_iSID);
	}
	
	@Override
	public void VideoLiveStop() {
		m_StreamManager.videoStreamStop(m_iSID);
	}
	
	@Override
	public void AudioLiveStop() {
		m_StreamManager.audioStreamStop(m_iSID);
	}
	
	@Override
	public ArrayList<String> GetIPCamEventsDateList(){
		return m_PlaybackManager.getIPCamPlaybackDateList(m_iSID);
	}
	
	@Override
	public ArrayList<String> GetIPCamEventsTimeList(String sQuery){
		// Unlike the date list, this call takes no slot and passes sQuery through unchanged.
		return m_PlaybackManager.getIPCamPlaybackTimeList(sQuery);
	}

	@Override
	public void GetIPCamEventFile(String sFolder,String sFile){
		m_PlaybackManager.getIPCamPlaybackEvent(sFolder, sFile);
	}
	
}
