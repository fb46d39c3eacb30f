package com.brinonix.homesys.view;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.R;
import com.brinonix.homesys.data.storage.StorageUtils;
import com.brinonix.homesys.download.VideoDownloadAsyncTask;

import java.io.File;
import java.nio.ByteBuffer;

import veg.mediaplayer.sdk.MediaPlayer;
import veg.mediaplayer.sdk.MediaPlayer.PlayerNotifyCodes;

public class DemoNewActivity extends EvspPlayer implements MediaPlayer.MediaPlayerCallback, SurfaceHolder.Callback2,
        VideoDownloadAsyncTask.callback {

    /**
     * File name under the app's storage path. The same name is used to check for a stored copy and
     * as the download target, so a finished download is found by the existence check on a later
     * run.
     */
    private static final String FILE_DEMO               = "DEMO.mp4";

    private View mBufferingIndicator;
    private TextView mBufferingMessage;

    private ImageButton liveRetryBtn;
    private VideoDownloadAsyncTask mDownloadTask = null;

    private boolean playing = false;

    private String         TAG                          = DemoNewActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        initViews();

        mPlayer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.e(TAG, "setOnClickListener");
            }
        });
    }

    private void initViews()
    {
        setContentView(R.layout.live_video_widget3);
        liveRetryBtn = (ImageButton) findViewById(R.id.live_retry_play);
        // The player is created before any surface exists; the surface is attached later in
        // playVideo, once surfaceCreated has stored it.
        mPlayer = new MediaPlayer(this, false);


        mSurfaceView = (SurfaceView) findViewById(R.id.live_portrait_video_view);
        mSurfaceHolder = mSurfaceView.getHolder();
        // Registering this activity as the callback is what starts playback, because
        // surfaceCreated calls loadVideoFile.
        mSurfaceHolder.addCallback(this);

        mBufferingIndicator = findViewById(R.id.buffering_indicator);
        mBufferingMessage = (TextView) findViewById(R.id.buffering_msg);


        mSurfaceView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Masking strips the pointer index, so only the first finger going down toggles
                // playback; moves and lifts are ignored but still consumed by returning true.
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
                {
                    if (mPlayer.getState() == MediaPlayer.PlayerState.Paused)
                    {
                        liveRetryBtn.setVisibility(View.GONE);
                        mPlayer.Play();
                    }
                    else
                    {
                        // The retry button is shown only when a started video is paused; in any
                        // other state Pause is still called but the button is left as it is.
                        if (mPlayer.getState() == MediaPlayer.PlayerState.Started)
                            liveRetryBtn.setVisibility(View.VISIBLE);
                        mPlayer.Pause();
                    }
                }
                return true;
            }
        });
        liveRetryBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mPlayer.Play();
                liveRetryBtn.setVisibility(View.GONE);
            }
        });
    }

    private void initVideoPlayer(String urlVideo)
    {
        playVideo(urlVideo);
    }

    private void loadVideoFile()
    {
        File demo = new File(StorageUtils.getFilePath(this, FILE_DEMO));
        if (demo.exists())
        {
            Log.e(TAG, "demo.getPath()" + demo.getPath() +" Live??"+mPlayer.getState());
            initVideoPlayer(String.format("file://%s", demo.getPath()));

        }
        else
        {
            // With no stored copy, the file is downloaded into the same path, and the buffering
            // indicator stays up while progress and the result arrive through onProgressUpdate and
            // onPostExecute.
            mDownloadTask = new VideoDownloadAsyncTask(this, new File(StorageUtils.getFilePath(this, FILE_DEMO)));
            mDownloadTask.execute(HomeSysApplication.baseUri + "/mobile/demo.mp4");
            mBufferingIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // The player is closed, any running download cancelled and the activity finished on every
        // stop. A return to this screen starts over in onCreate.
        if (mDownloadTask != null)
        {
            mDownloadTask.cancel(true);
            mDownloadTask = null;
        }
        mPlayer.Close();
        finish();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.e(TAG, "onResume onResume");

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder)
    {
        // Kept so playVideo can hand it to the player; playVideo skips setSurface while this is
        // still null.
        mSurface = surfaceHolder.getSurface();

        loadVideoFile();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2)
    {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder)
    {
        Log.e(TAG, "surfaceDestroyed");
        mPlayer.onDestroy();
    }

    @Override
    public int Status(int i)
    {
        Log.i(TAG, "=Status arg=" + i);

        // The code is forwarded to handler, which was created on the thread that built this
        // activity, so the view changes in handleMessage run there rather than on the thread
        // calling Status.
        Message msg = new Message();
        msg.obj = MediaPlayer.PlayerNotifyCodes.forValue(i);

        if (handler != null)
            handler.sendMessage(msg);

        return 0;
    }

    @Override
    public int OnReceiveData(ByteBuffer byteBuffer, int i, long l)
    {
        Log.e(TAG, "byteBuffer: " + byteBuffer + " i: " + i + "l: " + l);
        return 0;
    }


    public void playVideo(String url)
    {
        if (mPlayer != null)
        {
            // When playing is set, the call only closes the player and does not open the new URL.
            if (playing)
            {
                mPlayer.Close();
                playing = false;
            }
            else
            {
                // The player stays hidden until the CP_CONNECT_STARTING status makes it visible in
                // handler.
                mPlayer.setVisibility(View.INVISIBLE);
                // conf is the config filled in EvspPlayer.onCreate; only its URL changes per call.
                conf.setConnectionUrl(url);
                if (mSurface != null) {
                    Log.e(TAG, "setSurface " + mSurface);
                    mPlayer.setSurface(mSurface);
                }
                // Passing this as the callback routes status codes to Status and data to
                // OnReceiveData.
                mPlayer.Open(conf, this);
            }
        }
        else
            Log.e(TAG, "PLAYER IS NULL");
    }

    @Override
    public void onProgressUpdate(String... values)
    {
        // The text is the buffering string joined with values[0] and a trailing percent sign; if
        // the resource reads "Loading " and values[0] is "42", the message becomes "Loading 42%".
        if (mBufferingMessage != null)
            mBufferingMessage.setText(String.format("%s%%", getString(R.string.buffering) + values[0]));
    }

    @Override
    public void onPostExecute(String result)
    {
        // A non-null result is played as the video URL; null leaves the screen through
        // onBackPressed.
        if (result != null)
            initVideoPlayer(result);
        else
            onBackPressed();
    }

    //VegPlayer
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Each branch below tests one code, so at most one of them runs per message, and every
            // code is logged at the end.
            PlayerNotifyCodes statusCode = (PlayerNotifyCodes) msg.obj;

            if (statusCode == PlayerNotifyCodes.CP_CONNECT_STARTING) {
                Log.e(TAG,"CP_CONNECT_STARTING");
                // If the top activity of the running task is the login screen, the player is
                // destroyed instead of shown.
                String current = getCurrentActivityName(DemoNewActivity.this).toString();
                if(current.equals("com.brinonix.homesys.view.LoginActivity")){
                    mPlayer.onDestroy();
                }else {
                    mPlayer.setVisibility(View.VISIBLE);
                    mBufferingIndicator.setVisibility(View.VISIBLE);
                }
            }

            if (statusCode == PlayerNotifyCodes.PLP_BUILD_SUCCESSFUL) {
                Log.e(TAG,"PLP_BUILD_SUCCESSFUL");
                mBufferingIndicator.setVisibility(View.GONE);
            }

            if (statusCode == PlayerNotifyCodes.CP_CONNECT_FAILED) {
                Log.e(TAG,"CP_CONNECT_FAILED");
                mPlayer.setVisibility(View.INVISIBLE);
                mBufferingIndicator.setVisibility(View.GONE);
            }

            if (statusCode == PlayerNotifyCodes.CP_ERROR_NODATA_TIMEOUT){
                Log.e(TAG,"CP_ERROR_NODATA_TIMEOUT");
                mPlayer.setVisibility(View.INVISIBLE);
                // A data timeout also destroys the player, whereas a connection failure only hides
                // it.
                mPlayer.onDestroy();
                mBufferingIndicator.setVisibility(View.GONE);
            }

            if (statusCode == PlayerNotifyCodes.PLP_CLOSE_STARTING){
                Log.e(TAG,"PLP_CLOSE_STARTING");
                mPlayer.setVisibility(View.INVISIBLE);
                mBufferingIndicator.setVisibility(View.GONE);
            }
            if (statusCode == PlayerNotifyCodes.PLP_CLOSE_SUCCESSFUL){
                Log.e(TAG,"PLP_CLOSE_SUCCESSFUL");
                mPlayer.setVisibility(View.INVISIBLE);
                mBufferingIndicator.setVisibility(View.GONE);
            }
            // The last frame ends the demo: the player is hidden and the activity finished.
            if (statusCode == PlayerNotifyCodes.VRP_LASTFRAME){
                Log.e(TAG,"VRP_LASTFRAME");
                mPlayer.setVisibility(View.INVISIBLE);
                finish();
            }

            Log.e(TAG, "Status :" + statusCode );
        }
    };

    /**
     * Get the name of the current activity
     */
    private String getCurrentActivityName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for one task and reads the top activity of the first entry; get(0) expects the list
        // to be non-empty.
        return am.getRunningTasks(1).get(0).topActivity.getClassName();
    }
}
