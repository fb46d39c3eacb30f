/*
 * Callback contract that reports a tunnel session's status by session id, and its session info.
 */
package com.pelneRa.main.P2ptunnel;

import com.tutk.IOTC.sP2PTunnelSessionInfo;

public abstract interface ITunnelStatus
{
	public abstract void onTunnelStatus(int sid, int status);
	
	public abstract void onTunnelSessionInfo(sP2PTunnelSessionInfo tunnelinfo);
}
