/*
 * Implements the SDK base class by delegating to connection, stream and playback modules that
 * share one device map, and adds playback of recorded clips stored in S3. Initialize must run
 * first, because it creates that map and all three modules that the live and playback calls use
 * with the session id m_iSID. getAWSInfo reads a device id and uid from the camera, exchanges them
 * for temporary S3 credentials, lists the clip keys into arr_file_key and returns the first and
 * last clip names. startPlayBackMultiFile then runs a background thread that walks arr_file_key
 * from a start time, keeps a window of clips around play_index downloaded through
 * downloadvideofile, and plays each clip in turn. stopPlayBackMultiFile and NextPart end that
 * thread through thread_run, while the thread and the S3 transfer listeners share fin_file_lst and
 * download_file_lst.
 */
package com.talsavan.Main;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.talsavan.ConnectManager.ConnectModule;
import com.talsavan.NodeManager.NodeSite;
import com.talsavan.PlaybackManager.PlaybackModule;
import com.talsavan.StreamManager.StreamModule;
import com.talsavan.lib.utils.UrlUtil;
import com.pelneRa.common.DeviceInfo;
import com.pelneRa.common.ErrorStateCode;
import com.pelneRa.common.SDKBaseImplements;
import com.pelneRa.main.ImageCallback;
import com.pelneRa.main.MobileSDKCallback;

import java.io.File;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class HuntSDK extends SDKBaseImplements{
	private String			TAG 							= "Hunt SDK";
	private ConnectModule 	m_ConnectionManager;
	private StreamModule	m_StreamManager;
	private PlaybackModule 	m_PlaybackManager;

	/**
	 * Created in Init_multi_devices and passed to the stream and playback modules, so they see the
	 * same entries; a null value means the SDK is not initialized.
	 */
	private HashMap<Integer, HuntInfo> m_mapDevices;
	private int 			m_iDevicesCount 				= 0;
	/**
	 * Session id passed to every connection, stream and playback call in this class.
	 */
	private int  			m_iSID 							= 0;
	
	String 					AwsInfoApi 						= "https://hs.camera-vendor.example/hs/registerp.php";
	/**
	 * Key/value pairs parsed from the token response in getAWSInfo; listAWSkey and
	 * downloadvideofile read the S3 credentials, bucket and path from it, so getAWSInfo must run
	 * before either of them.
	 */
	Hashtable<String,String> AwsInfohashtable;
	private NodeSite 		newNode;
	/**
	 * Full S3 object keys of the clips under the listed path; S3 lists keys in lexicographic
	 * order, which the playback thread walks as time order. It is null when listing failed.
	 */
	String[] 				arr_file_key;
	/**
	 * Index into arr_file_key of the clip now playing; -1 means no playback thread is active,
	 * which startPlayBackMultiFile waits for before starting another.
	 */
	volatile int 			play_index						= -1;
	/**
	 * Clips kept downloaded on each side of play_index; with 2 and play_index 5, indices 3 to 7
	 * are kept, five files.
	 */
	int						buffer_range					=  2;
	/**
	 * Cleared by stopPlayBackMultiFile to make the playback thread leave its loops and clean up.
	 */
	volatile boolean 		thread_run						=  false;
	volatile boolean		skip_flag						=  false;
	
	/**
	 * Local folder for downloaded clips; it is emptied at each playback start and trimmed to the
	 * buffer window after each completed download.
	 */
	static String 			sSavePathKbro 					= Environment.getExternalStorageDirectory().getPath() + "/Hunt videos/" + "Kbro";
	
	/**
	 * CalendarPlay holds the start time of the current clip, while CalendarStart and CalendarEnd
	 * bound the seek bar window that NextPart shifts.
	 */
	Calendar CalendarPlay = Calendar.getInstance();
	Calendar CalendarStart = Calendar.getInstance();
	Calendar CalendarEnd = Calendar.getInstance();
	
	/**
	 * Parses and formats the timestamps that clip file names begin with; parse reads only the
	 * leading digits, so a trailing extension is ignored.
	 */
	SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
	SimpleDateFormat fmtHour = new SimpleDateFormat("hh");
	SimpleDateFormat fmtMin = new SimpleDateFormat("mm");
	
	SeekBar m_SeekBar;
	TextView m_txtStrSeekbarStart;
	TextView m_txtStrSeekbarEnd;
	Context m_Context;
	/**
	 * Keys of completed downloads that are on disk; synchronized because the playback thread and
	 * the transfer listeners both change it.
	 */
	List<String> fin_file_lst = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Keys with a download in flight, checked before each request so the same key is not fetched
	 * twice at once.
	 */
	List<String> download_file_lst = Collections.synchronizedList(new ArrayList<String>());
	
	public HuntSDK(ImageCallback ImageCallback, MobileSDKCallback StatusCallback)
	{
		super(ImageCallback, StatusCallback);
	}
	
	@Override
	public int Initialize()
	{
		// Sets up for exactly one device.
		return Init_multi_devices(1);
	}
	
	@Override
	public void Deinitialize()
	{
		if(m_mapDevices != null)
		{
			// forget all devices
			m_mapDevices.clear();
			// Setting the map to null lets Initialize run again, since Init_multi_devices refuses
			// while the map exists.
			m_mapDevices = null;       
		}
		
		// release the connection manager
		if(m_ConnectionManager != null)
		{
			m_ConnectionManager.release_all();
			m_ConnectionManager = null;        	
		}
		
		if (m_StreamManager != null)
		{
			m_StreamManager.videoStreamStop(m_iSID);
			m_StreamManager.audioStreamStop(m_iSID);
			m_StreamManager = null;
		}
	}
	
	@Override
	public int ConnectNode(DeviceInfo newNode)
	{
		int iConnStatus;
		
		if (m_ConnectionManager == null)
			return ErrorStateCode.error_connect_not_initialized;

		m_ConnectionManager.init_connect(m_mapDevices);
		// Copies the caller's details, including the P2P account and UID, into a new HuntInfo
		// whose controllers start as null.
		HuntInfo newHuntNode = new HuntInfo(
				newNode.getName(), 
				newNode.getIP(), 
				newNode.getPort(), 
				newNode.getAccount(), 
				newNode.getPassword(), 
				newNode.getP2PAccount(), 
				newNode.getP2PPassword(), 
				newNode.getUID());
		
		// The connect module's status is returned unchanged; error_connect_not_initialized is
		// returned only when Initialize has not run.
		iConnStatus = m_ConnectionManager.connect(newHuntNode);

		return iConnStatus;
	}
	
	@Override
	public void DisconnectNode()
	{
		if (m_ConnectionManager != null)
		{
			// Both streams of the session are stopped before the session is disconnected.
			m_StreamManager.audioStreamStop(m_iSID);
			m_StreamManager.videoStreamStop(m_iSID);
			m_ConnectionManager.disconnect(m_iSID);		
		}
	}
	
	@Override
	public boolean GetNodeConnectionState()
	{
		return m_ConnectionManager.getConnectionState(m_iSID);
	}
	
	@Override
	public InputStream GetIPCamAudioLiveStream()
	{
		return m_StreamManager.getAudioStream(m_iSID);
	}

	@Override
	public InputStream GetIPCamVideoLiveStream(boolean isHDQuality)
	{
		m_StreamManager.setQuality(isHDQuality);
		return m_StreamManager.getVideoStream(m_iSID);
	}
	
	@Override
	public InputStream GetNVRLiveStream(int iChannelID, boolean bIsHDQuality)
	{
		m_StreamManager.setQuality(bIsHDQuality);
		m_StreamManager.setChannel(iChannelID);
		return m_StreamManager.getVideoStream(m_iSID);
	}

	@Override
	public void SetBitmapFormat(int pixelFormat)
	{
		super.SetBitmapFormat(pixelFormat);
	}
	
	@Override
	public void VideoLiveStart(int livePlayType, boolean isHDQuality)
	{
		m_StreamManager.setQuality(isHDQuality);
		m_StreamManager.videoStreamStart(m_iSID);
	}
	
	@Override
	public void VideoLiveStop()
	{
		m_StreamManager.videoStreamStop(m_iSID);
	}
	
	@Override
	public void AudioLiveStart()
	{
		m_StreamManager.audioStreamStart(m_iSID);
	}
	
	@Override
	public void AudioLiveStop()
	{
		m_StreamManager.audioStreamStop(m_iSID);
	}
	
	//Playback
	@Override
	public ArrayList<String> GetIPCamEventsDateList()
	{
		return m_PlaybackManager.getIPCamPlaybackDateList(m_iSID);
	}
	
	@Override
	public ArrayList<String> GetIPCamEventsTimeList(String date)
	{
		return m_PlaybackManager.getIPCamPlaybackTimeList(date);
	}

	@Override
	public void GetIPCamEventFile(String timeStamp, String channel)
	{
		m_PlaybackManager.getIPCamPlaybackFile(timeStamp, channel);
	}
	
	@Override
	public int getStatus()
	{
		return m_PlaybackManager.getStatus();
	}
	
	@Override
	public int getDuration()
	{
		return m_PlaybackManager.getDuration();
	}
	
	@Override
	public void startPlayBackFile(ImageView PlayBackimageView, String filepath)
	{
		m_PlaybackManager.startPlayBackFile(PlayBackimageView, filepath);
	}

	@Override
	public void stopPlayBackFile()
	{
		m_PlaybackManager.stopPlayBackFile();
	}
	
	/**
	 * Rejects a count of zero or less and a second initialization, each with its own error code.
	 * Otherwise it builds the map first, because the stream and playback modules take it in their
	 * constructors, and returns 0.
	 */
	private int Init_multi_devices(int iDevicesCount)
	{
		m_iDevicesCount = iDevicesCount;
		
		if(m_iDevicesCount <= 0)
		{
			Log.e(TAG, "The main-manager size is error");
			return ErrorStateCode.error_connect_size;
		}
		
		if(m_mapDevices != null)
		{
			Log.e(TAG, "The main-manager has been initialized");
			return ErrorStateCode.error_connect_already_initialize;
		}
		
		m_mapDevices = new HashMap<Integer, HuntInfo>();
		m_ConnectionManager = new ConnectModule(m_iDevicesCount);
		m_StreamManager = new StreamModule(m_ImageCallback, m_ChangeStatusCallback, m_mapDevices);
		m_PlaybackManager = new PlaybackModule(m_ChangeStatusCallback, m_mapDevices);

		
		Log.v(TAG, "The main-manager is initialized successfully");
		
		return 0;
	}

	@Override
	public String[] getAWSInfo(DeviceInfo node){
		Hashtable<String,String> hashtable = new Hashtable<String,String>();
		// Replaced on every call, so values from an earlier device are not reused.
		AwsInfohashtable = new Hashtable<String,String>();
		
		// The NodeSite built from these details supplies the two camera API URLs queried below.
		newNode = new NodeSite(node.getName(), node.getIP(), node.getPort(), node.getAccount(),node.getPassword());
        String P2PAPI = newNode.getP2PApi();
        
        String ConfigListAPI = newNode.getConfigListApi();
        String uidstr = UrlUtil.getString(P2PAPI);
        System.out.println(P2PAPI);

        // Takes the text after the first "=" and before any second one; a response with no "="
        // throws ArrayIndexOutOfBoundsException.
        String uid = uidstr.split("=")[1];

        String config = UrlUtil.getString(ConfigListAPI);
        
        // The config is "<br>"-separated key=value entries; "a=b<br>c" gives a→b and c→"", and an
        // entry with two "=" signs is dropped.
        String[] splitconfig = config.split("<br>");
        for (String tmp : splitconfig){
            String[] keyvalue =  tmp.split("=");
            if (keyvalue.length==2)hashtable.put(keyvalue[0], keyvalue[1] );
            else if (keyvalue.length==1)hashtable.put(keyvalue[0],"");
        }

        String id = hashtable.get("Network.DIPS.ID");
		String token_url = AwsInfoApi + "?func=get_token&id="+id+"&uid="+uid;
		String token_ori = UrlUtil.getString(token_url);
		
		// Flattens the JSON-like reply by stripping braces, quotes and backslashes, then splits on
		// commas and colons; {"bucket":"b","path":"p"} becomes bucket→b and path→p, and a value
		// that contains a colon is dropped.
		String infos[] = token_ori.replace("}","").replace("{","").replace("\"","").replace("\\","").split(",");
		
		for (String tmp : infos){
            String[] tmpinfo =  tmp.split(":");
            if (tmpinfo.length==2)AwsInfohashtable.put(tmpinfo[0], tmpinfo[1] );
            else if (tmpinfo.length==1)AwsInfohashtable.put(tmpinfo[0],"");
        }
		
		listAWSkey();
		// A failed or empty listing means there is nothing to play, so null is returned.
		if (arr_file_key == null || arr_file_key.length == 0) return null;
		String[] arr_threeelemtp = new String[2];
		// Each name is the last path segment up to its first dot, so "a/b/c.mp4" gives "c";
		// element 0 is the first key and element 1 the last.
		arr_threeelemtp[0] = arr_file_key[0].split("/")[arr_file_key[0].split("/").length - 1].split("\\.")[0];
		arr_threeelemtp[1] = arr_file_key[arr_file_key.length - 1].split("/")[arr_file_key[arr_file_key.length - 1].split("/").length - 1].split("\\.")[0];
		
		return arr_threeelemtp;
	}

	@Override
	public void setUIComponent(SeekBar SeekBar, TextView txtStrSeekbarStart, TextView txtStrSeekbarEnd, Context context) {
		// These views are updated from the playback thread through runOnUiThread, and the Context
		// is cast to Activity there, so it must be one.
		m_SeekBar = SeekBar;
		m_txtStrSeekbarStart = txtStrSeekbarStart;
		m_txtStrSeekbarEnd = txtStrSeekbarEnd;
		m_Context = context;		
	}

	private void listAWSkey(){
		try {

			String path = AwsInfohashtable.get("path");
			// A trailing "/" makes the prefix match only objects inside that folder, and the "/"
			// delimiter leaves out deeper subfolders.
			if (!path.endsWith("/")) {
				path += "/";
			}

			System.out.println("Listing objects");
            AmazonS3 s3Client = new AmazonS3Client(new BasicSessionCredentials(AwsInfohashtable.get("AWS_ACCESS_KEY_ID") , AwsInfohashtable.get("AWS_SECRET_ACCESS_KEY") , AwsInfohashtable.get("AWS_SESSION_TOKEN") ));
            s3Client.setRegion(Region.getRegion(Regions.AP_NORTHEAST_1));
            s3Client.setEndpoint("https://s3-ap-northeast-1.amazonaws.com/");
            final List<S3ObjectSummary> summaries = s3Client.listObjects(new ListObjectsRequest()
				.withBucketName(AwsInfohashtable.get("bucket")).withPrefix(path).withDelimiter("/")).getObjectSummaries();
			arr_file_key = new String[summaries.size()];
			for (int i=0;i<summaries.size();i++){
				arr_file_key[i] = summaries.get(i).getKey();
			}
	        
			System.out.println("Listing objects");

         } catch (AmazonServiceException ase) {
            System.out.println("Caught an AmazonServiceException, which means your request made it "
                    + "to Amazon S3, but was rejected with an error response"
                    + " for some reason.");
            System.out.println("Error Message:    " + ase.getMessage());
            System.out.println("HTTP Status Code: " + ase.getStatusCode());
            System.out.println("AWS Error Code:   " + ase.getErrorCode());
            System.out.println("Error Type:       " + ase.getErrorType());
            System.out.println("Request ID:       " + ase.getRequestId());
            // Either failure leaves arr_file_key null, which getAWSInfo reports by returning null.
            arr_file_key = null;
         } catch (AmazonClientException ace) {
            System.out.println("Caught an AmazonClientException, which means the client encountered "
                    + "an internal error while trying to communicate with S3, "
                    + "such as not being able to access the network.");
            System.out.println("Error Message: " + ace.getMessage());
            arr_file_key = null;
         }
		
	}
	
	@Override
	public void startPlayBackMultiFile(final String sTime, final ImageView PlayBackimageView){
		// Emptying the folder matters because downloadvideofile treats any file already present as
		// finished.
		File folder = new File(sSavePathKbro);
	    if (!folder.isDirectory()) {
	        folder.mkdirs();
	    }
	    for (File file : folder.listFiles()) {
	        if(file.isFile() && file.exists())
	        	file.delete();
	    }
		// wait for the previous playback thread to finish
		while(play_index!=-1){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		};
		thread_run = true;
		Thread t1 = new Thread(new Runnable() {
		    public void run() {
		    	// Picks the first key whose name matches sTime to the minute (the first 12
		    	// digits), or failing that, the first key later than sTime. If no key qualifies,
		    	// play_index stays -1, the loop below is skipped and the thread ends at once.
		    	for (int i=0;i<arr_file_key.length;i++){
		    		if(sTime.substring(0, 12).equals(arr_file_key[i].split("/")[arr_file_key[i].split("/").length - 1].substring(0, 12))){
		    			play_index = i;
						break;
					}else{
						try {
							if(fmt.parse(sTime).getTime()<fmt.parse(arr_file_key[i].split("/")[arr_file_key[i].split("/").length - 1]).getTime()){
								play_index = i;	
								break;
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}
				// Runs until the index passes the last key or thread_run is cleared.
				while(play_index>=0&&play_index<arr_file_key.length&&thread_run){
					if(skip_flag){
						skip_flag = false;
					}
					// keep the files around the current index downloaded
					for (int i=play_index-buffer_range;i<=play_index+buffer_range;i++){
						// Requests each key in the window that is neither finished nor in flight;
						// with play_index 0 only indices 0 to 2 exist on the low side, so those
						// are requested.
						if(i>=0&&i<arr_file_key.length){
							String download_file_key = arr_file_key[i].split("/")[arr_file_key[i].split("/").length - 1];
							if(!fin_file_lst.contains(download_file_key)&&!download_file_lst.contains(download_file_key)){
								Log.e(TAG, "download_file_lst Add " + download_file_key + "File List Length: " + download_file_lst.size());
								download_file_lst.add(download_file_key);
								downloadvideofile(download_file_key);
							}
						}
					}
					
					String fin_file_key = arr_file_key[play_index].split("/")[arr_file_key[play_index].split("/").length - 1];
					try {
						// Sets CalendarPlay from the clip name without its extension, for the seek
						// bar update below.
						CalendarPlay.setTime(fmt.parse(fin_file_key.split("\\.")[0]));
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
					
					try {
						// Waits until this key is in fin_file_lst (put there by the download
						// listener, or at once for a file already on disk), requesting it again
						// if an earlier attempt failed.
						while(!fin_file_lst.contains(fin_file_key)&&thread_run){
							if(!download_file_lst.contains(fin_file_key)){
								download_file_lst.add(fin_file_key);
								downloadvideofile(fin_file_key);
							}
							Thread.sleep(100);
						}
						
						if(thread_run){
							// Only a fully downloaded local copy is played.
							startPlayBackFile(PlayBackimageView, sSavePathKbro + "/" + fin_file_key);
					        ((Activity) m_Context).runOnUiThread(new Runnable(){
					            @Override
					            public void run(){
				    			// Progress is whole minutes from CalendarStart to the clip start;
				    			// a clip 12 minutes in sets progress 12.
				    			m_SeekBar.setProgress((int) ((CalendarPlay.getTimeInMillis() - CalendarStart.getTimeInMillis()) / 60000 ));
					            }
					        });
						}
						// Waits for the playback module to report status 4 and then status 5
						// before moving on; either wait ends early when thread_run is cleared.
						while(getStatus()!=4&&thread_run&&!skip_flag){
							Thread.sleep(100);
						}
						Log.e("Playback testttttttttttttt", "Duration: " + getDuration());
						while(getStatus()!=5&&thread_run&&!skip_flag){
							Thread.sleep(100);
						}
						if(!skip_flag)
							play_index++;
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
				// Runs on every exit: it stops the player, empties both lists and resets
				// play_index to -1, which releases a waiting startPlayBackMultiFile.
				stopPlayBackFile();
				fin_file_lst.clear();
				download_file_lst.clear();
				play_index = -1;
		    }
		});
		t1.start();
		
	}
	@Override
	public void stopPlayBackMultiFile(){
		// Only signals the thread, which notices it after its current sleep, so play_index may
		// still be set when this returns.
		thread_run = false;
	}
	@Override
	public void NextPart(boolean next, ImageView PlayBackimageView){
		
		int minute;
		if(next){
			minute = 30;
		}else{
			minute = -30;
		}
		
		// Moves the window 30 minutes either way and restarts at its new start; a 10:00 to 10:30
		// window becomes 10:30 to 11:00.
		CalendarEnd.add(Calendar.MINUTE, minute);
		CalendarStart.add(Calendar.MINUTE, minute);
		CalendarPlay.setTime(CalendarStart.getTime());
		stopPlayBackMultiFile();
		stopPlayBackFile();
		// startPlayBackMultiFile waits until the stopped thread resets play_index, so this call
		// blocks the caller until then.
		startPlayBackMultiFile(fmt.format(CalendarPlay.getTime()), PlayBackimageView);

        ((Activity) m_Context).runOnUiThread(new Runnable(){
            @Override
            public void run(){
        		// The "hh" format is a 12-hour clock, so 13:30 is shown as 01:30.
        		m_txtStrSeekbarStart.setText(fmtHour.format(CalendarPlay.getTime()) + ":" + fmtMin.format(CalendarPlay.getTime()));
        		m_txtStrSeekbarEnd.setText(fmtHour.format(CalendarEnd.getTime()) + ":" + fmtMin.format(CalendarEnd.getTime()));
	            }
	        });
	}
	
	/**
	 * Starts an asynchronous S3 transfer for a key not yet on disk. When it completes, the
	 * listener moves the key from download_file_lst to fin_file_lst and then deletes local files
	 * outside the window around play_index.
	 */
	private void downloadvideofile( final String file_key ){
		new File(sSavePathKbro).mkdirs();
		final File DestFile = new File(sSavePathKbro, file_key);
		if(!DestFile.exists()){
            AmazonS3 s3Client = new AmazonS3Client(new BasicSessionCredentials(AwsInfohashtable.get("AWS_ACCESS_KEY_ID") , AwsInfohashtable.get("AWS_SECRET_ACCESS_KEY") , AwsInfohashtable.get("AWS_SESSION_TOKEN") ));
            s3Client.setRegion(Region.getRegion(Regions.AP_NORTHEAST_1));
            s3Client.setEndpoint("https://s3-ap-northeast-1.amazonaws.com/");
            
            TransferUtility transferUtility =
    				new TransferUtility(s3Client, m_Context);
            // The path is joined to the bucket name, and the file name alone is passed as the key.
            TransferObserver observer = transferUtility.download(
            		AwsInfohashtable.get("bucket") + "/" + AwsInfohashtable.get("path"), file_key, DestFile);
			observer.setTransferListener(new TransferListener() {
				@Override
                public void onStateChanged(int id, TransferState state) {
                    if (state == TransferState.COMPLETED) {
            	        File NowDestFile = new File(sSavePathKbro, file_key);
            	        // Adding only when the file exists and is not yet listed keeps repeated
            	        // completion events from duplicating the key.
            	        if(!fin_file_lst.contains(file_key) && NowDestFile.exists()){
            	        	fin_file_lst.add(file_key);
            	        	download_file_lst.remove(file_key);
            	        	Log.e(TAG, "Add: " + file_key + "File List Length: " + fin_file_lst.size());
            	        	Log.e(TAG, "download_file_lst remove: " + file_key + "File List Length: " + download_file_lst.size());
            	        }
            	        // delete downloaded files outside the buffer window
            	        File flist[] = new File(sSavePathKbro).listFiles();
            	        if(flist.length>0){
							for (int j = 0; j < flist.length; j++) {
								int flag_of = 1;
								// A local file is kept if its name matches any key within
								// buffer_range of play_index. Any other file is deleted and
								// dropped from fin_file_lst unless it is still being downloaded,
								// so it is fetched again if playback returns to it.
								for (int k=play_index-buffer_range;k<=play_index+buffer_range;k++){
									if(k<arr_file_key.length&&k>=0){
										if(flist[j].getName().equals(arr_file_key[k].split("/")[arr_file_key[k].split("/").length - 1]))
											flag_of = 0;
									}
								}
								if(flag_of!=0){
									if(!download_file_lst.contains(flist[j].getName())){
										fin_file_lst.remove(flist[j].getName());
										Log.e(TAG, "Remove: " + flist[j].getName() + "File List Length: " + fin_file_lst.size());
										flist[j].delete();
									}
								}
							}
            	        }
                    }
				}

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                }

                @Override
                public void onError(int id, Exception ex) {
					Log.e(TAG, "Error " + ex);
					// a partial file would stop the next request for this key
					DestFile.delete();
					// Clearing the in-flight mark lets the playback thread request this key again.
					download_file_lst.remove(file_key);
                }

            });
		}else if(!fin_file_lst.contains(file_key)){
			// a file already on disk is finished as it is
			fin_file_lst.add(file_key);
			download_file_lst.remove(file_key);
		}
	}
 
}
