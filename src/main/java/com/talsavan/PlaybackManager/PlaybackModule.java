/*
 * Routes playback requests for one device, looked up by id in the shared device map, to its
 * IP-camera or NVR controller. getIPCamPlaybackDateList must be called first because it records
 * m_iSID, which every other method uses to pick the device. Errors and logs go out through the
 * MobileSDKCallback, and images arrive on worker threads through the ImageCallback, so
 * setPlaybackCallback should run before any image or NVR stream request. NVR playback reconfigures
 * the HuntStreamManager singleton.
 */
package com.talsavan.PlaybackManager;

import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.talsavan.Main.HuntInfo;
import com.talsavan.NodeManager.IPCamController;
import com.talsavan.NodeManager.NVRController;
import com.talsavan.StreamManager.HuntStreamManager;
import com.pelneRa.common.DeviceInfo;
import com.pelneRa.common.ErrorStateCode;
import com.pelneRa.main.ImageCallback;
import com.pelneRa.main.MobileSDKCallback;
import com.obnonor.ffmpeg.FfmpegImageViewPlayer;
import com.talsavan.lib.player.SixMediaPlayerError;
import com.talsavan.lib.player.SixMediaPlayerListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class PlaybackModule {
	private static final String TAG = "Playback Model";
	private HashMap<Integer, HuntInfo> mapDevices;
	private int m_iSID;
	private PlaybackStateCallback m_PlaybackListCallback;
	private MobileSDKCallback m_ChangeCallback;
	private ImageCallback m_imageCallback;
	private HuntStreamManager m_StreamManager;
	
	public PlaybackModule(MobileSDKCallback pi_Callback,HashMap<Integer, HuntInfo> pmapDevices) {
		mapDevices = pmapDevices;
		m_ChangeCallback = pi_Callback;
		
	}

	
	public void setPlaybackCallback(PlaybackStateCallback pi_PlaybackCallback,ImageCallback pi_ImageCallback){
		m_PlaybackListCallback = pi_PlaybackCallback;
		m_imageCallback = pi_ImageCallback;
	}
	
	/**
	 * Selects the device for all later calls, then asks for its date list by passing null. A
	 * device whose state is not an IP camera gets error_wrong_deivce_type_API reported and null
	 * returned.
	 */
	public ArrayList<String> getIPCamPlaybackDateList(int pi_iSID){
		m_iSID = pi_iSID;
		IPCamController ipcamController = (IPCamController)mapDevices.get(pi_iSID).getController();
		if(ipcamController.getState().isIPCam){
			return ipcamController.getPlayBack(null);
		}
		else{
			m_ChangeCallback.onMobileSDKStatusChange(ErrorStateCode.error_wrong_deivce_type_API, mapDevices.get(pi_iSID).getDeviceType().getValue());
			return null;
		}
	}
	
	/**
	 * Uses the device chosen by getIPCamPlaybackDateList and passes the date through to get the
	 * times for that day.
	 */
	public ArrayList<String> getIPCamPlaybackTimeList(String pi_sDate){
		IPCamController ipcamController = (IPCamController)mapDevices.get(m_iSID).getController();
		if(ipcamController.getState().isIPCam){
			return ipcamController.getPlayBack(pi_sDate);
		}
		else{
			m_ChangeCallback.onMobileSDKStatusChange(ErrorStateCode.error_wrong_deivce_type_API, mapDevices.get(m_iSID).getDeviceType().getValue());
			return null;
		}
	}
	
	//==========NVR Playback
	public ArrayList<String> getNVREventsList(){
		NVRController nvrController = (NVRController)mapDevices.get(m_iSID).getController();
		// IP cameras are rejected with the same wrong-type error; any other device's events are
		// formatted by generateList.
		if(nvrController.getState().isIPCam){
			m_ChangeCallback.onMobileSDKStatusChange(ErrorStateCode.error_wrong_deivce_type_API, mapDevices.get(m_iSID).getDeviceType().getValue());
			return null;
		}
		return generateList(nvrController.getPlayBack());
	}
	
	/**
	 * Builds one semicolon-terminated string per event, in list order. For example, channel 2,
	 * length 30, time 1000 and motion give "channel=2;eventTime=30;time=1000;type=Motion;".
	 * eventTime is 0 for records parsed without the Event_N1_CGI layout.
	 */
	private ArrayList<String> generateList(ArrayList<NVREventLog> ali_Event){
		ArrayList<String> arrList = new ArrayList<String>(ali_Event.size());
		String sEvent;
		for(int i=0;i<ali_Event.size();i++){
			sEvent = "";
			sEvent+="channel="+ali_Event.get(i).getChannel()+";";
			sEvent+="eventTime="+ali_Event.get(i).getEventTimeLength().toString()+";";
			sEvent+="time="+ali_Event.get(i).getTimeInSeconds().toString()+";";
			sEvent+="type="+ali_Event.get(i).getTypeString()+";";
			arrList.add(sEvent);
		}
		return arrList;
	}
	
	//===========IPCAM or NVR Playback
	public void getIPCamPlaybackFile(String pi_sSavePath,String pi_sUrl){
		String sTempFilePath = "";
		String sFileName = "";
		try{
			// Joins the second and third path segments, so "/ab/cd.avi" splits into "", "ab" and
			// "cd.avi" and gives "ab_cd.avi". A URL with fewer segments throws, and that is
			// reported as error_playback_occur_error.
			String [] sNameArr =pi_sUrl.split("/");
			sFileName = sNameArr[1]+"_"+sNameArr[2];
		}catch(Exception ex){
			ex.printStackTrace();
			m_ChangeCallback.onMobileSDKStatusChange(ErrorStateCode.error_playback_occur_error, DeviceInfo.DeviceType.IPCam.getValue());
			return;
		}
		
		// Returns at once; the download runs on its own thread and reports progress through the
		// status log.
		sTempFilePath = mapDevices.get(m_iSID).getController().getSite().getPushVideoApi(pi_sUrl);
		download_file test = new download_file(pi_sSavePath,sTempFilePath,sFileName);
		test.start();
	}
	
	public void getIPCamPlaybackImage(String pi_sImageSrc,int pi_iInterval){
		final IPCamController IPCamController = (IPCamController)mapDevices.get(m_iSID).getController();
		final String url = pi_sImageSrc;
		// -1 means a single image, fetched once on a new thread and delivered with index 0. Any
		// other value starts a thread that walks the clip's motion snapshots.
		if(pi_iInterval == -1){
			new Thread(new Runnable(){
				@Override
				public void run() {	
					m_imageCallback.onImageReturn(0, IPCamController.getPlayBackImage(url, -1));
				}
			}).start();
		}else
			new PlayScheduleSnapshotThread(pi_sImageSrc,pi_iInterval).start();
	}
	
	public void getNVRPlayback(Date date,int channel){
		NVRController nvrController = (NVRController)mapDevices.get(m_iSID).getController();
		Log.d("Playback module","Playback Date = " + date + ", channel = " + channel);
		if(nvrController.getState().isIPCam){
			m_ChangeCallback.onMobileSDKStatusChange(ErrorStateCode.error_wrong_deivce_type_API, mapDevices.get(m_iSID).getDeviceType().getValue());
		}
		else{
			// The shared stream manager is stopped before being reconfigured. The caller's channel
			// is 1-based and setNode takes it 0-based, so channel 1 becomes 0.
			m_StreamManager = HuntStreamManager.getInstance();
			m_StreamManager.stop();
			m_StreamManager.setNode(mapDevices.get(m_iSID).getController(), channel-1);
			
			m_StreamManager.setPlayback(getDvrPlaybackTimeString(date.getTime()));
			m_StreamManager.setListener(m_imageCallback);
			m_StreamManager.startThread();
			return;
		}
	}
	
	private class PlayScheduleSnapshotThread extends Thread{
		private String m_sDate;
		private int m_iImageSn = 0;
		private String m_sPath;
		private int m_iDuation;
		private IPCamController IPCamController;
		private ArrayList<String> m_arrScheduleSnapshot;
		
		public PlayScheduleSnapshotThread(String pi_sImageSrc,int pi_iDuation){
			// The 8-character date is taken right after "avi/".
			m_sPath = pi_sImageSrc.substring(pi_sImageSrc.lastIndexOf('/')+1,pi_sImageSrc.length());
			m_sDate = pi_sImageSrc.substring(pi_sImageSrc.indexOf("avi/") +4,pi_sImageSrc.indexOf("avi/") +12);
			Log.d(TAG,"url = " + pi_sImageSrc + ", Path = " + m_sPath + ", Date = " + m_sDate);
			m_iDuation = pi_iDuation;
			IPCamController = (IPCamController)mapDevices.get(m_iSID).getController();
		}
		
		/**
		 * Fetches the snapshot list once, then fetches and delivers each image on this thread in
		 * list order, each with index 0 and the requested duration.
		 */
		public void run() {
				m_arrScheduleSnapshot = IPCamController.getPlayBackMotionImage(m_sDate, m_sPath);
				while(m_iImageSn < m_arrScheduleSnapshot.size()){
					Log.d(TAG,"Sn = " + m_iImageSn);
					m_imageCallback.onImageReturn(0, IPCamController.getPlayBackImage(m_arrScheduleSnapshot.get(m_iImageSn), m_iDuation));
					m_iImageSn++;
				}
			super.run();
		}
	}
	
	private String getDvrPlaybackTimeString(long timsInMillis){
		// Formats in UTC as yyMMddHHmmss, then rewrites only the two month digits.
		SimpleDateFormat df1 = new SimpleDateFormat("yyMMddHHmmss");
		df1.setTimeZone(TimeZone.getTimeZone("UTC"));
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timsInMillis);
		String sDateTime = df1.format(calendar.getTime());
		// the month is sent zero-based; only the month digits are replaced
		int iMonth = Integer.valueOf(sDateTime.substring(2,4)).intValue() - 1;
		String sMonth = String.valueOf(iMonth);
		// March's "03" becomes 2 and is padded back to "02"; December's "12" becomes "11" and
		// needs no padding.
		if(iMonth<10){
			sMonth = String.valueOf(0)+sMonth;
			sDateTime = sDateTime.substring(0,2) + sMonth + sDateTime.substring(4);
		}else
			sDateTime = sDateTime.substring(0,2) + sMonth + sDateTime.substring(4);
		
		return sDateTime;
	}
	
	private class download_file extends Thread{
		private String m_sSavePath;
		private String m_sURL;
		private String m_sFileName;
		
		public download_file(String pi_sSavePath,String pi_sURL,String pi_sFileName){
			m_sSavePath = pi_sSavePath;
			m_sURL = pi_sURL;
			m_sFileName = pi_sFileName;
		}
		
		public void run() {
			int count;
			// A null save path falls back to a folder under external storage, and a null name
			// falls back to SDKVideo.avi. mkdirs creates any missing folders.
			if(m_sSavePath == null){
				m_sSavePath = Environment.getExternalStorageDirectory().getPath()+"/Hunt videos";
			}
			if(m_sFileName == null){
				m_sFileName = "SDKVideo.avi";
			}
			
			File file = new File(m_sSavePath);
			file.mkdirs();
			
			m_ChangeCallback.onMobileSDKStatusLog("Save file location = "+m_sSavePath+"/"+m_sFileName);
			File file2 = new File(m_sSavePath,m_sFileName);
			
			InputStream instream = ((IPCamController)mapDevices.get(m_iSID).getController()).getPlaybackFileInputStream(m_sURL);
        
            
            byte data[] = new byte[1024];
            FileOutputStream output = null;
            try {
            	output = new FileOutputStream(file2);
            	m_ChangeCallback.onMobileSDKStatusLog("Start Downloading!");
				// Copies in 1 KB chunks until read returns -1 or 0.
				while ((count = instream.read(data)) > 0 ) {
				    output.write(data, 0, count);
				}
				output.close();
				m_ChangeCallback.onMobileSDKStatusLog("Downloads Complete!");
			} catch (Exception e) {
				e.printStackTrace();
				try { if(output != null) output.close(); } catch (Exception ex) { ex.printStackTrace(); }
				file2.delete();
				m_ChangeCallback.onMobileSDKStatusChange(ErrorStateCode.error_playback_occur_error, DeviceInfo.DeviceType.IPCam.getValue());
			} finally {
				try { if(output != null) output.close(); } catch (Exception ex) { ex.printStackTrace(); }
				try { if(instream != null) instream.close(); } catch (Exception ex) { ex.printStackTrace(); }
			}
		}
	}
	
	private FfmpegImageViewPlayer mPlayer;
	
	public void startPlayBackFile(ImageView pi_view,String pi_sSource){
		// The player is created once and reused; later calls only change its view and source.
		if(mPlayer==null){
			mPlayer = new FfmpegImageViewPlayer(true);
			mPlayer.addListener(new SixMediaPlayerListener() {
				 boolean prepared = false;
				@Override
				public void onPlayerDestroy() {
					
				}
				
				@Override
				public void onPlayerComplete() {
				
				}
				@Override
				public void onProgress(int position, int duration,
						int bufferedPosition) {
					
				}
	
				@Override
				public void onVolume(int volume, int maxVolume) {
				
				}
	
				@Override
				public void onError(SixMediaPlayerError id, String msg) {
				
				}
				@Override
				public void onPlayerUpdate() {
					
				}
				
				});
			}
			
			mPlayer.setView(pi_view);
			if(mPlayer!=null){
				Log.e("Playback testttttttttttttt","path = " + pi_sSource);
				mPlayer.setUri(pi_sSource);
			}
	}
	
	public void stopPlayBackFile(){
		if(mPlayer!=null)
			mPlayer.stop();
	}
	/**
	 * @return the duration
	 */
	public int getDuration() {
		// Returns 0 until startPlayBackFile has created a player.
		if(mPlayer!=null)
			return mPlayer.getDuration();
		return 0;
	}


	public int getStatus() {
		return -1;
	}
}
