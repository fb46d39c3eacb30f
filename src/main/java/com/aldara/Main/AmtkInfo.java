package com.aldara.Main;

import com.aldara.NodeManager.NodeController;
import com.pelneRa.common.DeviceInfo;

/**
 * The aldara counterpart of com.talsavan.Main.HuntInfo: a device's connection details plus the
 * controller that ConnectModule sets once the node is online (null until then).
 */
public class AmtkInfo extends DeviceInfo{
	private NodeController m_Controller = null;

	public AmtkInfo(String sDevName, String sDevIP, String sDevPort, String sUsername, String sPassword)
	{
		super(sDevName, sDevIP, sDevPort, sUsername, sPassword);
	}

	public NodeController getController()
	{
		return m_Controller;
	}

	public void setController(NodeController controller)
	{
		m_Controller = controller;
	}
}
