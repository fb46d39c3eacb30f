/*
 * Queries an IP camera's playback data over the shared NodeConnection: log entry lists split on
 * "<br>", single log images scaled to fit IMAGE_CONSTRAINT_LOG, and raw recording streams. Every
 * method catches any exception, prints it and returns null, so callers must check for null rather
 * than read error messages.
 */
package com.talsavan.NodeManager;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.util.ArrayList;

public class IPCamController extends NodeController {

	/**
	 * Pixel bound for log images: a 640x480 image is halved twice, to sample size 4, and decodes
	 * at 160x120.
	 */
	private static final int IMAGE_CONSTRAINT_LOG = 200;

	public NodeState mState;

	public IPCamController(NodeSite site, NodeState state) {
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

	/**
	 * Get Playback Log
	 * 
	 * @return ArrayList
	 */
	public ArrayList<String> getPlayBack(String time) {
		ArrayList<String> LogArray = new ArrayList<String>();
		String result = "";
		try {
			result = m_Connection.getTextFromURL(m_Site.getPlayBackApi(time));
			String resultTemp = result.toLowerCase();
			// An empty body, or one that starts with "no sd card" in any letter case, gives null
			// rather than an empty list.
			if (result.equals(""))
				return null;
			else if (resultTemp.startsWith("no sd card"))
				return null;
			else {
				String[] emails = result.split("<br>");
				for (int i = 0; i < emails.length; i++) {
					LogArray.add(emails[i]);
				}
				return LogArray;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public android.graphics.Bitmap getPlayBackImage(String time, long sleepValue) {
		Bitmap result = null;
		try {
			// A value of -1 skips the pause before the image request.
			if(sleepValue!=-1) {
				Thread.sleep(sleepValue);				
			}
			result = m_Connection.openImageUrlWithConstraint(m_Site.getPlayBackImageApi(time), IMAGE_CONSTRAINT_LOG);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

	public ArrayList<String> getPlayBackMotionImage(String time, String mjSize) {
		ArrayList<String> LogArray = new ArrayList<String>();
		String result = "";
		try {
			result = m_Connection.getTextFromURL(m_Site.getPlayBackMotionImageApi(time, mjSize));
			// This exact reply text yields null; any other body is split into entries.
			if (result
					.equals("Format Error,Ex:List=20071212_221012m<br>"))
				return null;
			else {
				String[] emails = result.split("<br>");
				for (int i = 0; i < emails.length; i++) {
					LogArray.add(emails[i]);
				}
				return LogArray;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public InputStream getPlaybackFileInputStream(String videoName) {
		try {
			return m_Connection.getInputStreamFromUrl(videoName);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
