/*
 * Shows the gateway's current and default firmware versions and lets the user start a firmware
 * upgrade. The base request activity fetches the gateway record on create and on every resume, and
 * onRequestSuccess copies both version strings into the two text views. The update button builds
 * the upgrade URL from the stored base URI and gateway id and passes it to firmware_update. That
 * method sends an asynchronous GET and, when the gateway answers with a successful JSON response,
 * fills the ring progress bar on the UI thread.
 */
package com.brinonix.homesys.view;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.gateway.Gateway;
import com.brinonix.homesys.rest.GatewayGETRequest;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class System_firmwareActivity extends HomeSysAbstractRequestActivity<GatewayGETRequest, Gateway>

implements SwipeRefreshLayout.OnRefreshListener {

	
	private RingProgressBar bar;
	private ImageButton update;
	private TextView version_now, version_new;

	public System_firmwareActivity() {
		// Gives the base activity the request type to run; its result comes back typed as Gateway
		// in onRequestSuccess.
		super(GatewayGETRequest.class);
	}
	@Override	
	public void onConfigurationChanged(Configuration newConfig) {	
		super.onConfigurationChanged(newConfig);	
				// The background is drawn again because the new configuration may need a different
				// size or orientation.
				BackgroundUtils.displayBackground(getApplicationContext(), this);}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature can only be requested before any content is set, so this call comes
		// before super.onCreate.
		getWindow().requestFeature(android.view.Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		ActionBarUtils.setActionBar(this,R.layout.action_bar_home,R.string.firmware);
		BackgroundUtils.displayBackground(getApplicationContext(), this);
		bar = (RingProgressBar) findViewById(R.id.update_progressbar);
		version_now = (TextView) findViewById(R.id.version_now);
		version_new = (TextView) findViewById(R.id.version_new);
		update = (ImageButton) findViewById(R.id.update);
		update.setOnClickListener(new View.OnClickListener(){
             public void onClick(View view){
             try {
				// For gateway id 7 the final URL is the base URI followed by "/gateway/7/upgrade".
				// Inside this block the local string named update hides the button field of the
				// same name.
				String firmware_update = HomeSysSettings.getBaseUri(System_firmwareActivity.this);
                String gatewayId = String.valueOf(HomeSysSettings.getGatewayId(System_firmwareActivity.this));
				String update = "/gateway/" + gatewayId + "/upgrade";
				firmware_update(firmware_update + update);
			} catch (IOException e) {
				e.printStackTrace();
			} 
             }
         });
		// This is the first fetch; onResume issues another each time the screen comes back, so the
		// versions are read again after an upgrade.
		performRequestFromOutside(true);
	}

	@Override
	protected void onResume() {
		// Orientation is locked before super.onResume so that, where resources set portrait_only,
		// the screen resumes already in portrait.
		if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		super.onResume();
		performRequestFromOutside(true);

	}
	
	public void onBackPressed() { 
        super.onBackPressed();
        // Plays the slide-to-the-right animation when going back to the previous screen.
        this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	} 

	@Override
	protected void performRequestFromOutside(boolean freshRequired) {
		performRequest(freshRequired, gatewayId);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.system_firmware;
	}
	
	@Override
	protected void onRequestSuccess(Gateway data, Object... params) {
		// Both labels carry the "GW: " prefix: the current version goes to version_now and the
		// default version to version_new.
		version_now.setText("GW: "+data.getGatewayFirmwareVersion());
		version_new.setText("GW: "+data.getGatewayDefaultFirmwareVersion());
	}
	
	/**
	 * Sends a GET with the session cookie. enqueue runs the callbacks on an OkHttp background
	 * thread, so they touch views only through runOnUiThread.
	 */
	public void firmware_update(String url) throws IOException {
		
		// A new client is built on each tap, so upgrade requests share no connection pool.
		OkHttpClient client = new OkHttpClient.Builder().build();
		
		Request request = new Request.Builder()
              .url(url)
              .addHeader("cookie", HomeSysSettings.getSessionCookie(this))
              .build();
		
		client.newCall(request).enqueue(new Callback() {
           
            @Override
           public void onResponse(Call call, Response response) throws IOException {
               // The body can be read only once, so it is kept in a final local for both logging
               // and parsing; a non-2xx reply is still read and logged here.
               final String responseResult_firmware = response.body().string();
               Log.d("OkHttp result_firmware", responseResult_firmware);
               try {                    
                       // The parsed object is thrown away, because parsing only checks that the
                       // body is JSON. A body that is not JSON throws here and skips the progress
                       // update even when the status is successful.
                       new JSONObject(responseResult_firmware);
                       // The ring goes to 100 only once the gateway has accepted the upgrade.
                       if (response.isSuccessful()) {
                           runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   // Setting the target to 100 and then calling reDraw fills the
                                   // ring; nothing on this screen sets it lower again.
                                   bar.setTarget(100);
                                   bar.reDraw();
                               }
                           });
                       }
               }catch (JSONException e) {
                   e.printStackTrace();
               }
                                 
            }
           
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only writes a log line; the ring and the text views stay as
                // they were.
                Log.d("OkHttp result-1", "請檢查您的網路");              
            }
        });
				
	}
}
