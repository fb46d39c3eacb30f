package com.pelneRa.main.P2ptunnel;

import android.util.Log;

import com.talsavan.NodeManager.NodeSite;
import com.tutk.IOTC.P2PTunnelAPIs;
import com.tutk.IOTC.sP2PTunnelSessionInfo;

public class P2pTunnelAgent implements P2PTunnelAPIs.IP2PTunnelCallback
{
	private P2PTunnelAPIs m_commApis = null;
	public static P2pTunnelAgent tunnelAgent;
	private int m_nInit = -1;
	private int mMode = -1;
	private String bufSize = "512000";
	private static final String TAG = "P2pTunnelAgent";
	private byte baAuthData[];
	private int pnErrFromDeviceCB[];
	public static final int TUNNEL_AGENT_STATUS_DISCONNECT = -1;
	public static final int TUNNEL_AGENT_ER_CAN_NOT_FIND = -19;
	String username;
	String password;
	
	/**
	 * One instance serves every connect; each call's credentials replace the earlier ones, and
	 * initTunnel makes the auth data from them.
	 */
	public static P2pTunnelAgent getInstance(String username, String password)
	{
		if (tunnelAgent == null)
		{
			tunnelAgent = new P2pTunnelAgent(username, password);
		}
		else
		{
			tunnelAgent.username = username;
			tunnelAgent.password = password;
		}
		return tunnelAgent;
	}
	
	public P2pTunnelAgent(String username, String password)
	{
		this.username = username;
		this.password = password;
	}
	
	public void initTunnel()
	{
		// Creates a new API object on every call; initialization runs only while m_nInit is
		// negative, the padding and auth data on every call.
		m_commApis = new P2PTunnelAPIs(this);
		Log.d(TAG, "Version = " + P2PTunnelAPIs.P2PTunnel_Version());
		/* initial P2Tunnel Agent */
		if (m_nInit < 0) {
			m_nInit = m_commApis.P2PTunnelAgentInitialize(4);
			Log.d(TAG, " P2PTunnel m_nInit=" + m_nInit);
		}

		// pad credentials with NUL characters up to 64 chars each
		if (username.length() < 64) {
			do username = username + "\0";
			while (username.length() < 64);
		}
		Log.d(TAG, username);
		if (password.length() < 64) {
			do password = password + "\0";
			while (password.length() < 64);
		}
		// Auth data is username then password, 128 bytes for ASCII input.
		baAuthData = (new StringBuilder(String.valueOf(username))).append(
				password).toString().getBytes();
		pnErrFromDeviceCB = new int[1];
	}
	
	/**
	 * Requires initTunnel first. Returns the session id, or the negative connect result with the
	 * node unchanged.
	 */
	public synchronized int tunnelConntect(NodeSite node)
	{
		String uid = node.getUid();
		if (uid.length() < 20) {
			Log.d(TAG, "Length of UID <20");
		}
		int nSid = -1, nIdx=-1, localport = 10000;

		Log.d(TAG, uid);
		int nRet = m_commApis.P2PTunnelAgent_Connect(uid, baAuthData,
				baAuthData.length, pnErrFromDeviceCB);

		Log.d(TAG, "New P2PTunnelAgent_Connect(.)=" + nRet);
		Log.d(TAG, "New P2PTunnelAgent_Connect(.) Error Message = "
				+ pnErrFromDeviceCB[0]);

		if (nRet >= 0) {
			nSid = nRet;
			
			// try successive local ports until a mapping succeeds
			while (true) {
				int nBufSize = Integer.parseInt(bufSize.toString());
				int ret = 0;
				ret = m_commApis.P2PTunnel_SetBufSize(nSid, nBufSize);
				Log.d(TAG, "P2PTunnel_SetBufSize SID[" + nSid + "], result=>"
						+ ret);

				// The increment comes first, so the first port tried is 10001.
				localport++;
				// mapping local port 'localport' to remote port '83'
				nIdx = m_commApis.P2PTunnelAgent_PortMapping(
						nSid, localport, 83);
				Log.d(TAG, "P2PTunnelAgent_PortMapping(" + localport + ", 80)="
						+ nIdx);

				Log.d(TAG, "vist: http://127.0.0.1:" + localport);
				// The loop ends when a mapping returns a non-negative index or no local port is left.
				if (nIdx < 0) {
					if (localport >= 65535) {
						m_commApis.P2PTunnelAgent_Disconnect(nSid);
						return nIdx;
					}
					continue;
				} else {
					break;
				}

			}
		}
		else
		{
			return nRet;
		}
		node.setPort(String.valueOf(localport));
		node.setSID(nSid);
		node.setMapIndex(nIdx);
		
		return nSid;
	}
	
	public synchronized void tunnelDisconnect(NodeSite node)
	{
		int GId = node.getMapIndex();
        int GSid = node.getSID();
        if (m_commApis != null) {
            // A negative index means no mapping was recorded; disconnect still runs.
            if (GId >= 0) {
                m_commApis.P2PTunnelAgent_StopPortMapping(GId);
            }
            Log.d(TAG, "Disconnect\ufffdGSid[" + GSid + "].state = "
                    + m_commApis.P2PTunnelAgent_Disconnect(GSid));
        } else {
            Log.d(TAG, "Tunnel agent is not initialize.");
        }

	}

	@Override
	public void onTunnelStatusChanged(int sID, int tunnelStatus) 
	{
	}

	@Override
	public void onTunnelSessionInfoChanged(sP2PTunnelSessionInfo tunnelinfo) 
	{
	}

}
