package com.aldara.ConnectManger;

import android.util.Log;

import com.aldara.Main.AmtkInfo;
import com.aldara.NodeManager.NodeController;
import com.pelneRa.common.DeviceInfo;
import com.pelneRa.common.ErrorStateCode;

import java.util.HashMap;

/**
 * This is like store house for all the nodes connection,
 * it can add new connection and remove existing connection.
 */
public class ConnectModule {
	// Debug TAG
	private String TAG = "AMTK-ConnectModule";
	// This is device counter that denote the max size of this connection manager.
	private int m_iDeviceCount;
	// Map of DeviceInfo as device information and index as the sequence ID.
	private HashMap<Integer, AmtkInfo> mapDevice;
	
	/**
	 * The store's capacity is fixed here, but the map itself arrives later through init_connect,
	 * so connect() fails until both are set.
	 */
	public ConnectModule(int deviceCount) {
		m_iDeviceCount = deviceCount;
	}
	
	/**
	 * Give this connection-module the storage map.
	 * @param initMap the map that stores the connected devices
	 */
	public void init_connect(HashMap<Integer, AmtkInfo> initMap)
	{
		// The reference is kept, not copied, so nodes stored here are visible to every other
		// holder of the same map, such as the stream and playback modules.
		mapDevice = initMap;
	}
	
	/**
	 * Function for doing connection to node.
	 * Return >0 value means success and then that value means the type of device type
	 * Return <0 mean it fail on connect and that value means the error code.
     */
	public int connect(AmtkInfo node){
		// Every node is stored under key 0, which is the SID the SDK passes to disconnect, state
		// and stream calls.
		int sid = 0;
		// Not yet been initialize
		if (mapDevice == null)
			return ErrorStateCode.error_connect_not_initialized;
		// data format incomplete
		if (this.checkInput(node) < 0)
			return ErrorStateCode.error_connect_info_incomplete;
		// Try to create connection to node via the ip address
		NodeController node_Controller = new NodeController(node);
		String errMessage = node_Controller.connect();
		// On failure, NodeController.connect() returns the exception message, so known texts are
		// mapped to error codes here. Any other text falls through to the online check.
		if("ExceptionConnectionBadAuth".equals(errMessage))
			return ErrorStateCode.error_connect_authentication;
		
		if("ExceptionConnectionFail".equals(errMessage))
			return ErrorStateCode.error_connect_fail;

		Log.d(TAG, "errMessage = "+errMessage);
		
		// Device InfoMap full
		if ((mapDevice.size()) >= m_iDeviceCount)
			return ErrorStateCode.error_storage_full;

		// A node is stored only when its controller reached online. The return value is then the
		// positive device-type value.
		if(node_Controller.getState().isOnline()){
			node.setDeviceType(DeviceInfo.DeviceType.IPCam);
			node.setController(node_Controller);
			mapDevice.put(sid, node);
			return node.getDeviceType().getValue();
		}
		else{
			return ErrorStateCode.error_connect_fail;
		}
	}
	
	/**
	 * Function for disconnect to node.
	 */
	public void disconnect(int sequenceID){
		// A negative or unknown SID is only logged; nothing is thrown or returned.
		if (sequenceID < 0)
			Log.e(TAG, "Wrong SID input");
		else if (mapDevice.get(sequenceID) == null)
			Log.e(TAG, "Connection [" + sequenceID + "] is not exist");
		else{
			 mapDevice.remove(sequenceID);
			 Log.v(TAG, "Connection ["+sequenceID+"] is stop and released");
		}
	}
	
	/**
	 * Function for disconnect all connection that exist in the connect map.
	 */
	public void release_all(){
		if (mapDevice == null)
			Log.e(TAG, "Connection manager has been release.");
		else{
			mapDevice.clear();
			// After this, connect() returns error_connect_not_initialized until init_connect is
			// called again.
			mapDevice = null;
			Log.v(TAG, "All the connections are released.");
		}
	}
	
	/**
	 * Function for checking input data
	 * @return <0 mean data is incomplete, 0 mean data is complete.
     */
	private int checkInput(DeviceInfo node){
		// connection data not complete
		if (node.getName().length() == 0)
			return -1;
		if (node.getIP().length() == 0)
			return -1;
		if (node.getPort().length() == 0)
			return -1;
		if (node.getAccount().length() == 0)
			return -1;
		if (node.getPassword().length() == 0)
			return -1;
		// data is complete
		return 0;
	}

	/**
	 * Precondition: a node must already be stored under sequenceID.
	 */
	public boolean getConnectionState(int sequenceID){
		NodeController node_Controller = mapDevice.get(sequenceID).getController();
		return node_Controller.getState().isOnline();
	}
}
