/*
 * Fetches an NVR's event log through the shared NodeConnection. getPlayBack first sets the static
 * Event_N1_CGI flag to false, so NodeConnection reads 6-byte records instead of 10-byte ones. Any
 * failure returns null.
 */
package com.talsavan.NodeManager;

import com.talsavan.PlaybackManager.NVREventLog;

import java.util.ArrayList;

public class NVRController extends NodeController {

	public static Boolean Event_N1_CGI = true;

	public NodeState mState;

	public NVRController(NodeSite site, NodeState state) {
		super(site);
		mState = state;
	}

	@Override
	public NodeState getState() {
		return mState;
	}

	@Override
	public String connect() {
		return super.connect();
	}

	public ArrayList<NVREventLog> getPlayBack() {
		try {
			Event_N1_CGI = false;
			return m_Connection.getDvrLogFromURL(m_Site.getEventApi());

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
