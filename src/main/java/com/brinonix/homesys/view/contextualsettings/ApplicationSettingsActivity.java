/*
 * Shows the general application settings screen: a vibrate-on-alerts checkbox and two
 * streaming-method checkboxes. Each box is loaded from HomeSysSettings when the screen is built
 * and written back when the user toggles it. onCreate sets the layout, findViews fetches the
 * widgets and hides the ones not shown, and initViews loads the stored values before attaching
 * listeners. The two streaming boxes share one stored streaming method, and checking either one
 * clears the other.
 */
package com.brinonix.homesys.view.contextualsettings;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.brinonix.homesys.HomeSysBaseActivity;
import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.devices.DEVICECOMMAND;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;

public class ApplicationSettingsActivity extends HomeSysBaseActivity
{
    private CheckBox vibrateCB;
    /**
     * Hidden with its two labels on every device, yet still loaded and wired in initViews; it
     * starts checked when the stored streaming method equals CAMERA_RTSP.
     */
    private CheckBox liveCB;
    /**
     * Starts checked when the stored streaming method equals CAMERA_P2P; hidden with its two
     * labels when the hide_P2P resource is true.
     */
    private CheckBox P2PCB;

    private TextView textliveP2P,textinfoliveP2P,tv_textinfolive,textlive;
    @Override
    public void onConfigurationChanged(Configuration conf)
    {
        super.onConfigurationChanged(conf);
        // Redraws the background for the new configuration, as findViews does once at creation.
        BackgroundUtils.displayBackground(getApplicationContext(), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The action bar feature has to be requested before any content view is set, because
        // Android rejects requestFeature after setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.actionbar_settings_general);
        setContentView(R.layout.appli_pref);
        // findViews has to run after setContentView, since it looks widgets up in that layout, and
        // before initViews, which uses the fields it fills.
        findViews();
        initViews();
    }

    @Override
    protected void onResume()
    {
        // Manage orientation on smart phone devices
        if (this.getResources().getBoolean(R.bool.portrait_only))
        {
            // Locks portrait before super.onResume when the portrait_only resource is true; on
            // other devices any orientation is kept.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    /**
     * Finds the Views defined in the XML
     */
    private void findViews()
    {
        tv_textinfolive=(TextView) findViewById(R.id.textinfolive);
        textlive=(TextView) findViewById(R.id.textlive);

        textliveP2P=(TextView) findViewById(R.id.textliveP2P);
        textinfoliveP2P=(TextView) findViewById(R.id.textinfoliveP2P);

        vibrateCB = (CheckBox) findViewById(R.id.checkvibrate);
        liveCB = (CheckBox) findViewById(R.id.checklive);
        // Unlike the P2P widgets below, the RTSP box and its labels are hidden whatever the
        // resources say.
        liveCB.setVisibility(View.GONE);
        tv_textinfolive.setVisibility(View.GONE);
        textlive.setVisibility(View.GONE);

        P2PCB =(CheckBox) findViewById(R.id.checkliveP2P);
        if (this.getResources().getBoolean(R.bool.hide_P2P)) {
            P2PCB.setVisibility(View.GONE);
            textliveP2P.setVisibility(View.GONE);
            textinfoliveP2P.setVisibility(View.GONE);
        }

        BackgroundUtils.displayBackground(getApplicationContext(), this);
    }

    /**
     * Initializes the data displayed in the checkboxes
     */
    private void initViews()
    {
        // Manages the checkboxes initialization
        vibrateCB.setChecked(HomeSysSettings.getVibrateOnAlerts(this));
        liveCB.setChecked(HomeSysSettings.getStreamingMethod(this).equals(DEVICECOMMAND.CAMERA_RTSP));
        P2PCB.setChecked(HomeSysSettings.getStreamingMethod(this).equals(DEVICECOMMAND.CAMERA_P2P));

        // The listeners are attached only after the initial setChecked calls, so loading the
        // stored values does not fire them and write the settings back.
        vibrateCB.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                HomeSysSettings.setVibrateOnAlerts(ApplicationSettingsActivity.this, isChecked);
            }
        });

        liveCB.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Cleared by the P2P box, this box changes nothing.
                if (!isChecked) {
                    return;
                }
                HomeSysSettings.switchStreamingMethod(ApplicationSettingsActivity.this);
                // setChecked fires the P2P box's listener only when that box's state actually
                // changes.
                P2PCB.setChecked(false);
            }
        });

        P2PCB.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Checking stores the P2P method; unchecking stores the RTSP value instead, so a
                // method is written on every change of this box.
                if (isChecked) {
                    HomeSysSettings.setP2PStreamingMethod(ApplicationSettingsActivity.this);
                } else {
                    HomeSysSettings.setStreamingMethod(ApplicationSettingsActivity.this, DEVICECOMMAND.CAMERA_RTSP.getValue());
                }
                // If liveCB was checked, its listener runs with false and returns at once, so this
                // does not call back into the P2P box.
                liveCB.setChecked(false);
            }
        });
    }

    public void onBackPressed()
    {
        // finish comes first so that the transition set next applies to closing this screen.
        finish();
        // Add a transition back to the previous screen
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
