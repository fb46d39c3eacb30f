/*
 * Builds the HTTP and RTSP request URLs used to talk to one networked video device, and holds that
 * device's connection details and per-device state: channel names, push-notification state, which
 * stream is the higher-resolution one, RTSP path, session id and map index. Most builders start
 * from getHttpPath(), which puts the stored account and password into the URL authority when they
 * exist. They then append a CGI name and query parameters taken from the constants declared below.
 * Some builders read state that must be set first: setRtspPath before getRtspApi, setVideoSize
 * before getSnapshotFunctionApi, and setStreamHigher before getStream returns a measured choice.
 * The channel-select and playback builders encode the chosen channel as a 0/1 enable mask, and
 * several of them log their URL with the credentials removed.
 */
package com.talsavan.NodeManager;

import android.net.Uri;
import android.util.Log;
import android.widget.TextView;

import com.talsavan.lib.utils.LogUtil;
import com.talsavan.lib.utils.UidUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;

/**
 * Instances are plain mutable holders with no synchronization. Every constructor except the no-arg
 * one removes all space characters from ip, port, account and password, but not from name.
 */
public class NodeSite {
	private static final String TAG = "NodeSite";
	/*API*/
	private static final String HTTP_PROTOCAL = "http://";
	private static final String RTSP_PROTOCAL = "rtsp://";
	/**
	 * Query key "Size", whose value is one of the size constants below or m_sVideoSize; used by
	 * the snapshot and motion-JPEG builders.
	 */
	private static final String VIDEO_STREAM_API_SIZE = "Size";
	/**
	 * Key that setVideoSize looks up in the settings table it is given.
	 */
	private static final String VIDEO_STREAM_SIZE = "Video_Size";
	/**
	 * Key that setStreamHigher looks up; its value may be a name such as "vga" or a literal
	 * "WIDTHxHEIGHT", which resolutionCorrect normalises.
	 */
	private static final String VIDEO_STREAM_RESOLUTION = "Resolution";
	public static final String VIDEO_STREAM_API_SIZE_D1 = "d1";
	public static final String VIDEO_STREAM_API_SIZE_VGA = "vga";
	public static final String VIDEO_STREAM_API_SIZE_CIF = "cif";
	public static final String VIDEO_STREAM_API_SIZE_QCIF = "qcif"; 
	/**
	 * Size used by getSnapshotApi() and by the motion-JPEG overloads that take no size argument.
	 */
	private static final String DEFAULT_IMAGE_SIZE = VIDEO_STREAM_API_SIZE_CIF;
	private static final String VIDEO_STREAM_API_CODEC = "Codec";
	public static final String VIDEO_STREAM_API_CODEC_MOTION_JPEG = "jpeg";
	public static final String ERROR_RATE_MEG = "Limited";
	
    
	private static final String PTZ_COMMAND_UP = "Up";
	private static final String PTZ_COMMAND_DOWN = "Down";
	private static final String PTZ_COMMAND_LEFT = "Left";
	private static final String PTZ_COMMAND_RIGHT = "Right";
	private static final String PTZ_COMMAND_ROOMIN = "ZoomIn";
	private static final String PTZ_COMMAND_ROOMOUT = "ZoomOut";
	private static final String PTZ_COMMAND_HOME = "Home"; 
	/**
	 * Each code is the index of its word in PTZ_COMMAND_ARRAY, so codes and array order must stay
	 * aligned. A code outside 0..6 throws ArrayIndexOutOfBoundsException in every PTZ command
	 * builder.
	 */
	public static final int PTZ_COMMAND_UP_CODE = 0;
	public static final int PTZ_COMMAND_DOWN_CODE = 1;
	public static final int PTZ_COMMAND_LEFT_CODE = 2;
	public static final int PTZ_COMMAND_RIGHT_CODE = 3;
	public static final int PTZ_COMMAND_ZOOM_IN_CODE = 4;
	public static final int PTZ_COMMAND_ZOOM_OUT_CODE = 5;
	public static final int PTZ_COMMAND_HOME_CODE = 6;
	/**
	 * Order matters: position n holds the word for code n, for example index 4 is "ZoomIn".
	 */
	private static final String[] PTZ_COMMAND_ARRAY = new String[]{ PTZ_COMMAND_UP, PTZ_COMMAND_DOWN, PTZ_COMMAND_LEFT,
	                                              		 PTZ_COMMAND_RIGHT, PTZ_COMMAND_ROOMIN, PTZ_COMMAND_ROOMOUT, PTZ_COMMAND_HOME };

	
	/**
	 * Settings key read by setRtspPath; when it is absent, the stored RTSP port is left unchanged.
	 */
	private static final String SETTING_RTSP_PORT = "Rtsp_Port";
	/**
	 * setRtspPath indexes this array, so only index 0 (Path_Live1) or 1 (Path_Live2) is accepted;
	 * any other index throws.
	 */
	private static final String[] SETTING_RTSP_PATH = new String[]{ "Path_Live1", "Path_Live2" };
	public static final String GET_PLAY_BACK_API_ERROR = "no sd card"; 
	private static final String SNAPSHOT_API = "GetImage.cgi";
	private static final String SNAPSHOT_API_CHANNEL = "CH";
	private static final String STREAM_API = "GetStream.cgi";
	private static final String STREAM_AUDIO_API = "GetAudio.cgi";
	private static final String STREAM_API_I_VIDEO = "Video";
	private static final String STREAM_API_I_VIDEO_NVR = "CH_ENABLE";
	private static final String STREAM_API_I_AUDIO = "Audio";
	private static final String MOTION_JPEG_API = "GetData.cgi";
	private static final String CAM_INFO_API = "GetCameraType.cgi";
	private static final String CAM_NETWORK_API = "GetNetwork.cgi";
	private static final String CAM_MODE_API = "GetCameraMode.cgi";
	/**
	 * Ends with "?push=", so getPushPathApi appends the caller's value directly as the value of
	 * that parameter.
	 */
	private static final String CAM_PUSH_API = "get_push.cgi?push=";
	private static final String CAM_MULTIMEDIA_API = "GetMultimedia.cgi";
	private static final String GET_EVENT_API = "GetMobileEvent.cgi";
	private static final String GET_EVENT_API_N1 = "GetMobileEvent_N1.cgi";
	private static final String GET_EVENT_API_EVENT = "EVENT";
	private static final String GET_EVENT_API_PAGE = "PAGE";
	private static final String GET_EVENT_API_LIMIT = "limit";
	private static final String GET_EVENT_API_CHANNEL = "CH";
	private static final String GET_EVENT_API_START = "START";
	private static final String GET_EVENT_API_END = "END";
	private static final String GET_EVENT_API_HARD_DISK = "DISK_NO";
	private static final String CAM_CHECK_FW_API = "register_device.cgi?";
	/**
	 * Ends with "device=", so getPushSetApi appends the hyphen-free device UUID as the value; the
	 * deregister constant below follows the same pattern.
	 */
	private static final String CAM_PUSH_REGISTER_API = "register_device.cgi?os=android&device=";
	private static final String CAM_PUSH_DEREGISTER_API = "deregister_device.cgi?os=android&device=";
	private static final String NVR_AUDIO_CH_SELECT_API = "SetMobileCHEnable.cgi";
	/**
	 * Parameter names shared by getChannelSelect, getStreamConfigApi, getNVR_AudioStreamConfigApi
	 * and, for CH_ENABLE and AUDIO_ENABLE, the playback builders.
	 */
	private static final String CH_SELECT_API_I_SESSION = "session";
	private static final String CH_SELECT_API_I_NGROUP = "nGROUP";
	private static final String CH_SELECT_API_I_CH_ENABLE = "CH_ENABLE";
	private static final String CH_SELECT_API_I_NDISP = "nDISP";
	private static final String CH_SELECT_API_I_AUDIO = "AUDIO_ENABLE";
	private static final String CH_SELECT_API = "SetCHEnable.cgi";
	private static final String DVR_PLAYBACK_CONFIG_API = "SetTimePlay.cgi";
	private static final String DVR_PLAYBACK_CONFIG_API_PLAY = "PLAYBACK";
	private static final String DVR_PLAYBACK_CONFIG_API_PAUSE = "PAUSE";
	private static final String DVR_PLAYBACK_CONFIG_API_STOP = "STOP";
	/**
	 * Speed tokens that getPlayback_Rate_ConfigApi chooses from for rates -3..-1 (reverse) and
	 * 1..3 (forward); rate 0 uses PLAYBACK.
	 */
	private static final String DVR_PLAYBACK_CONFIG_API_REVERSE_OCTUPLE = "RF8";
	private static final String DVR_PLAYBACK_CONFIG_API_REVERSE_QUADRUPING = "RF4";
	private static final String DVR_PLAYBACK_CONFIG_API_REVERSE_DOUBLE = "RF2";
	private static final String DVR_PLAYBACK_CONFIG_API_FAST_QUADRUPING = "FF4";
	private static final String DVR_PLAYBACK_CONFIG_API_FAST_DOUBLE = "FF2";
	private static final String DVR_PLAYBACK_CONFIG_API_FAST_OCTUPLE = "FF8";
	
	/**
	 * Endpoint shared by the pause, play, stop and rate builders; they differ only in the
	 * PLAYSTATE value they send.
	 */
	private static final String DVR_PLAYBACK_CONFIG_API_STATUS = "SetPlayCmd.cgi";
	/**
	 * Parameter that carries the caller's time string in getPlaybackConfigApi.
	 */
	private static final String DVR_PLAYBACK_CONFIG_API_I_TIME = "EVENT";
	private static final String DVR_PLAYBACK_CONFIG_API_I_SESSION = "session";
	private static final String DVR_PLAYBACK_CONFIG_API_PLAY_STATE = "PLAYSTATE";
	/**
	 * Both GPIO paths end with "ch=", so the alarm builders append the channel number directly
	 * after them.
	 */
	private static final String GET_DVR_ALARM_API = "GetIPCamGPIO.cgi?ch=";
	private static final String SET_DVR_ALARM_API = "SetIPCamGPIO.cgi?ch=";
	/**
	 * The query is fixed inside the constant, so getAlarmApi() takes no arguments.
	 */
	private static final String GET_IPCAM_ALARM_API = "GetGPIO.cgi?Output=1";
	private static final String GET_RECORD_TIME_API = "GetRecordTime.cgi";
	private static final String DVR_SNAPSHOT_API = "GetJPG.cgi";//Get live picture for channel
	private static final String SET_DVR_RECORD = "SetIPCamRecord.cgi?ch=";
	private static final String SET_NVR_IPCAM_TITLE = "SetCameraAllSetting.cgi";
	private static final String GET_NVR_IPCAM_TITLE = "GetCameraTitle.cgi";
	private static final String GET_NVR_IPCAM_INFO = "GetIPCamConnectStatus.cgi";
	private static final String SET_NVR_IPCAM_INFO = "SetIPCamInfo.cgi";
	private static final String SET_NVR_IPCAM_INFO_VARIABLES = "ch=2&ip=192.168.23.118&port=8118&user=admin&passwd=admin&mode=0&path1=&path2=v2&enable=1";
	
	private static final String GET_PLAY_BACK_API = "GetPlayBack.cgi";
	public static final String GET_PLAY_BACK_API_TIME_ERROR = "Time Error";
	private static final String GET_PLAY_BACK_API_DATE = "Time";
	private static final String GET_PLAY_BACK_API_TIME = "TIME";
	/**
	 * Complete query used when getPlayBackApi is called with a null path.
	 */
	private static final String GET_PLAY_BACK_API_QUERY = "Show=Date";
	private static final String GET_PLAY_BACK_API_MOTION_QUERY = "List";
	public static final String GET_PLAY_BACK_MOTION_API_ERROR = "Format Error,Ex:List=20071212_221012m<br>";
	

	private static final String GET_PLAY_BACK_API_CHANNEL = "CH";
	private static final String GET_NVR_CFG = "NVR.cfg";
	private static final String GET_DVR_CFG = "DVR.cfg";
	
	private static final String GET_MAC_API = "GetMAC.cgi";
	private static final String GET_P2P_API = "GetP2P.cgi";
	private static final String GET_NAME_API = "GetName.cgi";
	private static final String GET_Config_API = "config.cgi";
	private static final String GET_AUDIO_API = "GetIPCamSupport.cgi";
	private static final String GET_AUDIO_API_IPCAM = "Chatting.cgi?Chatting=0";
	private static final String GET_AUDIO_API_CHANNEL = "CH";
	private static final String SET_NVR_AUDIO_FIRST_API = "SetAudioFirst.cgi";
	private static final String SET_NVR_AUDIO_FIRST_API_VALUES = "AUDIO_FIRST";
	private static final String GET_PTZ_API = "GetPTZ.cgi";
	private static final String GET_PTZ_API_CHANNEL = "CH";
	private static final String SET_PTZ_API = "SetPTZ.cgi";
	private static final String SET_PTZ_API_COMMAND = "Dir";
	private static final String SET_IPCAM_RECORD = "record_to_sd.cgi";
	private static final String SET_IPCAM_ALARM_API ="SetGPIO.cgi?";
	/**
	 * Output-state parameter sent by both setAlarmApi overloads; the caller's status integer
	 * becomes its value.
	 */
	private static final String SET_ALARM_API_OUT ="Out1STA";
	
	/*
	 * Variable
	 */
	private Integer mId;
	private String mName;
	private String mIp;
	private String mPort;
	private String mAccount;
	private String mPassword;
	/**
	 * Starts as an empty string, so getMac returns "" rather than null until setMac is called.
	 */
	private String mMac = "";
	
	/**
	 * Defaults to 25 slots. setChannelLength swaps in a fresh array and drops all names set so
	 * far, and any index outside the current length throws in the setters and getters.
	 */
	private String[] mChannelNames = new String[25];
	/**
	 * Only read and written through setVideoServerCH and getVideoServerCH; no URL builder here
	 * reads it.
	 */
	private Integer mCh = 1; // 1 ~ N channel default is 1.
	
	/**
	 * Null after the no-arg constructor; canPush checks for that case explicitly.
	 */
	private PushState mPush;
	/**
	 * Holds the enum name last produced by getPushState.
	 */
	private String mPushState;
	
	private boolean mHighQuality;
	/**
	 * Index of the stream with the larger width, either 0 or 1; it stays 0 until setStreamHigher
	 * decides otherwise.
	 */
	private int mStreamHigher = 0;
	private int mRate = 0;
	/**
	 * Null until setVideoSize runs; getSnapshotFunctionApi appends it as it is.
	 */
	private String m_sVideoSize;  
	private String mUid = null;
	
	/**
	 * Both stay null until setRtspPath finds the matching keys. StringBuilder appends a null
	 * String as the text "null", which then appears inside the getRtspApi URL.
	 */
	private String mRtspPort;
	private String mRtspPath;
	/**
	 * -1 means no map index has been assigned yet through setMapIndex.
	 */
	private int m_MapIndex = -1;
	/**
	 * Session id, 0 until setSID is called.
	 */
	private int mSID;
	
	/**
	 * Leaves every connection field and mPush null, so the setters must fill ip, port and
	 * credentials before any builder is used.
	 */
	public NodeSite() {
	}
	
	/**
	 * ip, port, account and password must be non-null because replace is called on each. Push
	 * starts as NOT_SET, which makes canPush false, and high quality starts true.
	 */
	public NodeSite(String name, String ip, String port, String account, String password) {
		mName = name;
		// Removing spaces keeps blanks out of the host, port and credential parts that getHttpPath
		// joins into the URL authority.
		mIp = ip.replace(" ", "");
		mPort = port.replace(" ", "");
		mAccount = account.replace(" ", "");
		mPassword = password.replace(" ", "");
		mPush = PushState.NOT_SET;
		mHighQuality = true;
	}
	
	/**
	 * Same setup as the five-argument constructor, plus a uid stored as given, without removing
	 * spaces.
	 */
	public NodeSite(String name, String ip, String port, String account, String password, String uid) {
		mName = name;
		mIp = ip.replace(" ", "");
		mPort = port.replace(" ", "");
		mAccount = account.replace(" ", "");
		mPassword = password.replace(" ", "");
		mPush = PushState.NOT_SET;
		mHighQuality = true;
		mUid = uid;
	}
	
	/**
	 * A boolean push maps only to PUSH or NO_PUSH, never NOT_SET, so canPush is true for objects
	 * built this way.
	 */
	public NodeSite(String name, String ip, String port, String account, String password,
			boolean push, boolean highQuality) {
		mName = name;
		mIp = ip.replace(" ", "");
		mPort = port.replace(" ", "");
		mAccount = account.replace(" ", "");
		mPassword = password.replace(" ", "");
		mPush = push ? PushState.PUSH : PushState.NO_PUSH;
		mHighQuality = highQuality;
	}
	
//Get mId

	public Integer getId() {
		return mId;
	}
	
	public void setId(Integer id) {
		mId = id;
	}
	
//Get mName 
	public String getName() {
		return mName;
	}
	
	public void setName(String name) {
		mName = name;
	}
	
	public void setVideoServerCH(int ch) {
		mCh = ch;
	}
	
	public int getVideoServerCH() {
		return mCh;
	}
	
//Get mIp 
	public String getIp() {
		return mIp;
	}
	
	/**
	 * Unlike the constructors, this setter stores the value without removing spaces; the setters
	 * for port, account and password behave the same way.
	 */
	public void setIp(String ip) {
		mIp = ip;
	}
		
//Get mPort
	public String getPort() {
		return mPort;
	}
	
	public void setPort(String port) {
		mPort = port;
	}
	
//Get mAccount
	public String getAccount() {
		return mAccount;
	}
	
	public void setAccount(String account) {
		mAccount = account;
	}
	
//Get mPassword
	public String getPassword() {
		return mPassword;
	}
	
	public void setPassword(String password) {
		mPassword = password;
	}

	/**
	 * An empty name is replaced by the id as text, so setChannelName(3, "") stores "3". A null
	 * name throws on equals, and id must be below the current array length.
	 */
	public void setChannelName(int id, String name){
		if (name.equals("")){
			name = String.valueOf(id);
			Log.d(TAG,"noName = "+name);
		}
		mChannelNames[id] = name;
	}
	
	/**
	 * Every slot of the new array is null until setChannelName fills it.
	 */
	public void setChannelLength(int length){
			mChannelNames = new String[length];
	}
	
	public String getChannelName(int index){
		return mChannelNames[index];
	}
	
	/**
	 * Returns the internal array itself, so a caller's writes to it change the names stored here.
	 */
	public String[] getChannelArray(){
		return mChannelNames;
	}
	
	/**
	 * Copies the first size entries into a new array, unset slots stay null, and a size larger
	 * than the current array throws.
	 */
	public String[] getChannelArray(int size){
		String [] newChList = new String[size];
		for (int i=0; i< size;i++){
			newChList[i] = mChannelNames[i];
		}
		return newChList;
	}
	
	/**
	 * The result never reads mChannelNames; it is the labels "CH 1" to "CH size", so size 3 gives
	 * {"CH 1","CH 2","CH 3"} and size 0 gives an empty array.
	 */
	public String[] getVideoServerChannelArray(int size){
		String [] newChList = new String[size];
		String [] noNameChList = new String[size];
		
		for (int i=0; i< size;i++){
			noNameChList[i] = "CH "+(i+1); 
		}
		
		for (int i=0; i< size;i++){
			newChList[i] = noNameChList[i];
		}
		return newChList;
	}
		
	public void setHighQuality(boolean highQuality) {
		mHighQuality = highQuality;
	}
	
	public boolean getHighQuality() {
		return mHighQuality;
	}
	
	/**
	 * Stores whatever is mapped to "Video_Size", which is null when the key is missing;
	 * getSnapshotFunctionApi and getResolution read it later.
	 */
	public void setVideoSize(Hashtable<String, String> Settings ){
		 m_sVideoSize = Settings.get(VIDEO_STREAM_SIZE);
	}
	
	/**
	 * Returns the stored size value unchanged; it does not go through resolutionCorrect.
	 */
	public String getResolution(){
		return m_sVideoSize;
	}
	
	/**
	 * Normalises both resolutions, then compares their widths. Example: high "vga" becomes
	 * "640x480" and low "cif" becomes "352x288"; 640 > 352, so mStreamHigher = 0. Equal widths, or
	 * a wider low stream, give 1. A missing Resolution key throws inside resolutionCorrect, and a
	 * non-numeric width throws NumberFormatException.
	 */
	public void setStreamHigher(Hashtable<String, String> highSettings, Hashtable<String, String> lowSettings) {
		
		String highString = resolutionCorrect(highSettings.get(VIDEO_STREAM_RESOLUTION)); 
		String lowString = resolutionCorrect(lowSettings.get(VIDEO_STREAM_RESOLUTION));
		
		// If either value has no "x", for example "d1", which resolutionCorrect does not map, the
		// method returns early and mStreamHigher keeps its previous value.
		if (highString.indexOf("x") < 0 || lowString.indexOf("x") < 0) {
			return;
		}
		String Hwidth = highString.substring(0, highString.indexOf("x"));
		String Lwidth = lowString.substring(0, lowString.indexOf("x"));
		
		if (Integer.valueOf(Hwidth).intValue() > Integer.valueOf(Lwidth)){
			mStreamHigher = 0;
		} else {
			mStreamHigher = 1;
		}
	}
	
	/**
	 * Returns mStreamHigher when quality is true and the other index when it is false. For
	 * example, with mStreamHigher = 1, true gives 1 and false gives 0.
	 */
	public int getStream(boolean quality) {
		return quality ? mStreamHigher : 1 - mStreamHigher;
	}
	
	/**
	 * Matching is exact and case-sensitive. The four known names map to WIDTHxHEIGHT, and anything
	 * else, such as "1280x720" or "VGA", is returned unchanged.
	 */
	private String resolutionCorrect(String resolution){
		if ( resolution.equals("vga")){ 
			resolution = "640x480" ;
		} else if ( resolution.equals("qvga") ) { 
			resolution = "320x240" ;
		} else if ( resolution.equals("cif") ) { 
			resolution = "352x288" ;
		} else if ( resolution.equals("qcif") ) { 
			resolution = "176x144" ;
		}
		return resolution;
	}
	
//Depend on http port
	private String getHttpPath() {
		boolean existAccount = mAccount != null && mAccount.length() > 0;
		boolean existPassword = mPassword != null && mPassword.length() > 0;
		return existAccount 
				? existPassword 
						? HTTP_PROTOCAL + Uri.encode(mAccount) + ":" + Uri.encode(mPassword) + "@" + mIp + ":" + mPort
						: HTTP_PROTOCAL + Uri.encode(mAccount) + "@" + mIp + ":" + mPort
				: HTTP_PROTOCAL + mIp + ":" + mPort;
	}
	
	/**
	 * Credential-free base URL; the logging statements use it to print URLs without the account
	 * and password.
	 */
	private static String getHttpPath(String ip, String port) {
		return HTTP_PROTOCAL + ip + ":" + port;
	}
	
	public String getNodeInfoApi() {
		return new StringBuilder(getHttpPath()).append("/")
							.append(CAM_INFO_API)
							.toString();
	}
	
	/**
	 * Static form for use before a NodeSite object exists; because it builds on the two-argument
	 * getHttpPath, the URL never carries credentials.
	 */
	public static String getNodeInfoApi(String ip, String port) {
		return new StringBuilder(getHttpPath(ip, port)).append("/")
							.append(CAM_INFO_API)
							.toString();
	}
	
	public String getNetworkApi() {
		return new StringBuilder(getHttpPath()).append("/")
							.append(CAM_NETWORK_API)
							.toString();
	}
	
	public static String getCameraModeApi(String ip, String port) {
		return new StringBuilder(getHttpPath(ip, port)).append("/")
							.append(CAM_MODE_API)
							.toString();
	}
	
	public String getSnapshotApi(){
		return new StringBuilder(getHttpPath()).append("/")
				.append(SNAPSHOT_API)
				.append("?" + VIDEO_STREAM_API_SIZE + "=" + DEFAULT_IMAGE_SIZE)
				.toString();
	}
	
	/**
	 * Uses the size stored by setVideoSize. Called earlier, the URL ends in "Size=null", because
	 * Java string concatenation turns a null reference into "null".
	 */
	public String getSnapshotFunctionApi(){
		return new StringBuilder(getHttpPath()).append("/")
					.append(SNAPSHOT_API)
					.append("?" + VIDEO_STREAM_API_SIZE + "=" + m_sVideoSize)
					.toString();
	}
	
	public String getLiveSnapshotApi(){
		return new StringBuilder(getHttpPath()).append("/")
					.append(SNAPSHOT_API)
					.append("?" + VIDEO_STREAM_API_SIZE + "=" + VIDEO_STREAM_API_SIZE_VGA)
					.toString();
	}
	
	/**
	 * Extends the cif snapshot URL with "&CH=ch" and passes ch through as given, unlike
	 * getDvrSnapshotApi, which adds 1.
	 */
	public String getSnapshotApi(int ch) {
		return new StringBuilder(getSnapshotApi()).append("&")
				.append(SNAPSHOT_API_CHANNEL)
				.append("=")
				.append(Integer.toString(ch))
				.toString();		
	}
	
	public String getPtzApi() {
		return new StringBuilder(getHttpPath()).append("/")
							.append(GET_PTZ_API)
							.toString();
	}
	
	/**
	 * The Chatting=0 query is fixed inside GET_AUDIO_API_IPCAM, so this overload takes no channel.
	 */
	public String get2wayAudioApi(){
		return new StringBuilder(getHttpPath()).append("/")
							.append(GET_AUDIO_API_IPCAM)
							.toString();
	}
	
	public String get2wayAudioApi(int ch){
		return new StringBuilder(getHttpPath()).append("/")
				.append(GET_AUDIO_API)
				.append("?")
				.append(GET_AUDIO_API_CHANNEL)
				.append("=")
				.append(Integer.toString(ch))
				.toString();
	}
	
	/**
	 * Builds the same URL shape as getPtzApi(int), because GET_PTZ_API_CHANNEL is also "CH".
	 */
	public String getVideoServerPtzApi(int ch) {
		return new StringBuilder(getHttpPath()).append("/")
							.append(GET_PTZ_API)
							.append("?CH=")
							.append(ch)
							.toString();
	}
	
	public String getPtzApi(int ch) {
		return new StringBuilder(getHttpPath()).append("/")
				.append(GET_PTZ_API)
				.append("?")
				.append(GET_PTZ_API_CHANNEL)
				.append("=")
				.append(Integer.toString(ch))
				.toString();	
	}

	public String getH264Api(int ch, int _size) {
		return new StringBuilder(getHttpPath()).append("/")
				.append(STREAM_API)
				.append("?" + STREAM_API_I_VIDEO + "=" + "0")
				.toString();
	}
	
	/**
	 * Requests Video=ch and then STREAM_API_I_VIDEO_APPENDIX, which sets six event-related Enable
	 * flags to 0.
	 */
	public String getH264Api(int ch) {
		return new StringBuilder(getHttpPath()).append("/")
										.append(STREAM_API)
										.append("?")
										.append(STREAM_API_I_VIDEO)
										.append("=")
										.append(ch)
										.append("&")
										.append(STREAM_API_I_VIDEO_APPENDIX)
										.toString();
	}
	
	public String getMotionJpegApi() {
		return getMotionJpegApi(DEFAULT_IMAGE_SIZE);
	}
	
	/**
	 * Always requests Codec=jpeg; the size value is appended without encoding, for example
	 * "...GetData.cgi?Codec=jpeg&Size=vga".
	 */
	public String getMotionJpegApi(String size) {
		return new StringBuilder(getHttpPath()).append("/").append(MOTION_JPEG_API)
		
							.append("?")
							.append(VIDEO_STREAM_API_CODEC).append("=").append(VIDEO_STREAM_API_CODEC_MOTION_JPEG)
							.append("&")
							.append(VIDEO_STREAM_API_SIZE).append("=").append(size)
							.toString();
	}
	
	public String getMotionJpegApi(int ch) {
		return getMotionJpegApi(DEFAULT_IMAGE_SIZE, ch);
	}
	
	/**
	 * Callers pass a zero-based channel and the URL carries ch+1, so ch 0 becomes "&CH=1".
	 */
	public String getMotionJpegApi(String size, int ch) {
		return new StringBuilder(getMotionJpegApi(size))
							.append("&")
							.append(GET_EVENT_API_CHANNEL)
							.append("=")
							.append(Integer.toString(ch+1))
							.toString();
	}
	
	public String getAudioApi() {
		return new StringBuilder(getHttpPath()).append("/")
										.append(STREAM_API)
										.append("?")
										.append(STREAM_API_I_AUDIO)
										.append("=0")
										.toString();
	}
	
	public String getRtspApi() {
		return new StringBuilder(RTSP_PROTOCAL).append(mIp)
										.append(":")
										.append(mRtspPort)
										.append("/")
										.append(mRtspPath)
										.toString();
	}
	
	/**
	 * The code picks a word from PTZ_COMMAND_ARRAY; for example, code 4 gives "Dir=ZoomIn".
	 */
	public String getPtzCommandApi(int commandCode) {
		return new StringBuilder(getHttpPath()).append("/")
										.append(SET_PTZ_API)
										.append("?")
										.append(SET_PTZ_API_COMMAND)
										.append("=")
										.append(PTZ_COMMAND_ARRAY[commandCode])
										.toString();		
	}
	
	/**
	 * The channel is fixed at 0 and the command is "Point" followed by the index, so index 2 gives
	 * "CH=0&Dir=Point2".
	 */
	public String getPtzPointApi(int index){
		return new StringBuilder(getHttpPath()).append("/")
				.append(SET_PTZ_API)
				.append("?")
				.append(SNAPSHOT_API_CHANNEL)
				.append("=")
				.append("0")
				.append("&")
				.append(SET_PTZ_API_COMMAND)
				.append("=")
				.append("Point")
				.append(index)
				.toString();	
	}
	
	/**
	 * Index 3 gives "PointName=3:Point_3&Dir=Preset3"; the ':' is appended unencoded.
	 */
	public String setPtzPointApi(int index){
		return new StringBuilder(getHttpPath()).append("/")
				.append(SET_PTZ_API)
				.append("?")
				.append("PointName=")
				.append(index)
				.append(":Point_").append(index)
				.append("&")
				.append(SET_PTZ_API_COMMAND)
				.append("=")
				.append("Preset")
				.append(index)
				.toString();	
	}
	/**
	 * Keys missing from the table leave the earlier port or path in place, so a table holding only
	 * Rtsp_Port updates just the port. Index must be 0 or 1.
	 */
	public void setRtspPath(int index, Hashtable<String, String> settings) {
		String port = settings.get(SETTING_RTSP_PORT);
		if ( port != null ) {
			mRtspPort = port;
		}
		String path = settings.get(SETTING_RTSP_PATH[index]);
		if ( path != null) {
			mRtspPath = path;
		}
	}
	
	/**
	 * A null qPath asks for the date listing ("Show=Date"). Otherwise qPath is sent unencoded as
	 * the Time value.
	 */
	public String getPlayBackApi(String qPath) {
		 if (qPath == null){
			 return new StringBuilder(getHttpPath()).append("/")
					 .append(GET_PLAY_BACK_API)
					 .append("?")
					 .append(GET_PLAY_BACK_API_QUERY)
					 .toString();
		 } else {
			 return new StringBuilder(getHttpPath()).append("/")
					 .append(GET_PLAY_BACK_API)
					 .append("?")
					 .append(GET_PLAY_BACK_API_DATE)
					 .append("=")
					 .append(qPath)
					 .toString();
		 }
	}
	
	/**
	 * Appends path right after "/", so a path that already starts with "/" produces "//";
	 * getPushVideoApi adds the slash only when it is missing.
	 */
	public String getPlayBackImageApi(String path) {
		return new StringBuilder(getHttpPath()).append("/")
				 .append(path)
				 .toString();
	}
	
	/**
	 * Joins loc and id with "_" to form the List value, for example loc "20071212" and id
	 * "221012m" give "List=20071212_221012m".
	 */
	public String getPlayBackMotionImageApi(String loc, String id) {
		return new StringBuilder(getHttpPath()).append("/")
				 .append(GET_PLAY_BACK_API)
				 .append("?")
				 .append(GET_PLAY_BACK_API_MOTION_QUERY)
				 .append("=")
				 .append(loc)
				 .append("_")
				 .append(id)
				 .toString();
	}
	
	/**
	 * The channel is zero-based and becomes CH = channel+1, so channel 0 requests CH=1.
	 */
	public String getDvrSnapshotApi(int channel) {
		return new StringBuilder(getHttpPath()).append("/")
				 .append(DVR_SNAPSHOT_API)
				 .append("?")
				 .append(SNAPSHOT_API_CHANNEL)
				 .append("=")
				 .append(Integer.toString(channel+1))
				 .toString();
	}
	
	public String getVideoServerSnapshotApi(int chNo){
		return new StringBuilder(getHttpPath()).append("/")
				.append(SNAPSHOT_API)
				.append("?")
				.append(SNAPSHOT_API_CHANNEL)
				.append("=")
				.append(Integer.toString(chNo))
				.toString();
	}
	
	public String getRecordTimeApi() {
		return new StringBuilder(getHttpPath()).append("/")
				 .append(GET_RECORD_TIME_API)
				 .toString();
	}
	
	/**
	 * The limit is fixed at 0.
	 */
	public String getEventApi(){
		return new StringBuilder(getHttpPath())
					.append("/")
					.append(GET_EVENT_API)
					.append("?")
					.append(GET_EVENT_API_LIMIT)
					.append("=")
					.append(Integer.toString(0))
					.toString();	
	}
	
	public String getEventApi_N1(Integer id, Integer start){
		return new StringBuilder(getHttpPath())
					.append("/")
					.append(GET_EVENT_API_N1)
					.append("?")
					.append(GET_EVENT_API_LIMIT)
					.append("=")
					.append(Integer.toString(0))
					.toString();	
	}
	
	/**
	 * Sends the channel as a bit mask: ch 0 gives CH=1 and ch 3 gives CH=8. Java masks shift
	 * counts to 0..31, so ch 31 gives Integer.MIN_VALUE and ch 32 wraps around to 1.
	 */
	public String getPlayBackApi(Integer ch, Integer date) {
		Integer outValue = 1<<ch;
		Log.e(TAG, ch.toString()+" "+outValue.toString());
		return new StringBuilder(getHttpPath()).append("/")
					.append(GET_PLAY_BACK_API)
					.append("?")
					.append(GET_PLAY_BACK_API_CHANNEL)
					.append("=")
					.append(outValue.toString())
					.append("&")
					.append(GET_PLAY_BACK_API_TIME)
					.append("=")
					.append(date.toString())
					.toString();
	}
	
	/**
	 * Uses the mixed-case command words with "Dir", unlike getPtzCommandApi(int,int), which sends
	 * upper-case words with "CMD".
	 */
	public String getVideoServerPtzCommandApi(int CommandCode, int ch){
		return new StringBuilder(getHttpPath()).append("/")
				.append(SET_PTZ_API)
				.append("?")
				.append(SET_PTZ_API_COMMAND)
				.append("=")
				.append(PTZ_COMMAND_ARRAY[CommandCode])
				.append("&CH=")
				.append(ch)
				.toString();
	}
	
	/**
	 * Adds SPEED=3 for every command except Home. Example: code 2, channel 1 gives
	 * "?CH=1&SPEED=3&CMD=LEFT", while code 6 gives "?CH=1&CMD=HOME"; zoom in is sent as "ZOOMIN".
	 */
	public String getPtzCommandApi(int commandCode, int channel) {
		String channalString = new StringBuilder(getHttpPath()).append("/")
				.append(SET_PTZ_API)
				.append("?CH=")
				.append(Integer.toString(channel))
				.toString();
		if ( commandCode != PTZ_COMMAND_HOME_CODE){ 
			channalString = channalString + "&SPEED=3";
		}
		return new StringBuilder(channalString)
				.append("&CMD=")
				.append(PTZ_COMMAND_ARRAY[commandCode].toUpperCase())
				.toString();		
	}
	
	/**
	 * Moves to stored preset number index on channel ch: "CH=ch&CMD=GOPRESET&POINTER=index".
	 */
	public String getPtzPointApi(int index, int ch){
		return new StringBuilder(getHttpPath()).append("/")
				.append(SET_PTZ_API)
				.append("?")
				.append(SNAPSHOT_API_CHANNEL)
				.append("=")
				.append(ch)
				.append("&CMD=GOPRESET")
				.append("&POINTER=")
				.append(index)
				.toString();	
	}
	
	/**
	 * Stores the current position as preset index on channel ch, using the same parameters as
	 * getPtzPointApi(int,int) with CMD=SETPRESET.
	 */
	public String setPtzPointApi(int index, int ch){
		return new StringBuilder(getHttpPath()).append("/")
				.append(SET_PTZ_API)
				.append("?")
				.append(SNAPSHOT_API_CHANNEL)
				.append("=")
				.append(ch)
				.append("&CMD=SETPRESET")
				.append("&POINTER=")
				.append(index)
				.toString();	
	}
	
	/**
	 * Delegates to getPlayBackImageApi, so the same rule applies: the path is appended right after
	 * "/".
	 */
	public String getAvi(String path){
		return getPlayBackImageApi(path);
	}
	
	public String getMultimediaApi(){
		return new StringBuilder(getHttpPath()).append("/")
				 .append(CAM_MULTIMEDIA_API)
				 .toString();
	}
	
	public String getChannelMultimediaApi(int ch){
		return new StringBuilder(getHttpPath()).append("/")
				.append(CAM_MULTIMEDIA_API)
				.append("?CH=")
				.append(ch)
				.toString();
	}
	
	/**
	 * multimediaType is appended unencoded as the value of push=.
	 */
	public String getPushPathApi(String multimediaType){
		return new StringBuilder(getHttpPath()).append("/")
				.append(CAM_PUSH_API)
				.append(multimediaType)
				.toString();
	}
	
	public String getPushPathApi(String multimediaType, int ch){
		return new StringBuilder(getHttpPath()).append("/")
				.append(CAM_PUSH_API)
				.append(multimediaType)
				.append("&ch=" +ch)
				.toString();
	}
	
	/**
	 * Adds a leading "/" only when it is missing, so "rec/a.avi" and "/rec/a.avi" both become
	 * "<base>/rec/a.avi". A null path throws on startsWith.
	 */
	public String getPushVideoApi(String relativePath){
		String videoAbsPath = relativePath;
		if (!videoAbsPath.startsWith("/")){
			videoAbsPath = "/" + videoAbsPath;
		}
		return new StringBuilder(getHttpPath())
				.append(videoAbsPath)
				.toString();
	}

	/**
	 * True for PUSH or NO_PUSH, false for NOT_SET or for the null state left by the no-arg
	 * constructor.
	 */
	public boolean canPush() {
		if (mPush == null) return false;
		return mPush != PushState.NOT_SET;
	}

	/**
	 * Despite its name, this method changes nothing; it returns true only while the state is PUSH.
	 */
	public boolean setPush() {
		return mPush == PushState.PUSH;
	}
	
	/**
	 * Returns "PUSH", "NO_PUSH" or "NOT_SET" and caches that text in mPushState.
	 */
	public String getPushState(){
		mPushState = mPush.name();
		return mPushState;
	}
	
	private enum PushState {
		PUSH, NO_PUSH, NOT_SET
	}
	
	/**
	 * 0 maps to NO_PUSH, 1 to PUSH, and any other code, such as -1 or 2, to NOT_SET.
	 */
	public void setPush(int code) {
		LogUtil.v("Set Push: Push Code " + code);
		if ( code == 0 ){
			mPush = PushState.NO_PUSH;
			LogUtil.e("Set Push: Push State " + mPush);
		} else if (code == 1){
			mPush = PushState.PUSH;
			LogUtil.d("Set Push: Push State " + mPush);
		} else {
			mPush = PushState.NOT_SET;
			LogUtil.d("Set Push: Push State " + mPush);
		}
	}
	
	/**
	 * Hyphens are stripped from the device UUID text before it is appended. b = true builds the
	 * register URL and false builds the deregister URL, and both use the same device value.
	 */
	public String getPushSetApi(boolean b){
		String uuid = UidUtil.getDeviceUuid().toString();
		uuid = uuid.replace("-", "");
		if (b){
			return new StringBuilder(getHttpPath())
					.append("/")
					.append(CAM_PUSH_REGISTER_API)
					.append(uuid)
					.toString();
		} else {
			return new StringBuilder(getHttpPath())
					.append("/")
					.append(CAM_PUSH_DEREGISTER_API)
					.append(uuid)
					.toString();
		}
	}
	
	/**
	 * The CH_ENABLE mask has a '1' at position chNo and '0' elsewhere, so chNo 2 gives
	 * "0010000000000000". For chNo of 16 or more, the second loop adds nothing and the mask is
	 * chNo+1 characters long. nGROUP repeats chNo, while nDISP and AUDIO_ENABLE are fixed at 0.
	 */
	public String getChannelSelect(String sessionCode, int chNo, int group) {
		String grp = "";
		for (int i=0; i<chNo; i++) {
			grp = grp + "0";
		}
		grp = grp + "1"; 
		for (int i=chNo+1; i<16; i++) {
			grp = grp + "0";
		}
		
		// The log line removes the credentials by cutting off the first getHttpPath().length()
		// characters and putting the credential-free base in front. This works only because getUrl
		// begins with exactly that base.
		String getUrl = new StringBuilder(getHttpPath()).append("/")
				.append(CH_SELECT_API)
				.append("?")
				.append(CH_SELECT_API_I_SESSION)
				.append("=")
				.append(sessionCode)
				.append("&")
				.append(CH_SELECT_API_I_NDISP)
				.append("=")
				.append("0")
				.append("&") 
				.append(CH_SELECT_API_I_NGROUP)
				.append("=")
				.append(chNo)
				.append("&")
				.append(CH_SELECT_API_I_CH_ENABLE)
				.append("=")
				.append(grp)
				.append("&")
				.append(CH_SELECT_API_I_AUDIO)
				.append("=")
				.append("0")
				.toString();
		
		// log without the account and password part of the URL
		LogUtil.d("Channel Select API " + getHttpPath(mIp, mPort) + getUrl.substring(getHttpPath().length()));
		return getUrl;
	}
	
	public String getMacApi() {
		return new StringBuilder(getHttpPath()).append("/")
				 .append(GET_MAC_API)
				 .toString();
	}
	
	public String getP2PApi() {
		return new StringBuilder(getHttpPath()).append("/")
				 .append(GET_P2P_API)
				 .toString();
	}
	
	/**
	 * Asks the config CGI for its list action with a fixed "?action=list" query.
	 */
	public String getConfigListApi(){
		return new StringBuilder(getHttpPath())
				.append("/")
			   	.append(GET_Config_API)
			   	.append("?action=list")
				.toString();
	}
	
	public String getMac() {
		return mMac;
	}
	
	public void setMac(String mac) {
		mMac = mac;
	}
	
	public String getNameApi(){
		return new StringBuilder(getHttpPath()).append("/")
				.append(GET_NAME_API)
				.toString();
	}
	
	public String getLiveRecordApi() {
		return new StringBuilder(getHttpPath()).append("/")
				.append(SET_IPCAM_RECORD)
				.toString();
	}
	
	/**
	 * SET_DVR_RECORD ends with "ch=", so the channel number is the final value of the URL.
	 */
	public String getLiveRecordApi(int ch) {
		return new StringBuilder(getHttpPath()).append("/")
				.append(SET_DVR_RECORD)// Set DVR record
				.append(ch)
				.toString();
	}
	
	public String getAlarmApi(){
		return new StringBuilder(getHttpPath())
				.append("/")
				.append(GET_IPCAM_ALARM_API)
				.toString();
	}
	
	/**
	 * The channel is appended straight after "ch=" in GET_DVR_ALARM_API.
	 */
	public String getAlarmApi(int ch){
		return new StringBuilder(getHttpPath())
				.append("/")
				.append(GET_DVR_ALARM_API)
				.append(ch)
				.toString();
	}

	/**
	 * The status integer becomes the Out1STA value, for example status 1 gives
	 * "SetGPIO.cgi?Out1STA=1".
	 */
	public String setAlarmApi(int status){
		return new StringBuilder(getHttpPath())
				.append("/")
				.append(SET_IPCAM_ALARM_API)
				.append(SET_ALARM_API_OUT)
				.append("=")
				.append(status)
				.toString();
	}
	
	/**
	 * Builds "SetIPCamGPIO.cgi?ch=<ch>&Out1STA=<status>".
	 */
	public String setAlarmApi(int ch, int status){
		return new StringBuilder(getHttpPath())
				.append("/")
				.append(SET_DVR_ALARM_API)
				.append(ch)
				.append("&")
				.append(SET_ALARM_API_OUT)
				.append("=")
				.append(status)
				.toString();
	}
	
	/**
	 * The URL ends with the trailing "?" of CAM_CHECK_FW_API and carries no parameters.
	 */
	public String CheckFW(){
		return new StringBuilder(getHttpPath())
				.append("/")
				.append(CAM_CHECK_FW_API)
				.toString();
	}
	
	/**
	 * A static constant, so it is already set when getH264Api reads it, even though it is declared
	 * further down.
	 */
	private static final String STREAM_API_I_VIDEO_APPENDIX = "EnableMotion=0&EnableSystem=0&EnableAlarm=0&EnableVideoLoss=0&EnableOnline=0&EnableBackupDevice=0";

	/**
	 * Requests video channel ch with Audio=0 in a single query.
	 */
	public String getStreamApi(int ch) {
		return new StringBuilder(getHttpPath()).append("/")
				.append(STREAM_API)
				.append("?")
				.append(STREAM_API_I_VIDEO)
				.append("=")
				.append(ch)
				.append("&")
				.append(STREAM_API_I_AUDIO)
				.append("=0")
				.toString();
	} 
	
	public String getNVR_AudioStreamApi() {
		return new StringBuilder(getHttpPath()).append("/")
				.append(STREAM_AUDIO_API)
				.toString();
	} 
	
	/**
	 * Produces exactly the same URL as getVideoServer_StreamApi.
	 */
	public String getCameraVideoStreamApi(int ch) {
		return new StringBuilder(getHttpPath()).append("/")
				.append(STREAM_API)
				.append("?")
				.append(STREAM_API_I_VIDEO)
				.append("=")
				.append(ch)
				.toString();
	}
	public String getCameraAudioStreamApi() {
		return new StringBuilder(getHttpPath()).append("/")
				.append(STREAM_API)
				.append("?")
				.append(STREAM_API_I_AUDIO)
				.append("=")
				.append("0")
				.toString();
	}
	
	/**
	 * Always sends AUDIO_FIRST=1; there is no overload for other values.
	 */
	public String setNVRaudioFirstAPI(){
		return new StringBuilder(getHttpPath()).append("/")
				.append(SET_NVR_AUDIO_FIRST_API)
				.append("?")
				.append(SET_NVR_AUDIO_FIRST_API_VALUES)
				.append("=")
				.append("1")
				.toString();
	}
	
	public String getVideoServer_StreamApi(int ch){
		return new StringBuilder(getHttpPath()).append("/")
				.append(STREAM_API)
				.append("?")
				.append(STREAM_API_I_VIDEO)
				.append("=")
				.append(ch)
				.toString();
	}
	
	/**
	 * Passes ch as the Audio value, unlike the other audio builders, which send Audio=0.
	 */
	public String getVideoServer_AudioStreamApi(int ch) {
		return new StringBuilder(getHttpPath()).append("/")
				.append(STREAM_API)
				.append("?")
				.append(STREAM_API_I_AUDIO)
				.append("=")
				.append(ch)
				.toString();
	}

	/**
	 * DISP true sends nDISP=0 and nGROUP=ch; DISP false sends nDISP=1 and nGROUP=0. AUDIO_ENABLE
	 * follows playLive. Example: ch 1, DISP false, playLive true gives
	 * "nDISP=1&nGROUP=0&CH_ENABLE=0100000000000000&AUDIO_ENABLE=1".
	 */
	public String getStreamConfigApi(String sessionCode, int ch, boolean playLive, boolean DISP) {
		String grp = "";
		int setDisp = 0;
		for (int i=0; i<ch; i++) {		//will set channel "ch" to 1
			grp = grp + "0"; 			//to grp.
		}							
		
		grp = grp + "1"; 
		for (int i=ch+1; i<16; i++) {
			grp = grp + "0";
		}

		if ( !DISP ) {
			setDisp = 1;
		}
		
		String getUrl = new StringBuilder(getHttpPath()).append("/")
				.append(CH_SELECT_API)
				.append("?")
				.append(CH_SELECT_API_I_SESSION)
				.append("=")
				.append(sessionCode)
				.append("&")
				.append(CH_SELECT_API_I_NDISP)
				.append("=")
				.append(setDisp)
				.append("&") 
				.append(CH_SELECT_API_I_NGROUP)
				.append("=")
				.append(DISP ? ch : 0)
				.append("&")
				.append(CH_SELECT_API_I_CH_ENABLE)
				.append("=")
				.append(grp)
				.append("&")
				.append(CH_SELECT_API_I_AUDIO)
				.append("=")
				.append(playLive ? 1 : 0)
				.toString();
		
		// log without the account and password part of the URL
		LogUtil.d("Stream Config API " + getHttpPath(mIp, mPort) + getUrl.substring(getHttpPath().length()));
		return getUrl;
	}
	
	/**
	 * Same mask and nDISP/nGROUP rules as getStreamConfigApi, but it targets SetMobileCHEnable.cgi
	 * and AUDIO_ENABLE is always 1.
	 */
	public String getNVR_AudioStreamConfigApi(String sessionCode, int ch, boolean playLive, boolean DISP) {
		String grp = "";
		int setDisp = 0;
		for (int i=0; i<ch; i++) {		//will set channel "ch" to 1
			grp = grp + "0"; 			//to grp.
		}							
		
		grp = grp + "1"; 
		for (int i=ch+1; i<16; i++) {
			grp = grp + "0";
		}
		
		if ( !DISP ) {
			setDisp = 1;
		}
		
		String getUrl = new StringBuilder(getHttpPath()).append("/")
										.append(NVR_AUDIO_CH_SELECT_API)
										.append("?")
										.append(CH_SELECT_API_I_SESSION)
										.append("=")
										.append(sessionCode)
										.append("&")
										.append(CH_SELECT_API_I_NDISP)
										.append("=")
										.append(setDisp)
										.append("&") 
										.append(CH_SELECT_API_I_NGROUP)
										.append("=")
										.append(DISP ? ch : 0)
										.append("&")
										.append(CH_SELECT_API_I_CH_ENABLE)
										.append("=")
										.append(grp)
										.append("&")
										.append(CH_SELECT_API_I_AUDIO)
										.append("=")
										.append("1")	//Always 1
										.toString();
		
		// log without the account and password part of the URL
		LogUtil.d("Stream Config API " + getHttpPath(mIp, mPort) + getUrl.substring(getHttpPath().length()));
		return getUrl;
	}

	
	/**
	 * The time string is sent unencoded as the EVENT value. AUDIO_ENABLE is 1 when enable is true,
	 * and the CH_ENABLE mask follows the same rule as getChannelSelect.
	 */
	public String getPlaybackConfigApi(String sessionCode, int ch, boolean enable, String time){
		String grp = "";
		for (int i=0; i<ch; i++) {		//will set channel "ch" to 1
			grp = grp + "0"; 			//to grp.
		}							
		
		grp = grp + "1"; 
		for (int i=ch+1; i<16; i++) {
			grp = grp + "0";
		}
		
		String getUrl = new StringBuilder(getHttpPath()).append("/")
				.append(DVR_PLAYBACK_CONFIG_API)
				.append("?")
				.append(DVR_PLAYBACK_CONFIG_API_I_SESSION)
				.append("=")
				.append(sessionCode)
				.append("&")
				.append(DVR_PLAYBACK_CONFIG_API_I_TIME)
				.append("=")
				.append(time)
				.append("&") 
				.append(CH_SELECT_API_I_CH_ENABLE)
				.append("=")
				.append(grp)
				.append("&")
				.append(CH_SELECT_API_I_AUDIO)
				.append("=")
				.append(enable ? 1 : 0)
				.toString();
		
		// log without the account and password part of the URL
		LogUtil.d("Playback Config API " + getHttpPath(mIp, mPort) + getUrl.substring(getHttpPath().length()));
		return getUrl;
	}
	
	/**
	 * The pause, play and stop builders differ only in their PLAYSTATE token; unlike the config
	 * builders, they do not log their URL.
	 */
	public String getPlayback_Pause_ConfigApi( String sessionCode, int ch, boolean enable) {
		String grp = "";
		for (int i=0; i<ch; i++) {		//will set channel "ch" to 1
			grp = grp + "0"; 			//to grp.
		}							
		
		grp = grp + "1"; 
		for (int i=ch+1; i<16; i++) {
			grp = grp + "0";
		}
		
		String getUrl = new StringBuilder(getHttpPath()).append("/")
				.append(DVR_PLAYBACK_CONFIG_API_STATUS)
				.append("?")
				.append(DVR_PLAYBACK_CONFIG_API_I_SESSION)
				.append("=")
				.append(sessionCode)
				.append("&")
				.append(DVR_PLAYBACK_CONFIG_API_PLAY_STATE)
				.append("=")
				.append(DVR_PLAYBACK_CONFIG_API_PAUSE)	//Format : ch=0001 0 0 0 --> ch 3 is enable
				.append("&")
				.append(CH_SELECT_API_I_CH_ENABLE)
				.append("=")
				.append(grp)
				.append("&")
				.append(CH_SELECT_API_I_AUDIO)
				.append("=")
				.append(enable ? 1 : 0)
				.toString();
		return getUrl;
	}
	
	public String getPlayback_play_ConfigApi( String sessionCode, int ch, boolean enable) {
		String grp = "";
		for (int i=0; i<ch; i++) {		//will set channel "ch" to 1
			grp = grp + "0"; 			//to grp.
		}							
		
		grp = grp + "1"; 
		for (int i=ch+1; i<16; i++) {
			grp = grp + "0";
		}
		
		String getUrl = new StringBuilder(getHttpPath()).append("/")
				.append(DVR_PLAYBACK_CONFIG_API_STATUS)
				.append("?")
				.append(DVR_PLAYBACK_CONFIG_API_I_SESSION)
				.append("=")
				.append(sessionCode)
				.append("&")
				.append(DVR_PLAYBACK_CONFIG_API_PLAY_STATE)
				.append("=")
				.append(DVR_PLAYBACK_CONFIG_API_PLAY)
				.append("&")
				.append(CH_SELECT_API_I_CH_ENABLE)
				.append("=")
				.append(grp)
				.append("&")
				.append(CH_SELECT_API_I_AUDIO)
				.append("=")
				.append(enable ? 1 : 0)
				.toString();
		return getUrl;
	}
	
	public String getPlayback_Stop_ConfigApi( String sessionCode, int ch, boolean enable) {
		String grp = "";
		for (int i=0; i<ch; i++) {		//will set channel "ch" to 1
			grp = grp + "0"; 			//to grp.
		}							
		
		grp = grp + "1"; 
		for (int i=ch+1; i<16; i++) {
			grp = grp + "0";
		}
		
		String getUrl = new StringBuilder(getHttpPath()).append("/")
				.append(DVR_PLAYBACK_CONFIG_API_STATUS)
				.append("?")
				.append(DVR_PLAYBACK_CONFIG_API_I_SESSION)
				.append("=")
				.append(sessionCode)
				.append("&")
				.append(DVR_PLAYBACK_CONFIG_API_PLAY_STATE)
				.append("=")
				.append(DVR_PLAYBACK_CONFIG_API_STOP)
				.append("&")
				.append(CH_SELECT_API_I_CH_ENABLE)
				.append("=")
				.append(grp)
				.append("&")
				.append(CH_SELECT_API_I_AUDIO)
				.append("=")
				.append(enable ? 1 : 0)
				.toString();
		return getUrl;
	}
	
	/**
	 * The NVR and DVR config files are fetched straight from the device root, with no query.
	 */
	public String getNVR_Camera_CFG_Info(){
		return new StringBuilder(getHttpPath()).append("/")
												.append(GET_NVR_CFG)
												.toString();
	}
	
	public String getDVR_Camera_CFG_Info(){
		return new StringBuilder(getHttpPath()).append("/")
												.append(GET_DVR_CFG)
												.toString();
	}
	
	/**
	 * account and password go through encodeParam, while ip and port are appended raw. mode, path1
	 * and path2 are fixed in the literal tail and only enable varies.
	 */
	public String setNVR_Camera_Info(int ch, String ip, String port, String account, String password, int enable){
		return new StringBuilder(getHttpPath())
				.append("/")
				.append(SET_NVR_IPCAM_INFO)
				.append("?ch=")
				.append(ch)
				.append("&ip=")
				.append(ip)
				.append("&port=")
				.append(port)
				.append("&user=")
				.append(encodeParam(account))
				.append("&passwd=")
				.append(encodeParam(password))
				.append("&mode=0&path1=&path2=v2&enable=")
				.append(enable)
				.toString();
	}
	
	/**
	 * Sends the same parameter set as setNVR_Camera_Info, but to the connection-status CGI.
	 */
	public String getNVR_Camera_Info(int ch, String ip, String port, String account, String password, int enable){
		return new StringBuilder(getHttpPath())
				.append("/")
				.append(GET_NVR_IPCAM_INFO)
				.append("?ch=")
				.append(ch)
				.append("&ip=")
				.append(ip)
				.append("&port=")
				.append(port)
				.append("&user=")
				.append(encodeParam(account))
				.append("&passwd=")
				.append(encodeParam(password))
				.append("&mode=0&path1=&path2=v2&enable=")
				.append(enable)
				.toString();
	}
	
	/**
	 * ch is a String and is appended without encoding.
	 */
	public String getNVR_Camera_Title(String ch){
		return new StringBuilder(getHttpPath())
				.append("/")
				.append(GET_NVR_IPCAM_TITLE)
				.append("?ch=")
				.append(ch)
				.toString();
	}
	
	/**
	 * The title is URL-encoded, so "Front Door" is sent as "Front+Door".
	 */
	public String setNVR_Camera_Title(int ch, String title){
		return new StringBuilder(getHttpPath())
				.append("/")
				.append(SET_NVR_IPCAM_TITLE)
				.append("?ch=")
				.append(ch)
				.append("&title=")
				.append(encodeParam(title))
				.toString();
	}
	
	/**
	 * Returns null for null, and StringBuilder then appends it as "null". UTF-8 is a charset every
	 * Java platform must support, so the catch branch, which returns the raw value, is not reached
	 * in practice.
	 */
	private static String encodeParam(String value) {
		if (value == null) return null;
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	/**
	 * Maps Rate from -3..3 to a label and a PLAYSTATE token; for example, Rate 2 gives label "4x"
	 * and token FF4. Any other Rate returns null before the TextView is touched. Because the
	 * method calls setText, it must run on the thread that owns speed, normally the UI thread.
	 */
	public String getPlayback_Rate_ConfigApi( String sessionCode, int ch, boolean enable, int Rate, TextView speed) {
		String grp = "";
		for (int i=0; i<ch; i++) {		//will set channel "ch" to 1
			grp = grp + "0"; 			//to grp.
		}							
		
		grp = grp + "1"; 
		for (int i=ch+1; i<16; i++) {
			grp = grp + "0";
		}
		
		String rateAPI, responseStr;
		
		switch (Rate){
		case -3: responseStr = "-8x"; rateAPI = DVR_PLAYBACK_CONFIG_API_REVERSE_OCTUPLE; break;
		case -2: responseStr = "-4x"; rateAPI = DVR_PLAYBACK_CONFIG_API_REVERSE_QUADRUPING; break;
		case -1: responseStr = "-2x"; rateAPI = DVR_PLAYBACK_CONFIG_API_REVERSE_DOUBLE; break;
		case 0: responseStr = "1x"; rateAPI = DVR_PLAYBACK_CONFIG_API_PLAY; break;
		case 1: responseStr = "2x"; rateAPI = DVR_PLAYBACK_CONFIG_API_FAST_DOUBLE; break;
		case 2: responseStr = "4x"; rateAPI = DVR_PLAYBACK_CONFIG_API_FAST_QUADRUPING; break;
		case 3: responseStr = "8x"; rateAPI = DVR_PLAYBACK_CONFIG_API_FAST_OCTUPLE; break;
		default: 
			return null;
		}
		
		// The label is updated before the URL is built, so the TextView shows the new rate even if
		// the request later fails.
		speed.setText(responseStr);
		
		String getUrl = new StringBuilder(getHttpPath()).append("/")
				.append(DVR_PLAYBACK_CONFIG_API_STATUS)
				.append("?")
				.append(DVR_PLAYBACK_CONFIG_API_I_SESSION)
				.append("=")
				.append(sessionCode)
				.append("&")
				.append(DVR_PLAYBACK_CONFIG_API_PLAY_STATE)
				.append("=")
				.append(rateAPI)
				.append("&")
				.append(CH_SELECT_API_I_CH_ENABLE)
				.append("=")
				.append(grp)
				.append("&")
				.append(CH_SELECT_API_I_AUDIO)
				.append("=")
				.append(enable ? 1 : 0)
				.toString();
		return getUrl;
	}
	
	/**
	 * Returns 0 until setSID stores a session id.
	 */
	public int getSID(){
		return mSID;
	}
	
	public void setSID(int sid){
		this.mSID = sid;
	}
	
	public void setUid(String uid){
		mUid = uid;
	}
	
	public String getUid(){
		return mUid;
	}
	
	/**
	 * Replaces the default of -1, which means no map position has been assigned.
	 */
	public void setMapIndex(int index){
		m_MapIndex = index;
	}
	
	public int getMapIndex(){
		return m_MapIndex;
	}
	
}
