/*
 * Plays one clip through the player, configuration and surface fields inherited from EvspPlayer.
 * onCreate registers the surface callback and sends the seen update at once, but playback starts
 * only in surfaceCreated, which stores mSurface and opens url. surfaceDestroyed closes the player
 * and clears mSurface, so playVideo stays idle until a new surface arrives. Status codes arrive on
 * the player's thread and are posted to the main thread to hide the buffering indicator or show
 * the replay button.
 */
package com.brinonix.homesys.view;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.response.GenericResponse;
import com.brinonix.homesys.rest.VideoUPDATERequest;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.brinonix.homesys.utils.Utils;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import veg.mediaplayer.sdk.MediaPlayer;
import veg.mediaplayer.sdk.MediaPlayer.PlayerNotifyCodes;

/**
 * Plays one recorded video (extras from VideosActivity and AlertDetailActivity: "videoId", "url"
 * of its download URI, "recordTime") with the player of EvspPlayer, and marks the video as seen
 * on the server. Playback starts once the surface exists; the replay button shows when the clip
 * ends or cannot be opened.
 */
public class VideoActivity extends EvspPlayer {

    private String TAG = VideoActivity.class.getSimpleName();

    /**
     * Null when the intent carries no videoId, and markVideoSeen then sends nothing.
     */
    private String videoId;
    /**
     * Passed to the player as its connection URL; when null, playVideo never opens anything.
     */
    private String url;
    private View mBufferingIndicator;
    private ImageButton replayBtn;
    /**
     * Bound to the main looper so Status can hand view changes from the player's thread to the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BackgroundUtils.displayBackground(getApplicationContext(), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.titlevideo);
        BackgroundUtils.displayBackground(getApplicationContext(), this);

        videoId = getIntent().getStringExtra("videoId");
        url = getIntent().getStringExtra("url");
        ((TextView) findViewById(R.id.video_record_time)).setText(getIntent().getStringExtra("recordTime"));

        mBufferingIndicator = findViewById(R.id.video_buffering);
        replayBtn = (ImageButton) findViewById(R.id.video_retry);
        replayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the ended or failed session before playVideo opens the clip again.
                mPlayer.Close();
                playVideo();
            }
        });

        mPlayer = new MediaPlayer(this, false);
        mSurfaceView = (SurfaceView) findViewById(R.id.video_surface);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);

        // Sent from onCreate, so the video counts as seen once the screen opens, even if playback
        // later fails.
        markVideoSeen();
    }

    @Override
    protected void onResume() {
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Sends isNew=false for this video; the answer is only logged.
     */
    private void markVideoSeen() {
        if (videoId == null) {
            return;
        }
        VideoUPDATERequest request = new VideoUPDATERequest(HomeSysSettings.getGatewayId(this), videoId);
        // Goes through the app's shared SpiceManager, and nothing on screen waits for this answer.
        HomeSysApplication.spiceManager.execute(request, new RequestListener<GenericResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                Utils.debugger.logError(TAG, spiceException.getMessage(), spiceException);
            }

            @Override
            public void onRequestSuccess(GenericResponse result) {
                Utils.debugger.logDebug(TAG, "video " + videoId + " marked as seen");
            }
        });
    }

    /**
     * Opens the clip on the surface; does nothing until surfaceCreated has run.
     */
    private void playVideo() {
        if (mSurface == null || url == null) {
            return;
        }
        // Hidden while the clip opens so it cannot be tapped again meanwhile; Status shows it
        // again on end or failure.
        replayBtn.setVisibility(View.GONE);
        mBufferingIndicator.setVisibility(View.VISIBLE);
        conf.setConnectionUrl(url);
        mPlayer.setSurface(mSurface);
        mPlayer.Open(conf, this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurface = holder.getSurface();
        // Each new surface, e.g. after coming back to the screen, opens the clip again.
        playVideo();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player is closed while the surface is still valid, and clearing mSurface keeps a
        // replay tap from opening onto a destroyed surface.
        mPlayer.Close();
        mSurface = null;
    }

    /**
     * Called from the player's thread; the views are changed on the main thread.
     */
    @Override
    public int Status(int arg) {
        // The code is converted here on the player's thread and captured as final for the posted
        // Runnable.
        final PlayerNotifyCodes code = PlayerNotifyCodes.forValue(arg);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (code == PlayerNotifyCodes.PLP_BUILD_SUCCESSFUL) {
                    mBufferingIndicator.setVisibility(View.GONE);
                } else if (code == PlayerNotifyCodes.CP_CONNECT_FAILED
                        || code == PlayerNotifyCodes.CP_ERROR_NODATA_TIMEOUT
                        || code == PlayerNotifyCodes.VRP_LASTFRAME) {
                    // Unlike the live view, the player is not closed here; the replay click closes
                    // it before reopening.
                    mBufferingIndicator.setVisibility(View.GONE);
                    replayBtn.setVisibility(View.VISIBLE);
                }
            }
        });
        // Returns 0 for every code; all decisions happen later on the main thread.
        return 0;
    }
}
