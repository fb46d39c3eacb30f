/*
 * Pairs the connection details inherited from DeviceInfo with up to two node controllers, an IP
 * camera one and an NVR one, and lets callers fetch whichever is set.
 */
package com.talsavan.Main;

import com.talsavan.NodeManager.IPCamController;
import com.talsavan.NodeManager.NVRController;
import com.talsavan.NodeManager.NodeController;
import com.pelneRa.common.DeviceInfo;

public class HuntInfo extends DeviceInfo{
	public IPCamController m_IPCamController = null;
	public NVRController m_NvrController = null;
	
	public HuntInfo(String sDevName, String sDevIP, String sDevPort, String sUsername, String sPassword)
	{
		super(sDevName, sDevIP, sDevPort, sUsername, sPassword);
	}
	
	public HuntInfo(	String sDevName,
				        String sDevIP,
				        String sDevPort,
				        String sUsername,
				        String sPassword,
				        String sP2PAccount,
				        String sP2PPassword,
				        String sUID)
	{
		super(sDevName, sDevIP, sDevPort, sUsername, sPassword, sP2PAccount, sP2PPassword, sUID);
	}

	/**
	 * Prefers the IP camera controller when both are set, and returns null when neither has been
	 * assigned, so callers must check the result.
	 */
	public NodeController getController()
	{
		if (m_IPCamController != null)
			return m_IPCamController;
		else if (m_NvrController != null)
			return m_NvrController;
		else
			return null;
	}
}
