/*
 * Opens a connection to one device and records it in a map shared with the caller. connect picks a
 * route from the HuntInfo: direct when there is no UID; otherwise through a P2P tunnel, using the
 * node's P2P credentials or the defaults when either one is missing. After the controller
 * connects, failures become ErrorStateCode values and any open tunnel is closed; on success the
 * device type and controller are set and the node is stored. init_connect must run first. newNode
 * and mTunnelAgent hold the latest attempt, and disconnect and closeTunnel act on it.
 */
package com.talsavan.ConnectManager;

import android.util.Log;

import com.talsavan.Main.HuntInfo;
import com.talsavan.NodeManager.IPCamController;
import com.talsavan.NodeManager.NVRController;
import com.talsavan.NodeManager.NodeController;
import com.talsavan.NodeManager.NodeSite;
import com.pelneRa.common.DeviceInfo;
import com.pelneRa.common.ErrorStateCode;
import com.pelneRa.main.P2ptunnel.P2pTunnelAgent;

import java.util.HashMap;

/*
 * 处理控制器连接的一些细节
 */
public class ConnectModule {
	private String TAG = "ConnectModel";
	public P2pTunnelAgent mTunnelAgent;
	/**
	 * Replaced by each connect that gets past the map check, so closeTunnel and disconnect act on
	 * the node from the most recent attempt.
	 */
	NodeSite newNode;
	private HashMap<Integer, HuntInfo> mapDevice;// 存放已连接的Device
	String dfusername = "YOUR_P2P_USERNAME";
	String dfpassword = "YOUR_P2P_PASSWORD";
	/**
	 * Upper limit on map entries; connect refuses once the map holds this many.
	 */
	private int m_iDeviceCount;

	public ConnectModule(int m_iDeviceCount) {
		super();
		this.m_iDeviceCount = m_iDeviceCount;
	}

	public void init_connect(HashMap<Integer, HuntInfo> mapDevice) {
		this.mapDevice = mapDevice;
	};

	/**
	 * 连接 uid 或者 ip 返回错误码
	 * */
	public int connect(HuntInfo node) {
	
		String errMessage;
		NodeController nodeManager;
		// check map
		if (this.mapDevice == null)
			return ErrorStateCode.error_connect_not_initialized;
		// With no UID, the node is built without one and reached directly, with no tunnel.
		if (node.getUID() == null) {
			int ret;
			newNode = new NodeSite(node.getName(), node.getIP(), node.getPort(),
					node.getAccount(), node.getPassword());
			ret = checkInput(newNode);
			if (ret < 0)
				return ErrorStateCode.error_connect_info_incomplete;
			nodeManager = new NodeController(newNode);
			errMessage = nodeManager.connect();
		} else if ((node.getP2PAccount() == null)
				|| (node.getP2PPassword() == null)) {
			// If either P2P credential is missing, the tunnel agent falls back to the account in
			// dfusername and dfpassword.
			this.mTunnelAgent = P2pTunnelAgent.getInstance(dfusername,
					dfpassword);
			this.mTunnelAgent.initTunnel();
			newNode = new NodeSite(node.getName(), node.getIP(), node.getPort(),
					node.getAccount(), node.getPassword(), node.getUID());
			// tunnel connect
			int status = this.mTunnelAgent.tunnelConntect(newNode);
			// The tunnel is opened before the input check, so an incomplete node has to close it
			// again through closeTunnel.
			if (status < 0)
				return ErrorStateCode.error_port_mapping_is_error;
			// check input
			if (checkInput(newNode) < 0)
				return closeTunnel(ErrorStateCode.error_connect_info_incomplete);
			nodeManager = new NodeController(newNode);
			errMessage = nodeManager.connect();
		} else {
			this.mTunnelAgent = P2pTunnelAgent.getInstance(
					node.getP2PAccount(), node.getP2PPassword());
			this.mTunnelAgent.initTunnel();
			newNode = new NodeSite(node.getName(), node.getIP(), node.getPort(),
					node.getAccount(), node.getPassword(), node.getUID());
			int status = this.mTunnelAgent.tunnelConntect(newNode);
			if (status < 0)
				return ErrorStateCode.error_port_mapping_is_error;
			// check input
			if (checkInput(newNode) < 0)
				return closeTunnel(ErrorStateCode.error_connect_info_incomplete);
			nodeManager = new NodeController(newNode);
			errMessage = nodeManager.connect();
		}

		// auth error
		if (errMessage != null) {
			// Only these two messages stop the connect; any other non-null message is logged and
			// the checks go on.
			if (errMessage.equals("ExceptionConnectionBadAuth"))
				return closeTunnel(ErrorStateCode.error_connect_authentication);
			else if (errMessage.equals("ExceptionConnectionFail"))
				return closeTunnel(ErrorStateCode.error_connect_fail);
		}
		// The device-limit and online checks below run only after the connection is made, so
		// failing them also closes the tunnel; with a limit of 1, any stored entry makes the next
		// connect fail.
		Log.d(TAG, "errMessage = " + errMessage);
		// for the device limit
		if (this.mapDevice.size() >= m_iDeviceCount)
			return closeTunnel(ErrorStateCode.error_storage_full);

		// Offline device
		if (nodeManager.getState().isOnline() == false)
			return closeTunnel(ErrorStateCode.error_connect_fail);
		// A node flagged as both is typed as a VideoServer.
		if (nodeManager.getState().isIPCam == true
				|| nodeManager.getState().isVideoServer == true) {
			if (nodeManager.getState().isVideoServer)
				node.setDeviceType(DeviceInfo.DeviceType.VideoServer);
			else
				node.setDeviceType(DeviceInfo.DeviceType.IPCam);
			node.m_IPCamController = new IPCamController(newNode,
					nodeManager.getState());
		} else {
			node.setDeviceType(DeviceInfo.DeviceType.NVR);
			node.m_NvrController = new NVRController(newNode,
					nodeManager.getState());
		}

		// The node is always stored under key 0, so a new connect replaces the previous entry; the
		// caller receives the device type code.
		mapDevice.put(0, node);
		return node.getDeviceType().getValue();
	}

	public void disconnect(int iSID) {
		if (iSID < 0) {
			Log.e(TAG, "Wrong SID input.");
			return;
		}
		// Only whether iSID has an entry matters here: the tunnel closed is newNode's, and the
		// whole map is cleared.
		if (mapDevice.get(iSID) != null) {
			if (newNode.getUid() != null)
				mTunnelAgent.tunnelDisconnect(newNode);
			mapDevice.clear();
			Log.d(TAG, "Connection [" + iSID + "] is stop and released.");
		} else
			Log.e(TAG, "Connection [" + iSID + "] is not exist.");
	}

	public void release_all() {
		if (mapDevice != null) {
			// This also clears the caller's map, since init_connect kept the same reference;
			// connect then returns error_connect_not_initialized until init_connect runs again.
			mapDevice.clear();
			mapDevice = null;
			Log.v(TAG, "All the connections are released.");
			System.gc();
		} else {
			Log.e(TAG, "Connection manager has been release.");
			return;
		}
	}

	private int closeTunnel(int code) {
		if (newNode.getUid() != null)
			mTunnelAgent.tunnelDisconnect(newNode);
		return code;
	}

	/**
	 * Returns -1 if any of the five fields is empty and 0 otherwise; a null field would throw
	 * NullPointerException on length().
	 */
	private int checkInput(NodeSite info) {
		int iResult = 0;

		if ((info.getName().length() == 0) || (info.getIp().length() == 0)
				|| (info.getPort().length() == 0)
				|| (info.getAccount().length() == 0)
				|| (info.getPassword().length() == 0)) {
			iResult = -1;
		}

		return iResult;
	}

	public boolean getConnectionState(int sid) {
		// Throws NullPointerException when sid has no entry.
		return mapDevice.get(sid).getController().getState().isOnline();
	}

}
