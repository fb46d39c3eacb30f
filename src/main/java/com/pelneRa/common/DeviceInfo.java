/*
 * Holds the connection details for one device: a display name, IP, port and login account, plus
 * optional P2P credentials and a UID, all kept as Strings. The three constructors fill
 * progressively more fields. Any field a constructor does not take stays null, so getP2PAccount,
 * getP2PPassword and getUID can return null. No constructor sets the device type, so it must be
 * assigned through setDeviceType before getDeviceType returns anything but null.
 */
package com.pelneRa.common;

public class DeviceInfo {
	private String m_sName;
	private String m_sIp;
	private String m_sPort;
	private String m_sAccount;
	private String m_sPassword;
	/**
	 * Set only by the eight-argument constructor; the six-argument one sets the UID but leaves
	 * both P2P fields null.
	 */
	private String m_sP2PAccount = null;
	private String m_sP2PPassword = null;
	private String m_sUID = null;
	/**
	 * Unassigned until setDeviceType is called.
	 */
	private DeviceType m_DeviceType;
	public DeviceInfo(String Name, String IP, String Port, String Account, String Password)
	{
		m_sName = Name;
		m_sIp = IP;
		m_sPort = Port;
		m_sAccount = Account;
		m_sPassword = Password;
	}
	
	public DeviceInfo(String Name, String IP, String Port, String Account, String Password,String UID)
	{
		m_sName = Name;
		m_sIp = IP;
		m_sPort = Port;
		m_sAccount = Account;
		m_sPassword = Password;
		m_sUID = UID;
	}
	
	public DeviceInfo(String Name, String IP, String Port, String Account, String Password, String P2PAccount, String P2PPassword, String UID)
	{
		m_sName = Name;
		m_sIp = IP;
		m_sPort = Port;
		m_sAccount = Account;
		m_sPassword = Password;
		m_sP2PAccount = P2PAccount;
		m_sP2PPassword = P2PPassword;
		m_sUID = UID;
	}
	
	public String getName() {
		return m_sName;
	}

	
	public String getIP() {
		return m_sIp;
	}

	
	public String getPort() {
		return m_sPort;
	}

	
	public String getAccount() {
		return m_sAccount;
	}

	
	public String getPassword() {
		return m_sPassword;
	}
	
	
	public String getP2PAccount() {
		return m_sP2PAccount;
	}
	
	
	public String getP2PPassword() {
		return m_sP2PPassword;
	}
	
	public String getUID() {
		return m_sUID;
	}
	
	
	public DeviceType getDeviceType() {
		return m_DeviceType;
	}
	
	public void setDeviceType(DeviceType deviceType) {
		m_DeviceType = deviceType;
	}
	
	public enum DeviceType {
		IPCam(1),
		VideoServer(2),
		NVR(3);
		/**
		 * Integer code exposed by getValue, for example NVR gives 3.
		 */
		private final int value;

	    private DeviceType(int value) {
	        this.value = value;
	    }

	    public int getValue() {
	        return value;
	    }
	}
}
