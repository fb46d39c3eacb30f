/*
 * Base activity for screens that play video through the veg MediaPlayer. It holds the player,
 * surface and view fields that subclasses fill in. In onCreate it sets fixed values on one
 * MediaPlayerConfig, which subclasses then pass to the player when opening a stream. Its player
 * and surface callbacks only log (surfaceRedrawNeeded does nothing), and Status and OnReceiveData
 * return 0, so a subclass overrides the ones it needs.
 */
package com.brinonix.homesys.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import java.nio.ByteBuffer;

import veg.mediaplayer.sdk.MediaPlayer;
import veg.mediaplayer.sdk.MediaPlayerConfig;

public class EvspPlayer extends Activity implements MediaPlayer.MediaPlayerCallback, SurfaceHolder.Callback2 {
    protected String TAG = EvspPlayer.class.getSimpleName();
    protected boolean playing = false;
    protected MediaPlayer mPlayer;
    /**
     * Stays null until a subclass stores the surface from a surface callback.
     */
    protected Surface mSurface = null;
    protected ViewGroup mSurfaceFrame;
    protected SurfaceView mSurfaceView;
    protected SurfaceHolder mSurfaceHolder;
    protected Button btnConnect;
    protected ProgressBar loaderIndicator = null;
    /**
     * Created with the activity but only given its settings in onCreate, so a subclass must call
     * super.onCreate before setting a URL and opening.
     */
    protected MediaPlayerConfig conf = new MediaPlayerConfig();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        conf.setConnectionNetworkProtocol(-1);
        conf.setConnectionDetectionTime(1000);
        conf.setConnectionBufferingType(1);
        conf.setConnectionBufferingSize(100000);
        conf.setDecodingType(1);
        conf.setRendererType(1);
        conf.setSynchroEnable(1);
        conf.setSynchroNeedDropVideoFrames(0);
        conf.setEnableColorVideo(1);
        conf.setEnableAspectRatio(1);
        conf.setExtStream(0);
        conf.setDataReceiveTimeout(30000);
        conf.setNumberOfCPUCores(2);
        conf.setVolumeBoost(10);
    }
    @Override
    public int Status(int i) {
        Log.i(TAG, "=Status arg=" + i);
        return 0;
    }

    @Override
    public int OnReceiveData(ByteBuffer byteBuffer, int i, long l) {
        Log.e(TAG, "byteBuffer: " + byteBuffer + " i: " + i + "l: " + l);
        return 0;
    }
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.e(TAG, "surfaceCreated");

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        Log.e(TAG, "surfaceChanged");

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.e(TAG, "surfaceDestroyed");
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {

    }
}
