package com.brinonix.homesys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;

import veg.mediaplayer.sdk.MediaPlayer;

/**
 * Base activity of the live video screens (view/videolan/*): the wait dialog, current-activity
 * registration with the application while resumed, and the player and surface callbacks, which
 * here only log; the screens override those they use.
 */
public class HomeSysBaseVideolanActivity extends Activity implements MediaPlayer.MediaPlayerCallback, SurfaceHolder.Callback2 {

    private static final String TAG = HomeSysBaseVideolanActivity.class.getSimpleName();

    protected HomeSysApplication homeSysApplication;
    protected ProgressDialog mDialog1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeSysApplication = (HomeSysApplication) getApplicationContext();

        mDialog1 = new ProgressDialog(this);
        mDialog1.setMessage(getString(R.string.nocontent_please_wait));
        mDialog1.setIndeterminate(true);
        mDialog1.setCancelable(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        homeSysApplication.setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        clearReferences();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        clearReferences();
        super.onDestroy();
    }

    /**
     * Clears the application's current activity only if it is still this one.
     */
    private void clearReferences() {
        Activity currActivity = homeSysApplication.getCurrentActivity();
        if (currActivity != null && currActivity.equals(this))
            homeSysApplication.setCurrentActivity(null);
    }

    @Override
    public int Status(int arg) {
        Log.i(TAG, "Status arg=" + arg);
        return 0;
    }

    @Override
    public int OnReceiveData(ByteBuffer buffer, int size, long timestamp) {
        return 0;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {
    }
}
