/*
 * Shows a live camera picture received over a peer-to-peer link through MobileSDK, with controls
 * that send commands to the same device through gateway REST requests. connectVideo creates a
 * MobileSDK instance and connects a node on a worker thread, then starts video and audio. Frames
 * arrive in onImageReturn and are posted onto m_imgView on the main thread. Button actions go
 * through performRequest, and their results come back to onRequestSuccess or onRequestFailure,
 * which pick the command out of requestParameters[2] and update labelInfo and the buttons. Double
 * taps and flings on the image send zoom and pan commands directly through spiceManager. The
 * peer-to-peer session is closed in onPause and on every configuration change, and reopened in
 * onResume or straight after the rotation.
 */
package com.brinonix.homesys.view;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.R;
import com.brinonix.homesys.data.storage.StorageUtils;
import com.brinonix.homesys.datav2.devices.DEVICECOMMAND;
import com.brinonix.homesys.datav2.devices.DIRECTION;
import com.brinonix.homesys.datav2.devices.Device;
import com.brinonix.homesys.datav2.devices.DeviceCmdParameters;
import com.brinonix.homesys.datav2.response.GenericResponse;
import com.brinonix.homesys.rest.DeviceCMDRequest;
import com.brinonix.homesys.rest.DeviceGETRequest;
import com.brinonix.homesys.rest.DeviceSnapshotRequest;
import com.brinonix.homesys.rest.utils.NetworkUtils;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.brinonix.homesys.utils.Utils;
import com.brinonix.homesys.view.utils.StringUtils;
import com.brinonix.homesys.view.videolan.HomeSysAbstractRequestActivity;
import com.pelneRa.common.DeviceInfo;
import com.pelneRa.main.ImageCallback;
import com.pelneRa.main.MobileSDK;
import com.pelneRa.main.MobileSDKCallback;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

/**
 * Typed on DeviceCMDRequest and GenericResponse, so command results from performRequest reach the
 * overridden onRequestSuccess and onRequestFailure below. ImageCallback and MobileSDKCallback
 * receive the frames, raw data and status from MobileSDK.
 */
public class LivePortraitP2PActivity extends HomeSysAbstractRequestActivity<DeviceCMDRequest, GenericResponse> implements ImageCallback, MobileSDKCallback {

	private static final String TAG = LivePortraitP2PActivity.class.getSimpleName();
	private static final String AUDIO_FILE_CONTENT_TYPE = "audio/amr";
	/**
	 * Milliseconds added to every countdown length, so a 30000 ms limit gives a 30800 ms timer
	 * that ticks every 500 ms.
	 */
	private static final int HANDLE_TICKER_DELAY_TIME = 800;

	private View mBufferingIndicator;
	
	/**
	 * Countdown for the current audio or video recording, replaced by each startCountDownTimer
	 * call; it is null until the first recording starts.
	 */
	private CountDownTimer cdTimer;
	
	GestureDetector gestureDetector;

	/**
	 * Last direction chosen by a fling; pan's success callback logs it.
	 */
	DIRECTION direction;

	private String cameraName;
	private String userLevel;
	private int deviceId;

	/**
	 * Set from the CAMERA_RTSP response and already converted from seconds to milliseconds.
	 */
	private int maxDuration; //live

	// request ...
	private boolean forVideo;
	
	/**
	 * When the intent has extras, onCreate multiplies this by 1000, so the default 12 becomes
	 * 12000 ms. That is the unit MediaRecorder.setMaxDuration and the countdown use.
	 */
	private int maxAudioRecordingLength = 12; // default 12 seconds
	private int maxVideoRecordingLength = 30; // default 30 seconds
	
	/**
	 * Static, so its value is shared by every instance of this activity and outlives one instance.
	 * The mic listener writes it just before doToggleMic reads it.
	 */
	private static boolean micToggled = false;

	private ImageButton liveRetryBtn;
	/**
	 * Live-session countdown; onStop cancels it if it was ever created.
	 */
	private CountDownTimer cdLiveTimer;

	private Handler mHandler;
	
	private RelativeLayout ttsLayout;
	private SharedPreferences settings;
	private Button ttsSendMessageBtn;
	private EditText ttsTextToSend;
	private TextView labelInfo;
	private TextView recordTimeView;
	private TextView liveName;
	private Button snapshotBtn;
	private ToggleButton toggle_camera;
	private ToggleButton toggle_mic;
	
	private Button sendTTSbtn;
	private int intScreenWidth;
	private int intScreenHeight;

	/**
	 * Layout params of m_imgView, captured in adjustImage and changed in place by ScreenRotate, so
	 * adjustImage must have run before any rotation.
	 */
	private ViewGroup.LayoutParams params;
	private FrameLayout.LayoutParams layoutParams;

	/**
	 * A new recorder is built by each initRecorder call and released by onStopRecord.
	 */
	private MediaRecorder greetingRecorder;

	/**
	 * One temp file reused for every recording: deleted before each new recording, read for the
	 * CAMERA_PLAYVOICE upload, deleted again on failure.
	 */
	private String tmpAudioFilePath;
	
	/**
	 * Set by a failed CAMERA_RECORDSTART and cleared by a successful one. When the camera toggle
	 * is unchecked, it decides between sending CAMERA_RECORDSTOP and only resetting the UI.
	 */
	private boolean RECORD_START_FAILED = false;
	/**
	 * True from the start of a video recording until its countdown finishes; it guards
	 * cdTimer.cancel in the camera listener.
	 */
	private boolean timerStarted = false;

	/**
	 * Starting level from the intent (default 0), stepped by each double tap within
	 * 0..zoomLevelMax.
	 */
	private Integer zoomLevel; //
	private Integer zoomLevelMax; //
	private boolean playing = false;
	private Surface mSurface = null;
	private int oriWidth = 0;
	private int oriheight = 0;
	/**
	 * True while the image fills the whole screen after ScreenRotate. adjustImage stores the
	 * portrait size in preferences only while this is false.
	 */
	private boolean rotateStatus = false;
	/**
	 * Set by onPause so that onResume knows to reconnect the peer-to-peer session.
	 */
	private boolean p2pClosedOnPause = false;
	/** Set when a zoom request is sent, cleared if it fails */
	private boolean performingZoom = false;
	private String rtspURL = null;
	/** One request has been sent to zoom to the desired value */
	private boolean inZoomMode = false;
	/** Current direction. true : toward zoomLevelMax; false : toward 0 */
	private boolean zoomUp = true;

	/**
	 * Spinner shown by startDialog at creation and dismissed by connectVideo's worker once a node
	 * connects.
	 */
	protected ProgressDialog dialogSMS;

	/**
	 * Replaced by a new instance on every connectVideo call; closeP2P stops and deinitializes
	 * whichever instance is current.
	 */
	private MobileSDK m_MobileSDK;
	private DeviceInfo m_Node3;
	/**
	 * Result of ConnectNode: a negative value is an error code, otherwise the connected device
	 * type.
	 */
	private int m_iNode3;

	/**
	 * Created with the activity on the main thread, so runnables posted to it run there.
	 */
	private Handler m_imgHandler = new Handler();
	private ImageView   m_imgView;	

	/**
	 * Passed to MobileSDK.Initialize on every connect.
	 */
	private int m_iSelectedBrand = 1;

	
	public LivePortraitP2PActivity() {
		super(DeviceCMDRequest.class);
	}

	/**
	 * Both orientations tear down and reconnect the session the same way, then resize the image
	 * through ScreenRotate. Only the action bar differs: it is hidden in landscape so the picture
	 * can use the full screen.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);	    

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getActionBar().hide();
			closeP2P();
			connectVideo();				
			ScreenRotate();
			

		} else {
			getActionBar().show();
			closeP2P();
			connectVideo();					
			ScreenRotate();
				
		}

		BackgroundUtils.displayBackground(getApplicationContext(), this);
	}

	/**
	 * Closes the session whenever the activity leaves the foreground; the flag tells onResume to
	 * reconnect.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		this.closeP2P();
		p2pClosedOnPause = true;
	}

	/**
	 * Reads micToggled, which the mic listener sets first. Checked: the other buttons are disabled
	 * and recording starts once the recorder is prepared. Unchecked: the recording is stopped and
	 * uploaded, the buttons are re-enabled and the countdown and timer view are cleared.
	 */
	private void doToggleMic() {
		if (micToggled) {
			enableActionButtons(false, toggle_mic);
			// prepare stuff for mic capture
			if (initRecorder()) {
				onStartRecord();
			} else {
				onAudioRecordFailed(R.string.live_portrait_recording_init_failed);
			}
		} else {
			onStopRecord();
			enableActionButtons(true, toggle_mic);
            // cdTimer is null until onStartRecord has started it once.
            if (cdTimer != null) {
                cdTimer.cancel(); //Stops CountDownTimer
            }
            recordTimeView.setVisibility(View.GONE); //To hide top right timer
			labelInfo.setText(R.string.live_portrait_sending_audio);
			labelInfo.setTextColor(ContextCompat.getColor(HomeSysApplication.getInstance(), R.color.red));
		}
	}

	/**
	 * Stops audio and video before disconnecting the node and deinitializing the SDK.
	 */
	public void closeP2P(){
		m_MobileSDK.AudioLiveStop();
		m_MobileSDK.VideoLiveStop();
		m_MobileSDK.DisconnectNode();
		m_MobileSDK.Deinitialize();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "onCreate");
		// Requested before super.onCreate because Android rejects requestFeature once content has
		// been added to the window.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		int orientation = this.getResources().getConfiguration().orientation;

		//Set up our ActionBar ...
		ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.actionbar_live);

		if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getActionBar().hide();
		} else {
			getActionBar().show();
		}

		BackgroundUtils.displayBackground(getApplicationContext(), this);

		super.onCreate(savedInstanceState);

		// Must come before initViews, because connectVideo (called from initViews) dismisses
		// dialogSMS from its worker thread once connected.
		startDialog();
		gatewayId = HomeSysSettings.getGatewayId(this);
		userLevel = HomeSysSettings.getUserLevel(this);
				
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// initialize our views ...
		initViews();

		// The content is explicitly made visible here and again on a CAMERA_RTSP success.
		findViewById(android.R.id.content).setVisibility(View.VISIBLE);
		((RelativeLayout)findViewById(R.id.live_portrait_layout_p2p)).setOnClickListener(null);

		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			deviceId = extras.getInt("deviceId");
			// Seconds from the intent turned into milliseconds, e.g. an extra of 20 gives 20000.
			maxAudioRecordingLength =  extras.getInt("audioRecordMaxLength", maxAudioRecordingLength) * 1000;
			maxVideoRecordingLength =  extras.getInt("videoRecordMaxLength", maxVideoRecordingLength) * 1000;
			zoomLevel = extras.getInt("zoomLevel", 0);
			zoomLevelMax = extras.getInt("zoomLevelMax", 0);
		} 

		if(extras != null) {
			cameraName = extras.getString("cameraName");
			liveName.setText(cameraName);
		} 

		// Runs after initViews because it needs the button references.
		manageUserLevelDisplay();

		// Checked: sends CAMERA_RECORDSTART and starts a countdown of maxVideoRecordingLength.
		// Unchecked, by the user or by the countdown's onFinish: cancels the countdown and
		// disables the toggle, then sends CAMERA_RECORDSTOP, or only resets the UI if the start
		// had failed.
		toggle_camera.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    enableActionButtons(false, toggle_camera);
                    labelInfo.setText(R.string.live_portrait_recording_video);
                    labelInfo.setTextColor(ContextCompat.getColor(HomeSysApplication.getInstance(), R.color.red));
                    // getParametersToSend returns null for CAMERA_RECORDSTART, so the command is
                    // sent without parameters.
                    performRequest(false, gatewayId, deviceId, DEVICECOMMAND.CAMERA_RECORDSTART, getParametersToSend(DEVICECOMMAND.CAMERA_RECORDSTART));
                    //Update Counter Text
                    recordTimeView.setVisibility(View.VISIBLE);
                    recordTimeView.setText(StringUtils.getTimeString(0));
                    timerStarted = true;
                    forVideo = true;
                    Utils.debugger.logInfo(TAG, "onCheckedChanged.isChecked" + " maxVideoRecordingLength=" + maxVideoRecordingLength);
                    startCountDownTimer(maxVideoRecordingLength);

                }
                else {
                	if (timerStarted) {
                        cdTimer.cancel(); //Stops CountDownTimer
                    }
                    // Stays disabled until initLabelAndHideTimeCount re-enables all buttons after
                    // the stop result or the reset.
                    toggle_camera.setEnabled(false);
                	if (RECORD_START_FAILED) {
                		//hide REC btn
                		initLabelAndHideTimeCount();
                	} else {
                		performRequest(false, gatewayId, deviceId, DEVICECOMMAND.CAMERA_RECORDSTOP, getParametersToSend(DEVICECOMMAND.CAMERA_RECORDSTOP));
                	}
                	

                }
            }
        });

		snapshotBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All buttons stay disabled until SnapshotRequestListener or snapshotToGallery
				// re-enables them.
				enableActionButtons(false, null);
				performBitmapRequest();
			}
		});

		toggle_mic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Stored before doToggleMic, which reads the field rather than a parameter.
				micToggled = isChecked;

				doToggleMic();
			}

		});


		sendTTSbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same button opens and closes the TTS panel; opening it hides labelInfo and
				// brings up the keyboard on the text field.
				if (ttsLayout.getVisibility() != View.VISIBLE) {
					labelInfo.setVisibility(View.GONE);
					ttsLayout.setVisibility(View.VISIBLE);
					ttsTextToSend.requestFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(ttsTextToSend, InputMethodManager.SHOW_IMPLICIT);
				} else {
					ttsLayout.setVisibility(View.GONE);
					labelInfo.setVisibility(View.VISIBLE);
				}
			}
		});
		ttsSendMessageBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ttsLayout.setVisibility(View.GONE);

				View view = getCurrentFocus();
				if (view != null) 
				{
					InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					labelInfo.setVisibility(View.VISIBLE);
				}

				// Blank or whitespace-only text sends nothing.
				if (ttsTextToSend.getText().toString() != null && ttsTextToSend.getText().toString().trim().length() > 0) {
					// getParametersToSend reads ttsTextToSend, so the request must be built before
					// the field is cleared on the next line.
					performRequest(false, gatewayId, deviceId, DEVICECOMMAND.CAMERA_TTS, getParametersToSend(DEVICECOMMAND.CAMERA_TTS));
					ttsTextToSend.setText("");
					updateUIsuccessMessage(R.string.live_portrait_sending_tts);
				}
			}
		});
		ttsTextToSend.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					// Lets the keyboard's send action follow exactly the same path as the send
					// button.
					ttsSendMessageBtn.performClick();

					handled = true;
				}
				return handled;
			}

		});

		// Path of the reusable temp recording that initRecorder, onStopRecord and
		// getParametersToSend all open.
		tmpAudioFilePath = StorageUtils.getFileMessagePath(this, "record", "audio_tmp");
	}

	@Override
	protected boolean doReturn() {
		return false;
	}

	@Override
	protected int getContentViewId() {
		return R.layout.live_portraitp2p;
	}

	@Override
	protected void performRequestFromOutside(boolean useCache) {
		performDeviceRequest(useCache, gatewayId, deviceId);
	}
         
	/**
	 * Shows the dialog that LiveRequestListener dismisses.
	 */
	private void performDeviceRequest(boolean useCache, int gatewayId, int deviceId) {
		setProgressBarIndeterminateVisibility(true);
		showDialogSafe();
		DeviceGETRequest request =  new DeviceGETRequest(gatewayId, deviceId);
		// cached result is kept for one minute
		HomeSysApplication.spiceManager.getFromCacheAndLoadFromNetworkIfExpired(request, request.createCacheKey(), DurationInMillis.ONE_MINUTE, new LiveRequestListener());  
	}

	/**
	 * Only dismisses the dialog on either outcome; a failure also shows the error toast.
	 */
	private class LiveRequestListener implements RequestListener<Device> {

		@Override
		public void onRequestFailure(SpiceException ex) {
			mDialog1.dismiss();
			displayErrorToaster(ex);
		}

		@Override
		public void onRequestSuccess(Device cameraResponse) {
			mDialog1.dismiss();
			if(!playing) {
				Log.e(TAG, "onRequestSuccess ::: playing!=true");
			}
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		performRequestFromOutside(true);
		// The first connection is made from initViews during onCreate, so reconnecting here
		// happens only after onPause closed the session.
		if (p2pClosedOnPause) {
			p2pClosedOnPause = false;
			connectVideo();
		}
	}

	/**
	 * Sends CAMERA_ZOOM with the level as param1. Any level above 0 sets inZoomMode so that
	 * stopPlayBack later returns the camera to zoom 0, and level 0 clears it. A failure clears
	 * both flags; a success only dismisses the dialog.
	 */
	protected void zoom(Integer zoom){
		Utils.debugger.logWarning(TAG, "zoom="+zoom);
		DeviceCmdParameters parameters = new DeviceCmdParameters();
		parameters.setParam1(zoom.toString());
		showDialogSafe();
		performingZoom = true;

		if(zoom > 0){
			inZoomMode = true;
		} else {
			inZoomMode = false;
		}

		DeviceCMDRequest request = new DeviceCMDRequest(gatewayId, this.deviceId, DEVICECOMMAND.CAMERA_ZOOM, parameters);
		HomeSysApplication.spiceManager.execute(request, new RequestListener<GenericResponse>() {

			@Override
			public void onRequestFailure(SpiceException ex) {
				performingZoom = false;
				inZoomMode = false;
				Utils.debugger.logError(TAG, ex.getMessage(), ex);
				mDialog1.dismiss();
			}

			@Override
			public void onRequestSuccess(GenericResponse cameraResponse) {
				mDialog1.dismiss();
			}
		});
	}

	/**
	 * Hides the retry button and disables every action button.
	 */
	private void liveRelaunch() {
		liveRetryBtn.setVisibility(View.GONE);

		enableActionButtons(false, null);
	}

	/**
	 * Common reset after a command outcome: hides the timer, restores the default label and
	 * colour, and re-enables every action button, including the camera toggle disabled when
	 * recording stopped.
	 */
	private void initLabelAndHideTimeCount() {
		recordTimeView.setVisibility(View.GONE);
		labelInfo.setText(R.string.rotate);
		labelInfo.setTextColor(ContextCompat.getColor(HomeSysApplication.getInstance(), R.color.hsTextColor));
		enableActionButtons(true, null);
	}

	/**
	 * Sizes the image to the screen width with a 9:16 height. A 1080 px wide screen gives 1080 *
	 * 0.5625 = 607.5, truncated to 607. While not rotated, the size is saved to the "DATA"
	 * preferences, where ScreenRotate reads it back.
	 */
	private void adjustImage(ImageView imageView) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		intScreenWidth = dm.widthPixels;
		intScreenHeight = dm.heightPixels;

		Log.e(TAG,intScreenWidth+" ::  "+intScreenHeight);
		params = imageView.getLayoutParams();
		params.width=intScreenWidth;
		params.height=(int)(intScreenWidth* 0.5625F); 
		oriWidth=params.width;
		oriheight=params.height;
		settings = getSharedPreferences("DATA", 0);
		if(!rotateStatus){
			settings.edit().putInt("oriWidth", oriWidth).putInt("oriheight", oriheight).commit(); 
		}

		imageView.setLayoutParams(params);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.e(TAG, "surfaceCreated");
		// Keeps the surface from the holder.
		mSurface = holder.getSurface();
	}

	@Override
	public void surfaceRedrawNeeded(SurfaceHolder holder) {
	}

	/**
	 * The bitmap is handed to m_imgHandler, so m_imgView is only touched on the main thread,
	 * whichever thread delivers the frame.
	 */
	@Override
	public void onImageReturn(long lnIndex, final Bitmap image)
	{
		m_imgHandler.post(new Runnable(){
			@Override
			public void run()
			{
				m_imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				m_imgView.setImageBitmap(image);

			}		    	
		});
	}

	@Override
	public int OnReceiveData(ByteBuffer data, int nDataLen, long iTimeStamp)
	{
		// Receives raw data from the SDK but ignores it and returns 0.
		return 0;
	}
	@Override
	public void onMobileSDKStatusChange(int iStatus, int iCode)
	{
		Log.e(TAG, "");

	}

	@Override
	public void onMobileSDKStatusLog(String sLog)
	{
		Log.e(TAG, "onMobileSDKStatusLog....... "+sLog);

	}

	/**
	 * Changes nothing in landscape or for user level "2". Otherwise every action button is set
	 * except exceptBtn, so the recording toggle that is currently in use stays usable while the
	 * others are disabled; ToggleButton is a Button, so either toggle can be passed.
	 */
	private void enableActionButtons(boolean enabled, Button exceptBtn) {
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && !userLevel.equals("2")) {
			if (snapshotBtn != exceptBtn)
				snapshotBtn.setEnabled(enabled);

			if (toggle_mic != exceptBtn)
				toggle_mic.setEnabled(enabled);

			if (sendTTSbtn != exceptBtn)
				sendTTSbtn.setEnabled(enabled);            

            if (toggle_camera != exceptBtn)
                toggle_camera.setEnabled(enabled);        
		} 
	}

	/**
	 * In portrait, user level "2" gets the camera, mic and TTS buttons disabled, while the
	 * snapshot button stays enabled.
	 */
	private void manageUserLevelDisplay() {
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && userLevel.equals("2")) {
			toggle_camera.setEnabled(false);
			toggle_mic.setEnabled(false);
			sendTTSbtn.setEnabled(false);        
		}
	}

	/**
	 * Deletes the temp file and shows the error. Three seconds later the mic is unchecked; if it
	 * was still checked, its listener runs the stop path.
	 */
	private void onAudioRecordFailed(int errorStringId) {
		deleteAudioRecordingTempFile();
		labelInfo.setText(errorStringId);
		labelInfo.setTextColor(ContextCompat.getColor(HomeSysApplication.getInstance(), R.color.red));
		Handler handler1 = new Handler(Looper.getMainLooper());
		handler1.postDelayed(new Runnable() {
			@Override
			public void run() {
				toggle_mic.setChecked(false);
			}
		}, 3000);
	}

	/**
	 * The countdown starts before the recorder, which initRecorder has already prepared; its
	 * onFinish unchecks the mic to end the recording.
	 */
	private void onStartRecord() {
        recordTimeView.setVisibility(View.VISIBLE); //To show recording timer view   
        labelInfo.setText(R.string.live_portrait_recording_audio);   
        labelInfo.setTextColor(ContextCompat.getColor(HomeSysApplication.getInstance(), R.color.red));     
        forVideo = false;
        Utils.debugger.logInfo(TAG, "onStartRecord voice" + " maxAudioRecordingLength=" + maxAudioRecordingLength);
        startCountDownTimer(maxAudioRecordingLength);
		greetingRecorder.start();
	}

	/**
	 * stop() can throw IllegalStateException, for instance when nothing was recorded. That is
	 * logged, and release() still runs so the recorder is freed either way. A missing output file
	 * is reported as a failed recording instead of being uploaded.
	 */
	private void onStopRecord() {
		try {
			greetingRecorder.stop();
		} catch (IllegalStateException e) {
			Utils.debugger.logDebug(TAG, e.getMessage(), e);
		}
		greetingRecorder.release();

		File audioFile = new File(tmpAudioFilePath);
		if (audioFile.exists()) {
			performRequest(false, gatewayId, deviceId, DEVICECOMMAND.CAMERA_PLAYVOICE, getParametersToSend(DEVICECOMMAND.CAMERA_PLAYVOICE));
			// Unchecking an already unchecked toggle fires no listener.
			toggle_mic.setChecked(false);
		} else {
			onAudioRecordFailed(R.string.live_portrait_recording_init_failed);
		}
	}

	/**
	 * Returns true only when prepare() succeeds. The setters follow the order MediaRecorder
	 * requires: audio source, then output format, then encoder and output file, all before
	 * prepare.
	 */
	private boolean initRecorder() {
		// delete previous file if any ...
		deleteAudioRecordingTempFile();

		// ... then instantiate media recorder and set mandatory parameters ...
		greetingRecorder = new MediaRecorder();
		greetingRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

		greetingRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		greetingRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		greetingRecorder.setOutputFile(tmpAudioFilePath);
		// maxAudioRecordingLength is in milliseconds, and setMaxDuration expects milliseconds.
		greetingRecorder.setMaxDuration(maxAudioRecordingLength);
		Utils.debugger.logInfo(TAG, "maxAudioRecordingLength=" + maxAudioRecordingLength);
		
		// ... while it is being prepared
		try {
			greetingRecorder.prepare();
			return true;
		} catch (IllegalStateException e) {
			Utils.debugger.logDebug(TAG, e.getMessage(), e);
			if(getResources().getBoolean(R.bool.toast_display)) Toast.makeText(this, "Une erreur est survenue", Toast.LENGTH_LONG).show();			
		} catch (IOException e) {
			Utils.debugger.logDebug(TAG, e.getMessage(), e);
			if(getResources().getBoolean(R.bool.toast_display)) Toast.makeText(this, "Une erreur est survenue", Toast.LENGTH_LONG).show();
		}
		return false;
	}

	private void deleteAudioRecordingTempFile() {
		File audioFile = new File(tmpAudioFilePath);
		if (audioFile.exists()) {
			audioFile.delete();
		}
	}

	

	/**
	 * Countdown for a live session. When it finishes, it undoes any zoom through stopPlayBack,
	 * disables the buttons and shows the retry button. The first tick while the activity is not
	 * finishing calls start() again, and isLaunched limits that to a single time.
	 */
	private void startLiveCountDownTimer(int timerTick) {
		Utils.debugger.logInfo(TAG, "startLiveCountDownTimer");
		cdLiveTimer = new CountDownTimer(timerTick + HANDLE_TICKER_DELAY_TIME, 500) {

			boolean isLaunched = false;
			
			@Override
			public void onFinish() {
				stopPlayBack();
				enableActionButtons(false, null);
				Utils.debugger.logInfo(TAG, "onFinish");
				liveRetryBtn.setVisibility(View.VISIBLE);

			}

			@Override
			public void onTick(long millisUntilFinished) {
				if(!isFinishing()){
					if (!isLaunched) {
						isLaunched = true;
						start();
					}
				}
			}
		}.start();
	}

    /**
     * Ticks every 500 ms over timerTick + 800 ms. Audio shows the remaining time. Video shows the
     * elapsed time as maxVideoRecordingLength minus the time left: with a 30000 ms limit and 28500
     * ms left, 30000 - 28500 = 1500, and 1500 / 1000 == 1 switches labelInfo to the recording
     * text.
     */
    private void startCountDownTimer(int timerTick) {          
        cdTimer = new CountDownTimer(timerTick + HANDLE_TICKER_DELAY_TIME, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                //Update TextView
                if (forVideo) {
		            millisUntilFinished = maxVideoRecordingLength - millisUntilFinished;
		            if (millisUntilFinished/1000 == 1)
		            	labelInfo.setText(R.string.live_portrait_recording);
            	}
            	recordTimeView.setText(StringUtils.getTimeString(millisUntilFinished));

            }

            @Override
            public void onFinish() {
                // Unchecking the toggle runs its listener, which sends the stop command or uploads
                // the audio just as a user tap would.
                timerStarted = false;
                if (forVideo) {
                    recordTimeView.setText(StringUtils.getTimeString(maxVideoRecordingLength));
                    toggle_camera.setChecked(false);
                } else {
                    recordTimeView.setText(StringUtils.getTimeString(0));
	                toggle_mic.setChecked(false);
                }
            }

        }.start();
    }
                                 

	/**
	 * m_imgView is found and sized before connectVideo so that frames have a target. Touches on it
	 * go to gestureDetector for zoom and pan.
	 */
	private void initViews() {
		Log.e(TAG, "initViews");
				
		m_imgView  = (ImageView)findViewById(R.id.imgView);	    
		adjustImage(m_imgView );
		gestureDetector = new GestureDetector(this, new GestureListener());
		m_imgView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
		connectVideo();

		liveName = (TextView) findViewById(R.id.live_camera_name_p2p);
		liveRetryBtn = (ImageButton) findViewById(R.id.live_retry_play);
		mBufferingIndicator = findViewById(R.id.buffering_indicator);
		labelInfo = (TextView) findViewById(R.id.liveportrait_action_label_info);
        toggle_camera = (ToggleButton) findViewById(R.id.liveportrait_btn_camera);
		snapshotBtn = (Button) findViewById(R.id.liveportrait_btn_photo);
		toggle_mic = (ToggleButton) findViewById(R.id.liveportrait_btn_micro);
		sendTTSbtn = (Button) findViewById(R.id.liveportrait_btn_comment);
		// A resource flag can hide the TTS button entirely.
		if(getResources().getBoolean(R.bool.hide_ttsBtn)) {
			sendTTSbtn.setVisibility(View.GONE);
		}
		ttsLayout = (RelativeLayout) findViewById(R.id.live_portrait_tts_layout);
		ttsSendMessageBtn = (Button) findViewById(R.id.live_portrait_tts_send_button);
		ttsTextToSend = (EditText) findViewById(R.id.live_portrait_tts_text_to_send);

        recordTimeView = (TextView) findViewById(R.id.time_record);

	}

	/**
	 * Writes the JPEG at quality 90 into Pictures/<app name>, then registers it in MediaStore so
	 * gallery apps list it. On a write error it shows a failure toast, re-enables the buttons and
	 * returns before registering.
	 */
	private void snapshotToGallery(Bitmap bitmap){
		File picPath = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if(!picPath.exists()){
			picPath.mkdir();
		}
		Utils.debugger.logDebug("SNAPSHOT", " picture directory: "+ picPath.toString());
		File homeSysDir = new File(picPath, getString(R.string.app_name));
		if(!homeSysDir.exists()){
			homeSysDir.mkdir();
		}

		Calendar c = Calendar.getInstance();
		// Name is cameraName plus day-month-year and a zero-padded time, e.g. 9:05:07 becomes
		// "090507". Calendar.MONTH counts from 0, hence the + 1.
		String filePath = cameraName+" "+c.get(Calendar.DAY_OF_MONTH) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR) + " " +  String.format(Locale.US, "%02d%02d%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND))+".jpeg" ;
		Utils.debugger.logDebug("SNAPSHOT", " filePath: "+ filePath+" homeSysDir="+homeSysDir.toString())	;
		File file = new File(homeSysDir, filePath);

		try {
			OutputStream outStream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
			outStream.flush();
			outStream.close();

			// Toasts are posted with runOnUiThread so they show on the main thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if(getResources().getBoolean(R.bool.toast_display)) Toast.makeText(LivePortraitP2PActivity.this, R.string.live_portrait_snapshot_ok, Toast.LENGTH_LONG).show();
				}
			});

		} catch (FileNotFoundException e) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if(getResources().getBoolean(R.bool.toast_display)) Toast.makeText(LivePortraitP2PActivity.this, R.string.live_portrait_snapshot_failed, Toast.LENGTH_LONG).show();
				}
			});
			Utils.debugger.logDebug(TAG, e.getMessage(), e);
			Utils.debugger.logDebug(TAG, "File not found exception raised while snapshoting to : "+ file.toString());
			enableActionButtons(true, null);
			return;
		} catch (IOException e) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if(getResources().getBoolean(R.bool.toast_display)) Toast.makeText(LivePortraitP2PActivity.this, R.string.live_portrait_snapshot_failed, Toast.LENGTH_LONG).show();
				}
			});
			Utils.debugger.logDebug(TAG, e.getMessage(), e);
			Utils.debugger.logDebug(TAG, "IO exception raised while snapshoting to : " + file.toString());
			enableActionButtons(true, null);
			return;
		} 

		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put("_data", homeSysDir+"/"+filePath);
		getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);        
		
		// Re-enables the buttons three seconds later through initLabelAndHideTimeCount.
		updateUIsuccessMessage(R.string.live_portrait_snapshot_ok);
	}

	/**
	 * Builds the command parameters: the network from NetworkUtils for CAMERA_RTSP and CAMERA_FLV,
	 * the audio content type plus the Base64 file for CAMERA_PLAYVOICE, and the typed text for
	 * CAMERA_TTS. Any other command gets null.
	 */
	private DeviceCmdParameters getParametersToSend(DEVICECOMMAND command) {
		byte[] audioFileAsByteArray;
		DeviceCmdParameters params = new DeviceCmdParameters();
		String byteB64;
		switch (command) {
		case CAMERA_RTSP:
		case CAMERA_FLV:
			params.setParam1(NetworkUtils.getNetwork(getApplicationContext()));
			break;
		case CAMERA_PLAYVOICE:
			params.setParam1(AUDIO_FILE_CONTENT_TYPE);
			audioFileAsByteArray = null;
			try {
				audioFileAsByteArray = FileUtils.readFileToByteArray(new File(tmpAudioFilePath));
			} catch (IOException e) {
				Utils.debugger.logDebug(TAG, e.getMessage(), e);
			}
			
			// NO_WRAP keeps the encoded audio on one line without line breaks.
			byteB64 = Base64.encodeToString(audioFileAsByteArray, Base64.NO_WRAP);
			Utils.debugger.logInfo(TAG, "encoded" + byteB64);

			params.setParam2(byteB64);
			break;
		case CAMERA_TTS:
			params.setParam1(ttsTextToSend.getText().toString());
			break;
		default:
			params = null;
			break;
		}
		return params;
	}

	/**
	 * Maps a failed command to its UI response. A failed CAMERA_RECORDSTART only sets
	 * RECORD_START_FAILED, so the later unchecking resets the UI instead of sending a stop. TTS
	 * and stop failures show an error that is replaced after three seconds.
	 */
	private void updateUIcmdFailed(final DEVICECOMMAND cmd) {    
		switch (cmd){
		case CAMERA_RTSP:
			liveRetryBtn.setVisibility(View.VISIBLE);
			break;
		case CAMERA_PLAYVOICE:
			onAudioRecordFailed(R.string.live_portrait_audio_sending_failed);
			break;
		case CAMERA_TTS:
			labelInfo.setText(R.string.live_portrait_audio_sending_failed);
			labelInfo.setTextColor(ContextCompat.getColor(HomeSysApplication.getInstance(), R.color.red));
			Handler mHandler = new Handler(Looper.getMainLooper());
			mHandler.postDelayed(new Runnable() {

			                @Override
			                public void run() {
			                    // This method will be executed once the timer is over
			                	labelInfo.setText(R.string.rotate);
			                	labelInfo.setTextColor(ContextCompat.getColor(HomeSysApplication.getInstance(), R.color.hsTextColor));
			                }
			            }, 3000);
			break;
        case CAMERA_RECORDSTART:
            RECORD_START_FAILED = true;
            break;
        case CAMERA_RECORDSTOP:
            labelInfo.setText(R.string.live_portrait_recording_failed);
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {

			                @Override
			                public void run() {
			                    // This method will be executed once the timer is over
			                    if (cmd == DEVICECOMMAND.CAMERA_RECORDSTART) {
                                    toggle_camera.setChecked(false);
                                } else {
                                     initLabelAndHideTimeCount();
                                }
			                }
			            }, 3000);
            break;
		default:
			break;
		}
	}

	/**
	 * Shows the message, then after three seconds restores the label and re-enables the buttons.
	 */
	private void updateUIsuccessMessage(int messageId) {
		labelInfo.setText(messageId);
		Handler handler1 = new Handler(Looper.getMainLooper());
		handler1.postDelayed(new Runnable() {

	                @Override
		                public void run() {
		                	initLabelAndHideTimeCount();
		                }
		            }, 3000);		
	}

	/**
	 * Cancels the live countdown and returns a zoomed camera to its rest position before stopping.
	 */
	@Override
	protected void onStop() {
		Utils.debugger.logInfo(TAG, "cdLiveTimer.cancel()");
		if(cdLiveTimer != null){
			cdLiveTimer.cancel();
		}
		stopPlayBack();
		super.onStop();
	}

	/**
	 * When a zoom above 0 was sent, sends zoom 0 and a pan to the home position at speed 5;
	 * zoom(0) also clears inZoomMode.
	 */
	private void stopPlayBack(){
		if (inZoomMode) {
			Utils.debugger.logInfo(TAG, "inZoomMode");
			zoom(0);
			pan(DIRECTION.GO_HOME_POSITION, 5);
		} else {
			Utils.debugger.logInfo(TAG, "not inZoomMode");
		}
	}
	
	/**
	 * A null bitmap or a failure re-enables the buttons here; a saved snapshot re-enables them
	 * later through updateUIsuccessMessage.
	 */
	private class SnapshotRequestListener implements RequestListener<Bitmap> {

		@Override
		public void onRequestFailure(SpiceException ex) {
			mDialog1.dismiss();
			displayErrorToaster(ex);
			enableActionButtons(true, null);
		}

		@Override
		public void onRequestSuccess(Bitmap bitmap) {
			mDialog1.dismiss();
			if(bitmap == null) {
				enableActionButtons(true, null);
				return;
			}
			snapshotToGallery(bitmap);
		}
	}

	@Override
	protected void onRequestFailure(SpiceException ex, Object... requestParameters) {
		Log.e(TAG, "onRequestFailure");
		// The command is read from index 2 of requestParameters, and resetRequest runs before the
		// base handler.
		updateUIcmdFailed((DEVICECOMMAND) requestParameters[2]);

		super.resetRequest();
		super.onRequestFailure(ex, requestParameters);
	}

	/**
	 * A null result or a non-zero error id is handled as a failure for that command. Otherwise
	 * each command updates the UI, and resetRequest runs on every path.
	 */
	@Override
	protected void onRequestSuccess(GenericResponse result, Object... requestParameters) {
		Log.e(TAG, "onRequestSuccess 1204");
		DEVICECOMMAND command = (DEVICECOMMAND) requestParameters[2];
		if(result == null) {
			updateUIcmdFailed(command);
			super.resetRequest();
			return;
		} 

		int errorId = result.getErrorId();
		Utils.debugger.logDebug(TAG, "CMD " + command.getValue() + " success:\non device : " + deviceId);
		Log.e(TAG, "CMD " + command.getValue() + " success:\non device : " + deviceId);
		if(errorId != 0) {
			updateUIcmdFailed(command);
			if(getResources().getBoolean(R.bool.toast_display)) Toast.makeText(this, result.getErrorDesc(), Toast.LENGTH_LONG).show();
			super.resetRequest();
			return;
		}

		switch (command) {
		case CAMERA_RTSP:
			Log.e(TAG, "CAMERA_RTSP");

			rtspURL = result.getRtspUrl();
			// For example 60 seconds becomes 60000.
			maxDuration = result.getMaxDuration() * 1000; // this value is received in seconds, we use it in milliseconds
			findViewById(android.R.id.content).setVisibility(View.VISIBLE);
			if(rtspURL != null) {
				Log.e(TAG, "rtspURL != null");
				mBufferingIndicator.setVisibility(View.VISIBLE);				
			} else {
				if(getResources().getBoolean(R.bool.toast_display)) Toast.makeText(this, "Can not get live stream", Toast.LENGTH_SHORT).show();
				// Without a stream URL the activity goes back.
				onBackPressed();
			}

			Utils.debugger.logDebug(TAG, "Camera id : " + deviceId + "\n rtspURL : "
					+ rtspURL
					+ " - maxDuration : " + maxDuration);
			break;
		case CAMERA_PLAYVOICE:
			updateUIsuccessMessage(R.string.live_portrait_audio_sent);
			break;
		case CAMERA_TTS:
			updateUIsuccessMessage(R.string.live_portrait_tts_sent);
			break;
        case CAMERA_RECORDSTART:
            RECORD_START_FAILED = false;
            break;
        case CAMERA_RECORDSTOP:
        	updateUIsuccessMessage(R.string.live_portrait_video_recorded);
            break;
		default:
			break;
		}

		super.resetRequest();
	}

	/**
	 * Creates a new SDK instance and the node description from the intent extras p2p_port,
	 * p2p_acc, p2p_pass and p2p_uuid. The blocking ConnectNode runs on a worker thread. On success
	 * it dismisses the spinner, starts video, waits one second and starts audio; a negative result
	 * is only logged.
	 */
	private void connectVideo()
	{
		m_MobileSDK = new MobileSDK(this, this);
		m_MobileSDK.Initialize(m_iSelectedBrand);
		
		m_Node3 = new DeviceInfo("Node3","127.0.0.1",getIntent().getStringExtra("p2p_port"),getIntent().getStringExtra("p2p_acc"),getIntent().getStringExtra("p2p_pass"),getIntent().getStringExtra("p2p_uuid"));

		Thread thread = new Thread(new Runnable(){
			public void run() {  
				Log.e(TAG, "connectVideo");

				m_iNode3 = m_MobileSDK.ConnectNode(m_Node3);
				Log.e(TAG, "m_iNode3");
				if(m_iNode3 < 0)
					Log.e(TAG,"Error code is "+String.valueOf(m_iNode3));
				else
				{
					String sLog = "This device type is "+String.valueOf(m_iNode3)+", and connected.";   
					dialogSMS.dismiss();
					m_MobileSDK.VideoLiveStart(-1, true);
				

					try {
						Thread.sleep(1000);

					} catch (InterruptedException e) {
						// Restores the interrupt flag; audio is still started afterwards.
						Thread.currentThread().interrupt();
					}
					          	         
					m_MobileSDK.AudioLiveStart(); 

					Log.e(TAG,"Log :"+sLog);
				}
			}});
		thread.start();
	}  
	
	/**
	 * Shows a spinner with a transparent background and a custom layout; the last argument makes
	 * it cancelable. It must exist before connectVideo runs, because the connect thread dismisses
	 * it.
	 */
	public void startDialog() {

		dialogSMS = ProgressDialog.show(this, null, null, false, true);
		dialogSMS.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialogSMS.setContentView(R.layout.progressbar);

		Thread thread = new Thread(new Runnable() {
			
			
			@Override
			public void run() {
				Looper.prepare();
				try {
					Thread.sleep(30000);
				
				} catch (Exception e) {
					e.printStackTrace();
				}
				


			}
		});
		thread.start();

	}
		
	        /**
	         * Compares the current screen width with the image height. In landscape, 1920 > 607
	         * makes the image fill the screen, with height 1080. Back in portrait, 1080 > 1080 is
	         * false, so the portrait size saved by adjustImage is restored.
	         */
	        private void ScreenRotate(){	        	
	        	DisplayMetrics dm = new DisplayMetrics();
	        	 getWindowManager().getDefaultDisplay().getMetrics(dm);
	        	 if(dm.widthPixels > params.height){
	        		 rotateStatus=true;
	        	        params.width=dm.widthPixels;
	     			    params.height=dm.heightPixels;
	        	 }else{
	        		 rotateStatus=false;
	        		 params.width=settings.getInt("oriWidth", oriWidth);
	        		 params.height=settings.getInt("oriheight", oriheight);
	        	 }
	        	 	Log.e(TAG,"Layout Size : "+params.width+" *"+params.height);
	        		m_imgView.setLayoutParams(params);		        
	}
	        
			/**
			 * Double tap steps the camera zoom and a fling pans the camera; the other gestures are only
			 * logged.
			 */
			private class GestureListener extends
					GestureDetector.SimpleOnGestureListener {
				/**
				 * Returns the smallest speed, counting up from previousSpeed, whose speed * step
				 * covers the distance, capped at 10. For 120 px with a 50 px step: 50 and 100 fall
				 * short, 150 covers it, so 3. Any distance over 450 gives 10.
				 */
				private int speedRec(int previousSpeed, double distance,
						double step) {
					int speed;
					if (previousSpeed == 10) {
						speed = 10;
					} else if (distance <= previousSpeed * step) {
						speed = previousSpeed;
					} else {
						speed = speedRec(previousSpeed + 1, distance, step);
					}
					return speed;
				}

				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					Utils.debugger.logDebug(TAG, "onSingleTapConfirmed");

					return true;
				}

				@Override
				public boolean onDown(MotionEvent e) {
					Utils.debugger.logDebug(TAG, "onDown");
					return true;
				}

				/**
				 * Pans toward the DIRECTION nearest to the fling's angle (one each 45 degrees, from
				 * RIGHT at 0), faster for a longer fling (steps of 50 px).
				 */
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					Log.e(TAG, "onFling");
					double flung = angle(e1.getX(), e2.getX(), e1.getY(), e2.getY());
					// Screen y grows downward, so 90 degrees is a downward fling. An angle of 350
					// gives round(7.78) = 8, and 8 % 8 = 0, the same as 0 degrees.
					direction = DIRECTION.values()[(int) Math.round(flung / 45) % 8];
					pan(direction, speedRec(1, hypothenuse(e1.getX(), e2.getX(), e1.getY(), e2.getY()), 50));
					return true;
				}

				// length of the segment going from (fromX, fromY) to (toX, toY)
				private double hypothenuse(float fromX, float toX, float fromY,
						float toY) {
					return Math.sqrt(Math.pow(toX - fromX, 2)
							+ Math.pow(toY - fromY, 2));
				}

				// angle in degrees, in [0, 360), of the vector going from
				// (fromX, fromY) to (toX, toY)
				private double angle(float fromX, float toX, float fromY,
						float toY) {
					// Takes atan of |dy/dx| within the first quadrant, then places it by the
					// signs: dx = -10, dy = 10 gives 180 - 45 = 135. The axis cases come first so
					// the division never has a zero divisor; a zero-length move returns 180.
					float delta_i = toX - fromX;
					float delta_j = toY - fromY;

					if (delta_j == 0) {
						return (delta_i > 0) ? 0 : 180;
					}
					if (delta_i == 0) {
						return (delta_j > 0) ? 90 : 270;
					}

					double resulting_angle = Math.toDegrees(Math.atan(Math.abs(delta_j / delta_i)));
					if (delta_i < 0) {
						if (delta_j < 0) {
							resulting_angle += 180;
						} else {
							resulting_angle = 180 - resulting_angle;
						}
					} else if (delta_j < 0) {
						resulting_angle = 360 - resulting_angle;
					}

					return resulting_angle;
				}

				/**
				 * Out-of-range values are clamped first. Otherwise the level climbs to
				 * zoomLevelMax and then back down to 0. With a maximum of 3 it goes 0, 1, 2, 3, 2,
				 * 1, 0, 1. Every tap sends the new level through zoom.
				 */
				@Override
				public boolean onDoubleTap(MotionEvent event) {
					Utils.debugger.logDebug(TAG, "onDoubleTap");
					float x = event.getX();
					float y = event.getY();

					Utils.debugger.logDebug("Double Tap", "Tapped at: (" + x + "," + y + ")");

					if (zoomLevel > zoomLevelMax) {
						zoomLevel = zoomLevelMax;
						zoomUp = false;
					} else if (zoomLevel == zoomLevelMax) {
						zoomLevel--;
						zoomUp = false;
					} else if (zoomLevel < 0) {
						zoomLevel = 0;
						zoomUp = true;
					} else if (zoomLevel == 0) {
						zoomLevel++;
						zoomUp = true;
					} else {
						if (zoomUp)
							zoomLevel++;
						else
							zoomLevel--;
					}

					zoom(zoomLevel);
					return true;
				}

			}
			
			/**
			 * Sends CAMERA_PAN with the direction value and the speed as text; results are only
			 * logged.
			 */
			private void pan(DIRECTION direction, int speed) {
				Log.e(TAG, "pan");
				Utils.debugger.logWarning(TAG, "pan");
				
				DeviceCmdParameters parameters = new DeviceCmdParameters();
				parameters.setParam1(direction.getValue());
				parameters.setParam2("" + speed);

				DeviceCMDRequest request = new DeviceCMDRequest(gatewayId,
						deviceId, DEVICECOMMAND.CAMERA_PAN, parameters);

				HomeSysApplication.spiceManager.execute(request,
						new RequestListener<GenericResponse>() {

							@Override
							public void onRequestFailure(SpiceException ex) {
								Log.e(TAG, "onRequestFailure");
								Utils.debugger.logError(TAG, ex.getMessage(), ex);

							}

							@Override
							public void onRequestSuccess(
									GenericResponse cameraResponse) {
								Log.e(TAG, "spiceManager onRequestSuccess");
								Utils.debugger.logInfo(TAG, "MOVE " + direction.toString());
							}
						});

			}

			/**
			 * Shows the dialog that SnapshotRequestListener dismisses.
			 */
			private void performBitmapRequest() {
				setProgressBarIndeterminateVisibility(true);
				showDialogSafe();
				DeviceSnapshotRequest request = new DeviceSnapshotRequest(gatewayId, deviceId);
				// -1 : the cached snapshot is always considered expired
				HomeSysApplication.spiceManager.execute(request, request.createCacheKey(),
						-1L, new SnapshotRequestListener());
			}

}
