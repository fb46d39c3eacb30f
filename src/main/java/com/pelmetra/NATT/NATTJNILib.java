/*
 * Java side of the native NATT library. Loading the class loads the library. Public fields carry
 * settings in and results out for the native methods, as the C struct comment marks. The constants
 * name connection-state, connection-type and line-drop codes. InfoCB and LineDropCB are private
 * and only print their arguments to standard output.
 */
package com.pelmetra.NATT;

public class NATTJNILib {
	
    static {
        // Runs once, when the class is initialized; if the library cannot be found,
        // UnsatisfiedLinkError is thrown there.
        System.loadLibrary("NATT");
    }
    
	/** Connection state define **/
	public final int NATT_CONNECTION_OK_P2P_CONNECT = 0x30;
	public final int NATT_CONNECTION_OK_RELAY_CONNECT = 0x32;
	public final int NATT_TARGET_NOT_EXIST = 0x0F;
	public final int NATT_CAPTCHA_ERROR = 0x11;
	public final int NATT_TARGET_ALREADY_REGISTERED = 0x33;
	/**************/
	
	/** NATT_Init nConnectType **/
	public final int TRY_RELAY_CONNECTION = 1;
	public final int TRY_P2P_CONNECTION = 2;
	/**
	 * Numerically 3 equals 1 | 2, the relay and P2P values combined.
	 */
	public final int TRY_BOTH_CONNECTION = 3;
	/**************/
	
	/** Line drop event **/
	public final int LINE_DROP_EVENT_NORMAL = 0;
	public final int LINE_DROP_EVENT_TIMEOUT = 1;
	public final int LINE_DROP_EVENT_OUTOFQUOTA = 2;
	public final int LINE_DROP_EVENT_USINGBUDDYQUOTA = 3;
	/**************/
	
	/** C struct **/
	/** NATT Init variable **/
	public String szAccount;
	public String szPassword;
	public String szDefaultServerAddr;
	public int nTargetPort;
	public int bDebugSwitch;	//NATT debug switch
	/**
	 * Set to one of the TRY_* values above.
	 */
	public int nConnectType;	//To switch connection type,reference to TRY_XXX_CONNECTION 
	public int nLastConenctedType;
	public int nConnedtedPort;
	public int nIsSettingMode;
	public int errNo;
	public String errString;
	/*************/
	
	public String szTargetHostName;
	/*************/
	public int nTimeOut;
	/*************/
	public String szPhoneTokenID;
	/*************/
	public String szCAPTCHAKey;
	public String szCAPTCHAInput;
	/*************/
	public String chMACAddress;

    public native int Init();
    public native int Deinit();
    
    public native int HostNameConnect();
    public native int CloseNATSocketForHostName();
    public native int CloseAllNATSocket();
    public native int GetVirtualServerPortForHostName();
    
    private void InfoCB(String sRecord, String sHostName, long totalSend, long totalRecv, long maxRecv, int nEvent)
	{
		// Prints every argument on one line, under the short labels shown.
		System.out.println("NATTJNILib InfoCB in, QOA:"+sRecord + ", HN:" + sHostName + ", RT:"+ totalSend + ", RQ:"+  totalRecv +", MRQ:"+  maxRecv+", EV:" + nEvent );
	}
	
	private void LineDropCB(String sHostName)
	{
		System.out.println("NATTJNILib LineDropCB in, HostName:" +sHostName);
	}
}
