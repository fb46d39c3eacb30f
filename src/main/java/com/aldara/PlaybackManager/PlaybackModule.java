/*
 * Lists and downloads recorded video from an IP camera in the shared device map.
 * getIPCamPlaybackDateList stores its session id in m_iSID. getIPCamPlaybackTimeList and
 * getIPCamPlaybackEvent take no id and read that field, so the date list must be fetched first for
 * the intended device. Each list call asks the device controller for motion and continuous entries
 * and merges them into one labelled list. A download call turns a "type-id" name into a URL and
 * hands it to a background thread, which streams the file to storage and reports progress through
 * the SDK callback.
 */
package com.aldara.PlaybackManager;

import android.os.Environment;

import com.aldara.Main.AmtkInfo;
import com.pelneRa.common.DeviceInfo;
import com.pelneRa.common.ErrorStateCode;
import com.pelneRa.common.StatusEnum;
import com.pelneRa.main.MobileSDKCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class PlaybackModule {
	private String TAG = "AMTK-Playback Module";
	private MobileSDKCallback changeCallback;
	/**
	 * The constructor stores the caller's map rather than a copy, so devices added elsewhere are
	 * visible here; keys are session ids.
	 */
	private HashMap<Integer, AmtkInfo> mapDevices;
	
	/**
	 * Session id of the last date-list request, starting at 0; the time-list and download paths
	 * use it.
	 */
	private int m_iSID = 0;
	
	public PlaybackModule(MobileSDKCallback mscb, HashMap<Integer, AmtkInfo> clientInfo) {
		changeCallback = mscb;
		mapDevices = clientInfo;
	}
	
	//------ IPCam Function ------
	public ArrayList<String> getIPCamPlaybackDateList(int sid) {
		// Stored before the controller check, so later calls target this sid even when this call
		// returns null.
		m_iSID = sid;
		ArrayList<String> sDateList_continus;
		ArrayList<String> sDateList_events;
		ArrayList<String> Result = new ArrayList<String>();
		
		// The sid must already be a key in mapDevices; only a missing controller is reported
		// through the callback, and the caller then gets null.
		if(mapDevices.get(m_iSID).getController() == null) {
			changeCallback.onMobileSDKStatusChange(ErrorStateCode.error_connect_not_initialized, 
					DeviceInfo.DeviceType.IPCam.getValue());	
			return null;
		}
		
		// The null date is all that separates this query from the time query, which passes the
		// chosen date.
		sDateList_events = mapDevices.get(m_iSID).getController()
				.getPlaybackList(null, StatusEnum.PlaybackType.MOTION);
		sDateList_continus = mapDevices.get(m_iSID).getController()
				.getPlaybackList(null, StatusEnum.PlaybackType.CONTINUS);
		
		// Layout example: motion ["A","B"] and continuous null give
		// ["Events:","A","B","Continus:","empty"]; callers split on the two header strings.
		Result.add("Events:");
		if(sDateList_events != null) {
			for(String sTemp : sDateList_events) {
				Result.add(sTemp);
			}
			sDateList_events.clear();
		}
		else
			Result.add("empty");
		
		Result.add("Continus:");
		if(sDateList_continus != null) {
			for(String sTemp : sDateList_continus) {
				Result.add(sTemp);
			}
			sDateList_continus.clear();
		}
		else
			Result.add("empty");
		
		return Result;
	}
	
	/**
	 * Same layout and null rules as the date list, for one date, on the device of the last
	 * date-list call.
	 */
	public ArrayList<String> getIPCamPlaybackTimeList(String sDate) {
		ArrayList<String> sTimeList_continus;
		ArrayList<String> sTimeList_events;
		ArrayList<String> Result = new ArrayList<String>();
		
		if(mapDevices.get(m_iSID).getController() == null) {
			changeCallback.onMobileSDKStatusChange(ErrorStateCode.error_connect_not_initialized,
					DeviceInfo.DeviceType.IPCam.getValue());	
			return null;
		}
		
		sTimeList_events = mapDevices.get(m_iSID).getController()
				.getPlaybackList(sDate, StatusEnum.PlaybackType.MOTION);
		sTimeList_continus = mapDevices.get(m_iSID).getController()
				.getPlaybackList(sDate, StatusEnum.PlaybackType.CONTINUS);
		
		Result.add("Events:");
		if(sTimeList_events != null) {
			for(String sTemp : sTimeList_events) {
				Result.add(sTemp);
			}
			sTimeList_events.clear();
		}
		else
			Result.add("empty");
		
		Result.add("Continus:");
		if(sTimeList_continus != null) {
			for(String sTemp : sTimeList_continus) {
				Result.add(sTemp);
			}
			sTimeList_continus.clear();
		}
		else
			Result.add("empty");

		return Result;
	}

	/**
	 * filepath must look like "<type>-<id>", e.g. "continus-0012" selects the continuous download
	 * API with "0012", and any other prefix selects the event API. A name without a dash makes
	 * separated[1] throw; the catch reports error_playback_occur_error and no thread starts. The
	 * whole filepath also becomes the saved file name.
	 */
	public void getIPCamPlaybackEvent(String savepath, String filepath) {
		String targetUrl = "";
		try {
			String[] separated = filepath.split("-"); 

			if(separated[0].equalsIgnoreCase("continus"))
				targetUrl = mapDevices.get(m_iSID).getController()
				.getCommands().getNodeContinuDownloadAPI(separated[1]);
			else
				targetUrl = mapDevices.get(m_iSID).getController()
				.getCommands().getNodeEventDownloadAPI(separated[1]);
		} 
		catch(Exception ex) {
			ex.printStackTrace();
			changeCallback.onMobileSDKStatusChange(ErrorStateCode.error_playback_occur_error, 
					DeviceInfo.DeviceType.IPCam.getValue());	
			return;
		}

		final String url = targetUrl;
		final String fileDir = savepath;
		final String fileName = filepath;

		// The download runs on its own thread, so this returns at once; success and failure arrive
		// only through the callback.
		download_file df = new download_file(fileDir, url, fileName);
		df.start();
	}
	
	private class download_file extends Thread {
		private String m_sSavePath = null;
		private String m_sURL = null;
		private String m_sFileName = null;
		
		public download_file(String sSavePath, String sURL, String sFileName) {
			m_sSavePath = sSavePath;
			m_sURL = sURL;
			m_sFileName = sFileName;
		}

		public void run() {
			InputStream input;
			FileOutputStream fos = null;
			
			// A null save path falls back to an "AMTK videos" folder under external storage, and a
			// null name falls back to SDKVideo.mp4.
			if(m_sSavePath == null) {
				// default AMTK folder
				m_sSavePath = Environment.getExternalStorageDirectory().getPath() + "/AMTK videos";
			}
			
			if(m_sFileName == null) {
				m_sFileName = "SDKVideo.mp4";
			}

			File dir = new File(m_sSavePath);
			// The mkdirs result is not checked; if the folder cannot be made, opening the output
			// stream throws and the catch below reports it.
			dir.mkdirs();

			changeCallback.onMobileSDKStatusLog("Save file location = " + m_sSavePath + "/" + m_sFileName);
			
			File mediaFile = new File(m_sSavePath, m_sFileName);
			// m_iSID is read when the thread runs, not when it was created. A null stream makes
			// read throw, which the catch handles.
			input = mapDevices.get(m_iSID).getController().getPlaybackFileInputStream(m_sURL);
			
			byte[] aBuffer = new byte[1024];
			int i = 0;
			try {
				fos = new FileOutputStream(mediaFile);
				changeCallback.onMobileSDKStatusLog("Start Downloading!");
				
				// Copies in 1024-byte chunks until read stops returning a positive count; -1 marks
				// end of stream.
				while( (i = input.read(aBuffer)) > 0) {
					fos.write(aBuffer, 0, i);
				}

				fos.close();
				changeCallback.onMobileSDKStatusLog("Downloads Complete!");
			} 
			catch (Exception e) {
				e.printStackTrace();
				try { if(fos != null) fos.close(); } catch (Exception ex) { ex.printStackTrace(); }
				// Deleting the partial file on failure means no truncated video is left behind.
				mediaFile.delete();
				changeCallback.onMobileSDKStatusChange(ErrorStateCode.error_playback_occur_error, 
						DeviceInfo.DeviceType.IPCam.getValue());
			}
			finally {
				// The input closes on both success and failure; the output stream is closed
				// separately in each branch.
				try { if(input != null) input.close(); } catch (Exception ex) { ex.printStackTrace(); }
			}
		}
	}
}
