/*
 * Shows the about screen: app name and version, the server address saved in preferences, and two
 * rows that open licence and privacy pages in a web view. Touching the logo feeds onTouch, which
 * counts touch events in actionActivity. For logins matching the listed patterns, the engineer
 * screen opens when the count reaches 6, and then the count restarts.
 */
package com.brinonix.homesys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.brinonix.homesys.view.EngineerActivity;
import com.brinonix.homesys.view.WebViewActivity;

/**
 * About Screen
 */
public class AboutActivity extends HomeSysBaseActivity implements View.OnTouchListener {

    private TextView appNameVersion;
    private ImageView logoImage;
    private RelativeLayout licenceLayout;
    private RelativeLayout securityLayout;
    private TextView serverHost;
    private String serverUrl;
    /**
     * Counts logo touch events; it starts at 1 and onTouch compares it with 6.
     */
    private int actionActivity = 0x01;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Redraws the background after a configuration change such as rotation, just as onCreate
        // draws it.
        BackgroundUtils.displayBackground(getApplicationContext(), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature must come before setContentView, or Android throws
        // AndroidRuntimeException.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //inflate layout
        setContentView(R.layout.about);

        //shared prefs
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // ActionBar initialization
        ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.about);
        // Background initialization
        BackgroundUtils.displayBackground(getApplicationContext(), this);

        appNameVersion = (TextView) findViewById(R.id.about_appNameVersion);

        serverHost = (TextView) findViewById(R.id.textViewHost);

        // Falls back to the server_uri string resource when "base_uri" was never saved. The web
        // pages below are built from HomeSysApplication.baseUri, not this value.
        serverUrl = sharedPref.getString("base_uri", getString(R.string.server_uri)); 

        serverHost.setText(serverUrl);

        appNameVersion.setText(getResources().getString(R.string.app_name) + " v" + getAppVersionName(this));

        logoImage = (ImageView) findViewById(R.id.about_logo);
        licenceLayout = (RelativeLayout) findViewById(R.id.about_licences);
        securityLayout = (RelativeLayout) findViewById(R.id.about_sec_priv_layout);

        licenceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebView("/mobile/about_licences");
            }
        });

        securityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebView("/mobile/about_privacy");
            }
        });

        logoImage.setOnTouchListener(this);
    }


    @Override
    protected void onResume() {
        // Portrait lock is set by a boolean resource, so each resource configuration decides it.
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    private void openWebView(String url) {
        Intent intent = new Intent(this, WebViewActivity.class);
        // The page path is appended to the base URI, e.g. baseUri + "/mobile/about_licences".
        intent.putExtra("webViewURL", HomeSysApplication.baseUri + url);

        // The title is chosen by exact path match; any other path sends no title extra.
        if(url.equals("/mobile/about_licences")) {
            // The extra carries an int string-resource id, not text.
            intent.putExtra("acBarTitle", R.string.actionbar_webview_licences);
        }

        if(url.equals("/mobile/about_privacy")) {
            intent.putExtra("acBarTitle", R.string.actionbar_webview_privacy);
        }

        startActivity(intent);

        //start transition
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverse slide, mirroring the push_left animation used when a web page opens.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Vibrator vi = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);        
        Intent intent = new Intent(AboutActivity.this, EngineerActivity.class);
        int actionEvent = event.getAction();
        String accountLogin = HomeSysSettings.getAccountLogin(this);
        
        // Uses & and | without short-circuit; & binds tighter, so only the first pattern also
        // requires ACTION_DOWN, and the other patterns match on any touch action.
        if((actionEvent == MotionEvent.ACTION_DOWN & accountLogin.contains("@vendor-one.example")) | 
        		accountLogin.contains("engineer-account") | 
        		accountLogin.contains("@vendor-two.example") | 
        		accountLogin.contains("@vendor-three.example") | 
        		accountLogin.contains("@vendor-four.example") | 
        		accountLogin.contains("@vendor-five.example")) {	 
	        vi.vibrate(50);  
	        
	        // Trace: the counter is 1 on the first event, so the sixth event passing the check
	        // sees 6 and starts the activity. The reset to 1, followed by the increment below,
	        // leaves it at 2.
	        if(actionActivity == 0x06) {
	        	// Engineer mode 
	        	Toast.makeText(AboutActivity.this, accountLogin+ " - 進入工程模式", Toast.LENGTH_SHORT).show();
	        	startActivity(intent);
	        	actionActivity = 0x01;
	        }	
        }
        
        // Runs for every event, whether or not the login matched.
        actionActivity++; 
        
        // Returning false leaves the touch event unconsumed.
        return false; 
    }
}
