/*
 * Shows and changes the gateway's automation-schedule setting and opens a native schedule
 * calendar. Each onResume reloads the gateway through the base request class, possibly from cache,
 * and onRequestSuccess copies its automation schedule flag into the checkbox. A checkbox click
 * sends a gateway update carrying 1 or 0. Its listener remembers the requested state and keeps the
 * box there only on a reply with error id 0; otherwise it sets the opposite. For level 1 or 2
 * users the checkbox is disabled and the calendar link is made non-clickable.
 */
package com.brinonix.homesys.view.contextualsettings;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.gateway.Gateway;
import com.brinonix.homesys.datav2.gateway.GatewaySettings;
import com.brinonix.homesys.datav2.gateway.GatewaySettingsData;
import com.brinonix.homesys.datav2.response.GenericResponse;
import com.brinonix.homesys.rest.GatewayGETRequest;
import com.brinonix.homesys.rest.GatewayUPDATERequest;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.brinonix.homesys.view.HomeSysAbstractRequestActivity;
import com.brinonix.homesys.view.automation_schedule_new;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 * Allow to display/change the Automation settings : 
 * - Enable or disable the automation schedule 
 * - Open the automation schedule calendar (native, mirrors the web page)
 *
 */
public class AutomationSettingsActivity extends HomeSysAbstractRequestActivity<GatewayGETRequest, Gateway>
{
    private TextView      automationScheduleTextView;
    private CheckBox      enableAutomationScheduleCheckbox;
    /**
     * Read in onCreate and compared as a string with "1" and "2"; manageUserLevelDisplay calls
     * equals on it, so it must be non-null by then.
     */
    private String        userLevel;

    public AutomationSettingsActivity()
    {
        // Hands the GET request type to the base class; the gateway reply comes back in
        // onRequestSuccess below.
        super(GatewayGETRequest.class);
    }

    @Override
    public void onConfigurationChanged(Configuration conf)
    {
        super.onConfigurationChanged(conf);
        BackgroundUtils.displayBackground(getApplicationContext(), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // gatewayId is not declared here and must be set before onResume issues the request and
        // before openWebView builds the URL.
        gatewayId = HomeSysSettings.getGatewayId(this);
        userLevel = HomeSysSettings.getUserLevel(this);
        ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.actionbar_settings_automation);

        // There is no setContentView here: these lookups work only if super.onCreate has already
        // inflated the layout named by getContentViewId.
        enableAutomationScheduleCheckbox = (CheckBox) findViewById(R.id.automation_settings_checkbox);
        automationScheduleTextView = (TextView) findViewById(R.id.automation_schedule);

        BackgroundUtils.displayBackground(getApplicationContext(), this);

        // A click listener rather than a checked-change listener, so the setChecked calls made
        // when loading or rolling back never send an update; isChecked already holds the new state
        // when onClick runs.
        enableAutomationScheduleCheckbox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                performScheduleUpdateRequest(enableAutomationScheduleCheckbox.isChecked());
            }

        });

        automationScheduleTextView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                openWebView();
            }
        });

        // Runs after both views are found, since it disables them according to the level.
        manageUserLevelDisplay();
    }

    @Override
    protected void onResume()
    {
        // Manage orientation on smart phone devices
        if (this.getResources().getBoolean(R.bool.portrait_only))
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onResume();
        // Reloads the gateway each time the screen comes back, allowing a cached reply, and the
        // result overwrites the checkbox.
        performRequestFromOutside(true);
    }

    @Override
    protected void performRequestFromOutside(boolean useCache)
    {
        performRequest(useCache, gatewayId);
    }

    /**
     * Disables the automation controls for level 1 and 2 users
     */
    private void manageUserLevelDisplay()
    {
        if (userLevel.equals("0"))
        {

        }

        // Any other level, including one not listed here, leaves both controls usable.
        if (userLevel.equals("1") || userLevel.equals("2"))
        {
            // This works only because it runs after setOnClickListener in onCreate, since setting
            // a click listener makes a view clickable again.
            automationScheduleTextView.setClickable(false);
            enableAutomationScheduleCheckbox.setEnabled(false);
        }
    }

    private void openWebView()
    {
        // The native calendar (automation_schedule_new) shows the schedules of this web page,
        // e.g. baseUri + "/mobile/automation_sched/42" for gateway 42.
        Intent i = new Intent(this, automation_schedule_new.class);
        i.putExtra("webViewURL", String.format(HomeSysApplication.baseUri + "/mobile/automation_sched/%s", gatewayId));
        // The title is passed as a string resource id, an int, not as text.
        i.putExtra("acBarTitle", R.string.actionbar_webview_autSched);
        startActivity(i);

        // Add a transition to the navigation
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

    }

    /**
     * Performs a request to the server to activate or desactivate the automation schedule
     */
    private void performScheduleUpdateRequest(boolean isChecked)
    {
        setProgressBarIndeterminateVisibility(true);
        // Both listener callbacks dismiss this dialog, whether the request succeeds or fails.
        mDialog1.show();

        GatewaySettingsData uploadSettings = new GatewaySettingsData();
        GatewaySettings gatewaySettings = new GatewaySettings();

        // Only the automation schedule field is filled in: 1 when checked, 0 when not.
        gatewaySettings.setAutomationSchedule(isChecked ? 1 : 0);
        uploadSettings.setGatewaySettings(gatewaySettings);

        GatewayUPDATERequest spiceAutomationUPDATERequest = new GatewayUPDATERequest(gatewayId, uploadSettings);
        // The listener keeps the requested state so its callbacks know what to confirm or roll
        // back.
        HomeSysApplication.spiceManager.execute(spiceAutomationUPDATERequest, new AutomationUPDATERequestListener(isChecked));
    }

    @Override
    protected void onRequestSuccess(com.brinonix.homesys.datav2.gateway.Gateway equipements, Object... userdata)
    {
        com.brinonix.homesys.datav2.gateway.GatewaySettings gatewaySettings = equipements.getGatewaySettings();

        // A reply without a settings block leaves the checkbox as it is.
        if (gatewaySettings != null)
        {
            int automationScheduleStatus = gatewaySettings.getAutomationSchedule();
            // Only a value of exactly 1 checks the box; 0 or any other number unchecks it.
            enableAutomationScheduleCheckbox.setChecked((automationScheduleStatus == 1));
        }
    }

    @Override
    protected int getContentViewId()
    {
        return R.layout.automation_settings;
    }

    /**
     * Request listener for the automation schedule update request
     */
    private class AutomationUPDATERequestListener implements RequestListener<GenericResponse>
    {
        /**
         * The state the user asked for; the box ends at its opposite unless the server confirms
         * it.
         */
        boolean enableScheduleState;

        AutomationUPDATERequestListener(boolean enableScheduleState)
        {
            this.enableScheduleState = enableScheduleState;
        }

        @Override
        public void onRequestFailure(SpiceException exception)
        {
            // Stop the request transaction
            mDialog1.dismiss();
            // Manage the toaster errors
            displayErrorToaster(exception);
            // Rolls the click back: for example, a failed request to enable leaves the box
            // unchecked.
            enableAutomationScheduleCheckbox.setChecked(!enableScheduleState);
        }

        @Override
        public void onRequestSuccess(GenericResponse response)
        {
            // Rollback is the default, so a null response or a nonzero error id leaves the box
            // opposite to the request; for example, enable requested with errorId 3 ends
            // unchecked.
            boolean isChecked = !enableScheduleState;

            if (response != null)
            {
                if (response.getErrorId() == 0)
                {
                    // Switch Response is correct
                    isChecked = enableScheduleState;
                }
                else
                {
                    // Manage the toaster errors
                    if (getResources().getBoolean(R.bool.toast_display))
                    {
                        Toast.makeText(AutomationSettingsActivity.this, response.getErrorDesc(), Toast.LENGTH_LONG).show();

                    }
                }
            }

            enableAutomationScheduleCheckbox.setChecked(isChecked);
            mDialog1.dismiss();
        }
    }
}
