// Stand-in for the TUTK IOTC P2PTunnel SDK (proprietary native library, no served artifact): a
// session object of the loopback tunnel in P2PTunnelAPIs.
package com.tutk.IOTC;

/**
 * Stand-in for the TUTK P2PTunnel SDK's session info (the proprietary SDK is not served): what
 * {@link P2PTunnelAPIs} reports to its callback when a session to a device is set up.
 */
public class sP2PTunnelSessionInfo {
	private final int mSID;
	private final String mUID;

	public sP2PTunnelSessionInfo(int sid, String uid) {
		mSID = sid;
		mUID = uid;
	}

	public int getSID() {
		return mSID;
	}

	public String getUID() {
		return mUID;
	}
}
