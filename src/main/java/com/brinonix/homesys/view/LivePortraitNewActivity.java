package com.brinonix.homesys.view;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.devices.DEVICECOMMAND;
import com.brinonix.homesys.datav2.devices.DeviceCmdParameters;
import com.brinonix.homesys.datav2.response.GenericResponse;
import com.brinonix.homesys.rest.DeviceCMDRequest;
import com.brinonix.homesys.rest.utils.NetworkUtils;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.brinonix.homesys.utils.Utils;
import com.brinonix.homesys.view.videolan.HomeSysAbstractRequestActivity;
import com.octo.android.robospice.persistence.exception.SpiceException;

import veg.mediaplayer.sdk.MediaPlayer;
import veg.mediaplayer.sdk.MediaPlayer.PlayerNotifyCodes;
import veg.mediaplayer.sdk.MediaPlayerConfig;

/**
 * Live view of one camera (LiveActivity's default, non-P2P path; extras "deviceId",
 * "cameraName"). It asks the camera for a stream URL with the stored streaming method (the "rtsp"
 * or "flv" command, param1 = network type), plays it with the video player, and stops after the
 * max_duration the server grants; the retry button asks for a new stream.
 */
public class LivePortraitNewActivity extends HomeSysAbstractRequestActivity<DeviceCMDRequest, GenericResponse> {

	private static final String TAG = LivePortraitNewActivity.class.getSimpleName();

	private int deviceId;
	private String rtspURL = null;
	/** Milliseconds, converted from the seconds in the stream response. */
	private int maxDuration;
	private boolean playing = false;

	private MediaPlayer mPlayer;
	private MediaPlayerConfig conf = new MediaPlayerConfig();
	private Surface mSurface = null;
	private View mBufferingIndicator;
	private ImageButton liveRetryBtn;
	private CountDownTimer cdLiveTimer;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public LivePortraitNewActivity() {
		super(DeviceCMDRequest.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before the base class sets the content.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);

		ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.actionbar_live);
		BackgroundUtils.displayBackground(getApplicationContext(), this);

		gatewayId = HomeSysSettings.getGatewayId(this);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			deviceId = extras.getInt("deviceId");
			((TextView) findViewById(R.id.live_new_camera_name)).setText(extras.getString("cameraName"));
		}

		mBufferingIndicator = findViewById(R.id.live_new_buffering);
		liveRetryBtn = (ImageButton) findViewById(R.id.live_new_retry);
		liveRetryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				liveRetryBtn.setVisibility(View.GONE);
				requestStream();
			}
		});

		mPlayer = new MediaPlayer(this, false);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.live_new_video_view);
		surfaceView.getHolder().addCallback(this);

		findViewById(android.R.id.content).setVisibility(View.VISIBLE);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.live_portrait_new;
	}

	@Override
	protected void onResume() {
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
		performRequestFromOutside(true);
	}

	@Override
	protected void onStop() {
		if (cdLiveTimer != null) {
			cdLiveTimer.cancel();
		}
		stopLive();
		rtspURL = null;
		super.onStop();
	}

	/**
	 * Asks for a stream unless one is playing (XMPP device updates and re-logins land here too).
	 */
	@Override
	protected void performRequestFromOutside(boolean useCache) {
		if (!playing) {
			requestStream();
		}
	}

	private void requestStream() {
		DEVICECOMMAND command = DEVICECOMMAND.CAMERA_FLV.equals(HomeSysSettings.getStreamingMethod(this))
				? DEVICECOMMAND.CAMERA_FLV : DEVICECOMMAND.CAMERA_RTSP;
		DeviceCmdParameters params = new DeviceCmdParameters();
		params.setParam1(NetworkUtils.getNetwork(getApplicationContext()));
		performRequest(false, gatewayId, deviceId, command, params);
	}

	@Override
	protected void onRequestSuccess(GenericResponse result, Object... requestParameters) {
		if (result.getErrorId() == null || result.getErrorId() != 0) {
			if (getResources().getBoolean(R.bool.toast_display))
				Toast.makeText(this, result.getErrorDesc(), Toast.LENGTH_LONG).show();
			liveRetryBtn.setVisibility(View.VISIBLE);
			resetRequest();
			return;
		}
		rtspURL = result.getRtspUrl();
		if (rtspURL == null) {
			if (getResources().getBoolean(R.bool.toast_display))
				Toast.makeText(this, "Can not get live stream", Toast.LENGTH_SHORT).show();
			// Without a stream URL the screen is left.
			onBackPressed();
			return;
		}
		maxDuration = result.getMaxDuration() * 1000;
		Utils.debugger.logDebug(TAG, "Camera id : " + deviceId + " rtspURL : " + rtspURL + " maxDuration : " + maxDuration);
		playLive();
		if (maxDuration > 0) {
			startLiveCountDownTimer(maxDuration);
		}
		resetRequest();
	}

	@Override
	protected void onRequestFailure(SpiceException ex, Object... requestParameters) {
		liveRetryBtn.setVisibility(View.VISIBLE);
		resetRequest();
		super.onRequestFailure(ex, requestParameters);
	}

	/**
	 * Opens the stream on the surface; if the surface is not there yet, surfaceCreated opens it.
	 */
	private void playLive() {
		if (mSurface == null || rtspURL == null) {
			return;
		}
		mBufferingIndicator.setVisibility(View.VISIBLE);
		stopLive();
		conf.setConnectionUrl(rtspURL);
		mPlayer.setSurface(mSurface);
		mPlayer.Open(conf, this);
		playing = true;
	}

	private void stopLive() {
		if (playing) {
			mPlayer.Close();
			playing = false;
		}
	}

	/**
	 * The server grants the stream for maxDuration ms; at the end the player stops and the retry
	 * button is offered.
	 */
	private void startLiveCountDownTimer(int timerTick) {
		if (cdLiveTimer != null) {
			cdLiveTimer.cancel();
		}
		cdLiveTimer = new CountDownTimer(timerTick, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				stopLive();
				mBufferingIndicator.setVisibility(View.GONE);
				liveRetryBtn.setVisibility(View.VISIBLE);
			}
		}.start();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurface = holder.getSurface();
		if (!playing) {
			playLive();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopLive();
		mSurface = null;
	}

	/**
	 * Called from the player's thread; the views are changed on the main thread.
	 */
	@Override
	public int Status(int arg) {
		final PlayerNotifyCodes code = PlayerNotifyCodes.forValue(arg);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (code == PlayerNotifyCodes.PLP_BUILD_SUCCESSFUL) {
					mBufferingIndicator.setVisibility(View.GONE);
				} else if (code == PlayerNotifyCodes.CP_CONNECT_FAILED
						|| code == PlayerNotifyCodes.CP_ERROR_NODATA_TIMEOUT) {
					stopLive();
					mBufferingIndicator.setVisibility(View.GONE);
					liveRetryBtn.setVisibility(View.VISIBLE);
				}
			}
		});
		return 0;
	}
}
