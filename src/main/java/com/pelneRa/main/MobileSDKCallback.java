/*
 * Status channel from the back ends: a numeric state and value pair, plus free-text log lines.
 */
package com.pelneRa.main;

public interface MobileSDKCallback {
	public void onMobileSDKStatusChange(int MsgState,int MsgValue);
	public void onMobileSDKStatusLog(String LogData);
}
