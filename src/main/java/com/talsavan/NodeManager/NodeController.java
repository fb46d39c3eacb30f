package com.talsavan.NodeManager;

import android.util.Log;

import com.talsavan.lib.utils.LogUtil;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class NodeController {
	private static final String TAG = "NodeController";
	protected NodeSite m_Site;
	protected NodeState m_State = new NodeState();
	public NodeConnection m_Connection;
	private int m_iSocketTimeOut = 10 * 1000;
	protected String MJ_BOUNDARY_PREFIX = "--";

	public String getMjSize() {
		return "qcif";
	}

	public NodeSite getSite() {
		return m_Site;
	}

	public void setSite(NodeSite site) {
		m_Site = site;
	}

	public NodeController(NodeSite nodeInfo) {
		m_Site = nodeInfo;
		m_Connection = new NodeConnection(m_iSocketTimeOut);

	}

	public NodeState getState() {
		return m_State;
	}

	public String connect() {
		String errorMsg;
		m_State.setLoading();
		errorMsg = connectCameraType();
		Log.d(TAG, "errorMsg CameraType = " + errorMsg);

		if (m_State.isOnline()) {
			errorMsg = connectMultimidia();
			Log.d(TAG, "errorMsg Multimidia = " + errorMsg);
		}
		return errorMsg;

	}

	public String connectCameraType() {
		String errorMsg = null;
		try {
			Hashtable<String, String> m_hashNodeInfo = m_Connection.openXmlUrl(m_Site.getNodeInfoApi());
			m_State.setOnline();
			m_State.setIPCamOrDvr(m_hashNodeInfo);
			m_State.setVideoNum(m_hashNodeInfo);
			m_State.setAudio(m_hashNodeInfo);
			m_State.setAlarm(m_hashNodeInfo);
			m_State.setSDCard(m_hashNodeInfo);
		} catch (Exception e) {
			Log.d(TAG, "errorMsg e = " + e);
			errorMsg = e.getMessage();
			// Check error message.
			setNodeModeByErrorMessage(m_State, errorMsg);
		}
		return errorMsg;
	}

	/*
	 * Reads the MAC address from "key=value" entries separated by "<br>".
	 */
	public String connectMac() {
		String macResult = null; // Error message
		String macString = null; // Mac address
		String macApi = m_Site.getMacApi();
		try {
			macString = m_Connection.getTextFromURL(macApi);
			Log.d(TAG, "macString = " + macString);
		} catch (Exception e) {
			if (e.getMessage() == "ExceptionConnectionBadAuth") {
				Log.d(TAG, "ConnectStatus = " + e);
				macResult = "MacAuthBad";
				return macResult;
			}
		}
		if (macString != null) {
			String[] macArray = macString.split("<br>");
			String mac = "";
			String[] macTag;
			for (int i = 0; i < macArray.length; i++) {
				macTag = macArray[i].split("=");
				if (macTag.length >= 2) {
					if (macTag[0].equalsIgnoreCase("LMAC_address")) {
						mac = macTag[1];
						break;
					}
				}
			}
			// Set MAC Address...
			m_Site.setMac(mac);
		}
		return macResult;
	}

	public String connectMultimidia() {
		String errorMsg = null;
		try {
			Hashtable<String, String> m_hashNodeInfo = m_Connection
					.openXmlUrl(m_Site.getMultimediaApi());
			/*
			 * The node reports "not Support" when it has no multimedia info
			 */
			String isNotSupport = m_hashNodeInfo.get("not Support");
			if (isNotSupport != null
					&& isNotSupport.equals("")) { // isNotSupport not null but equals "" 
				return null;
			}
			
			m_State.setMultimedia(m_hashNodeInfo);

			// Set cmd in Site
			m_Site.setVideoSize(m_hashNodeInfo);
		} catch (Exception e) {
			errorMsg = e.getMessage();
			// Check error message.
			setNodeModeByErrorMessage(m_State, errorMsg);
			e.printStackTrace();
		}
		return errorMsg;
	}

	
	/*
	 * Do the following things
	 * 1. check if video push is allowed
	 * 2. call the push set api
	 * 3. check if there is room to push this video
	 */
	
	public String connectPushVideo() {
		String errorMsg = null;
		try {
			/*
			 * If this site cannot push video, do nothing.
			 */
			if (!m_Site.canPush()) {
				return errorMsg;
			}

			String url = m_Site.getPushSetApi(m_Site.setPush());
			LogUtil.v("Push Set API: " + url);
			
			String result = null;
			result = m_Connection.getTextFromURL(url);
			LogUtil.v("Push Set Result: " + result);
			
			/*
			 * A result of "404" means push is not supported; otherwise the
			 * result is a JSON registration answer.
			 */
			if (result != null && !result.equalsIgnoreCase("404")) {
				JSONObject json;

				try {
					json = new JSONObject(result);
					if (!json.getBoolean("registered")) {
						String message = json.getString("message");
						if (message.equals("device full")) {
							m_Site.setPush(0);
							return message;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return e.getMessage();
				}
			}
		} catch (Exception e) {
			m_Site.setPush(-1);
			if (e.getMessage() == "ExceptionConnectionNotFound") {
				Log.d(TAG, "ConnectStatus = " + e);
				errorMsg = "PushNull";
			} else {
				errorMsg = e.getMessage();
			}
		}
		return errorMsg;	
	}
	
	public void setNVRaudioFirst() {
		try {
			m_Connection.openUrl(m_Site.setNVRaudioFirstAPI());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "NVRaudioFirst Exception e : " + e.getMessage());
		}
	}

	/**
	 * Handle ip cam error message. Set online/offline state and bad
	 * account/password.
	 * 
	 * @param state
	 * @param errorMessage
	 */
	protected void setNodeModeByErrorMessage(NodeState state, String errorMessage) {
		if (errorMessage == null) {
			return;
		}
		else if (errorMessage.equals(NodeConnection.EXCEPTION_CONNECTION_FAIL)) {
			state.setOffline();
		} else if (errorMessage.equals(NodeConnection.EXCEPTION_CONNECTION_BAD_AUTH)) {
			state.setBadAccount();
		} else if (errorMessage.equals(NodeConnection.EXCEPTION_CONNECTION_TIMEOUT)) {
			state.setOffline();
		} else {
			Log.e(TAG, "Unknown Exception: " + errorMessage);
		}
	}
}
