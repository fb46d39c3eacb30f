/*
 * Shows the gateway's alarm mode as one highlighted choice among four toggles (arm, part arm 1,
 * part arm 2, disarm) and lets the user change it. On create it loads the gateway through the
 * inherited performRequest, and onRequestSuccess turns the returned alarm_mode string into an
 * ALARM_MODE_ENUM for selectMode. Tapping a toggle sends a GatewayUPDATERequest through the shared
 * spice manager; on success its listener writes the new mode into the cached Gateway. A receiver
 * for the NEW_XMPP broadcast re-reads the mode with a direct HTTP GET and applies it the same way.
 * The dialog mDialog1 is shown for each update, and every listener outcome dismisses it.
 */
package com.brinonix.homesys.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.gateway.Gateway;
import com.brinonix.homesys.datav2.gateway.GatewaySettings;
import com.brinonix.homesys.datav2.gateway.GatewaySettings.ALARM_MODE_ENUM;
import com.brinonix.homesys.datav2.gateway.GatewaySettingsData;
import com.brinonix.homesys.datav2.response.GenericResponse;
import com.brinonix.homesys.rest.GatewayGETRequest;
import com.brinonix.homesys.rest.GatewayUPDATERequest;
import com.brinonix.homesys.rest.HttpUtils;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.brinonix.homesys.utils.Utils;
import com.brinonix.homesys.view.contextualsettings.SecuritySettingsActivity;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class SecurityActivity extends HomeSysAbstractRequestActivity<GatewayGETRequest, Gateway> {

    private ToggleButton toggle_security_arm;
    private ToggleButton toggle_security_disarm;
    private ToggleButton toggle_security_partial_1;
    private ToggleButton toggle_security_partial_2;
    /**
     * Permission level read from settings; the value "2" disables all four mode toggles.
     */
    private String userLevel;
    /**
     * Last gateway returned by the GET request; the update listener edits and re-caches it, and
     * while it is null no cache write happens.
     */
    private Gateway gateway;
    /**
     * Labels under the four toggles; the selected mode's label gets the highlight colour and the
     * other three get the normal text colour.
     */
    private TextView tvArm, tvArm1, tvArm2, tvDisarm;
    /**
     * Kept so that onDestroy can unregister the same instance it registered.
     */
    private SecurityBroadcastReceiver securityBroadcastReceiver;

    /**
     * The request class given here matches the Gateway result type in the superclass generics.
     */
    public SecurityActivity() {
        super(GatewayGETRequest.class);
    }

    /**
     * Re-applies the background after each configuration change delivered to this activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BackgroundUtils.displayBackground(getApplicationContext(), this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before content is added, so these calls come ahead of
        // super.onCreate.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.brinonix.homesys.NEW_XMPP");
        //creating and registering the BroadcastReceiver
        securityBroadcastReceiver = new SecurityBroadcastReceiver();
        // Registered on the application context, so onDestroy must unregister it on that same
        // context, or unregisterReceiver throws IllegalArgumentException.
        getApplicationContext().registerReceiver(securityBroadcastReceiver, intentFilter);

        ActionBarUtils.setActionBar(this, R.layout.action_bar_home, R.string.actionbar_security);

        BackgroundUtils.displayBackground(getApplicationContext(), this);

        // gatewayId is an inherited field; the GET request, the update request and the cache key
        // all read it.
        gatewayId = HomeSysSettings.getGatewayId(this);
        userLevel = HomeSysSettings.getUserLevel(this);

        tvArm = (TextView) findViewById(R.id.TextView_security_arm);
        tvArm1 = (TextView) findViewById(R.id.TextView_security_partial_arm_1);
        tvArm2 = (TextView) findViewById(R.id.TextView_security_partial_arm_2);
        tvDisarm = (TextView) findViewById(R.id.TextView_Disarm);

        toggle_security_arm = (ToggleButton) findViewById(R.id.toggle_security_arm);
        toggle_security_disarm = (ToggleButton) findViewById(R.id.toggle_security_disarm);
        toggle_security_partial_1 = (ToggleButton) findViewById(R.id.toggle_security_partial_1);
        toggle_security_partial_2 = (ToggleButton) findViewById(R.id.toggle_security_partial_2);


        // Each toggle sends its own mode and then moves focus to the arm layout; the highlight
        // itself changes only when a load or a broadcast later calls selectMode.
        toggle_security_arm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performUpdateRequest(ALARM_MODE_ENUM.ARM);
                findViewById(R.id.layout_security_arm).requestFocus();
            }
        });

        toggle_security_disarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performUpdateRequest(ALARM_MODE_ENUM.DISARM);
                findViewById(R.id.layout_security_arm).requestFocus();
            }
        });

        toggle_security_partial_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performUpdateRequest(ALARM_MODE_ENUM.PARTARM1);
                findViewById(R.id.layout_security_arm).requestFocus();
            }
        });

        toggle_security_partial_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performUpdateRequest(ALARM_MODE_ENUM.PARTARM2);
                findViewById(R.id.layout_security_arm).requestFocus();
            }
        });

        // Permissions are applied after the listeners are attached, and the first load runs with
        // refresh set to true.
        manageUserLevelDisplay();
        performRequestFromOutside(true);
    }

    @Override
    protected void onResume() {
        // The portrait lock comes from a resource flag, so layouts that set portrait_only to false
        // may rotate.
        Resources res = getResources();
        if (res.getBoolean(R.bool.portrait_only)) {
            // lock the screen to portrait orientation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Dismissed here so that a progress dialog left over from a pending update does not stay
        // attached across the pause.
        mDialog1.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy while the application context registration is still
        // valid.
        getApplicationContext().unregisterReceiver(securityBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void performRequestFromOutside(boolean refresh) {
        // Hook the base class can call to reload; it always targets the current gatewayId.
        performRequest(refresh, gatewayId);
    }

    /**
     * Only the exact string "2" disables the toggles; any other level leaves them enabled.
     */
    private void manageUserLevelDisplay() {
        if (userLevel.equals("2")) {
            this.toggle_security_arm.setEnabled(false);
            this.toggle_security_disarm.setEnabled(false);
            this.toggle_security_partial_1.setEnabled(false);
            this.toggle_security_partial_2.setEnabled(false);
        }
    }


    /**
     * Shows progress and sends the new mode; the dialog stays up until
     * SecurityUPDATERequestListener hits a failure, a null reply, an error reply or a success.
     */
    private void performUpdateRequest(ALARM_MODE_ENUM newMode) {
        setProgressBarIndeterminateVisibility(true);
        mDialog1.show();

        GatewaySettingsData gatewaySettingsData = new GatewaySettingsData();
        GatewaySettings gatewaySettings = new GatewaySettings();
        // Only the alarm mode is set on the new GatewaySettings, so the body carries this single
        // field.
        gatewaySettings.setAlarmMode(newMode.getValue());
        Log.e(TAG, "mode.getValue()" + newMode.getValue());
        gatewaySettingsData.setGatewaySettings(gatewaySettings);

        //Do PUT request
        GatewayUPDATERequest gatewayUpdateRequest = new GatewayUPDATERequest(gatewayId, gatewaySettingsData);
        // The listener captures newMode so the success path can write that exact mode into the
        // cached gateway.
        HomeSysApplication.spiceManager.execute(gatewayUpdateRequest, new SecurityUPDATERequestListener(newMode));
    }

    /**
     * Reads the alarm mode straight from the server off the UI thread and returns it as a raw
     * string; null means nothing usable was read.
     */
    private class performGetStatusRequest extends AsyncTask<String, String, String> {
        String cmdMode;
        String jsonStr;
        StringBuilder sb = new StringBuilder();

        @Override
        protected String doInBackground(String... params) {

            HttpClient httpClient = null;
            try {

                String getURL = HomeSysSettings.getBaseUri(SecurityActivity.this) + "/gateway/"
                        + HomeSysSettings.getGatewayId(SecurityActivity.this);

                Log.e(TAG, getURL);
                httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(getURL);

                // The stored session cookie authenticates the GET.
                httpGet.addHeader("Cookie", HomeSysSettings.getSessionCookie(SecurityActivity.this));

                HttpResponse response = httpClient.execute(httpGet);
                int statusCode = response.getStatusLine().getStatusCode();


                // Any status other than 200 skips parsing, so cmdMode stays null and onPostExecute
                // returns early.
                if (statusCode == 200) {
                    // Receive response as inputStream
                    InputStream inputStream = response.getEntity().getContent();
                    BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream));

                    StringBuilder stringBuilder = new StringBuilder();
                    try {
                        String line;
                        // The whole body is read line by line, with newlines kept, before any JSON
                        // parsing.
                        while ((line = bufferReader.readLine()) != null)
                            stringBuilder.append(line + "\n");
                    } finally {
                        bufferReader.close();
                    }

                    jsonStr = stringBuilder.toString();
                    // Expects a body shaped like {"gateway_settings":{"alarm_mode":"ARM"}}; a
                    // missing key makes getJSONObject or getString throw, which the catch below
                    // absorbs.
                    JSONObject json = new JSONObject(jsonStr);

                    JSONObject gateway_object = json.getJSONObject("gateway_settings");
                    cmdMode = gateway_object.getString("alarm_mode");

                    Log.e(TAG, " alarm_mode : " + cmdMode);

                }

            } catch (Exception e) {
                // Network, I/O and JSON failures all end here, and the method then returns
                // whatever cmdMode held (null unless it had been assigned).
                e.printStackTrace();
            } finally {
                if (httpClient != null) {
                    // The connection manager is shut down on every path, including after an
                    // exception.
                    httpClient.getConnectionManager().shutdown();
                }
            }

            return cmdMode;
        }

        @Override
        protected void onPostExecute(String result) {

            // Runs on the UI thread; a null result leaves the current highlight untouched.
            if (result == null) {
                return;
            }
            // valueOf needs an exact constant name such as "ARM"; any other string throws
            // IllegalArgumentException.
            ALARM_MODE_ENUM alarmMode = ALARM_MODE_ENUM.valueOf(result);
            selectMode(alarmMode);

        }
    }

    /**
     * Starts a fresh status read for each NEW_XMPP broadcast it receives.
     */
    public class SecurityBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.brinonix.homesys.NEW_XMPP")) {
                // An AsyncTask can run only once, so a new instance is made for every broadcast.
                new performGetStatusRequest().execute();
            }

        }
    }

    /**
     * Only ARM, PARTARM1, PARTARM2 and DISARM change the view; any other constant falls to default
     * and leaves the highlight as it was.
     */
    private void selectMode(ALARM_MODE_ENUM mode) {
        switch (mode) {
            case ARM:
                selectArm();
                break;
            case PARTARM1:
                selectPartArm1();
                break;
            case PARTARM2:
                selectPartArm2();
                break;
            case DISARM:
                selectDisarm();
                break;
            default:
                break;
        }
    }


    /**
     * Each select method marks one toggle as selected with the highlight label colour and clears
     * the other three, so exactly one choice appears active.
     */
    private void selectArm() {
        this.toggle_security_arm.setSelected(true);
        tvArm.setTextColor(getResources().getColor(R.color.security_alarm_type_selected));
        this.toggle_security_partial_1.setSelected(false);
        tvArm1.setTextColor(getResources().getColor(R.color.hsTextColor));
        this.toggle_security_partial_2.setSelected(false);
        tvArm2.setTextColor(getResources().getColor(R.color.hsTextColor));
        this.toggle_security_disarm.setSelected(false);
        tvDisarm.setTextColor(getResources().getColor(R.color.hsTextColor));
    }

    private void selectPartArm2() {
        this.toggle_security_partial_2.setSelected(true);
        tvArm2.setTextColor(getResources().getColor(R.color.security_alarm_type_selected));
        this.toggle_security_partial_1.setSelected(false);
        tvArm1.setTextColor(getResources().getColor(R.color.hsTextColor));
        this.toggle_security_arm.setSelected(false);
        tvArm.setTextColor(getResources().getColor(R.color.hsTextColor));
        this.toggle_security_disarm.setSelected(false);
        tvDisarm.setTextColor(getResources().getColor(R.color.hsTextColor));
    }

    private void selectPartArm1() {
        this.toggle_security_partial_1.setSelected(true);
        tvArm1.setTextColor(getResources().getColor(R.color.security_alarm_type_selected));
        this.toggle_security_partial_2.setSelected(false);
        tvArm2.setTextColor(getResources().getColor(R.color.hsTextColor));
        this.toggle_security_arm.setSelected(false);
        tvArm.setTextColor(getResources().getColor(R.color.hsTextColor));
        this.toggle_security_disarm.setSelected(false);
        tvDisarm.setTextColor(getResources().getColor(R.color.hsTextColor));
    }

    private void selectDisarm() {
        this.toggle_security_disarm.setSelected(true);
        tvDisarm.setTextColor(getResources().getColor(R.color.security_alarm_type_selected));
        this.toggle_security_partial_2.setSelected(false);
        tvArm2.setTextColor(getResources().getColor(R.color.hsTextColor));
        this.toggle_security_arm.setSelected(false);
        tvArm.setTextColor(getResources().getColor(R.color.hsTextColor));
        this.toggle_security_partial_1.setSelected(false);
        tvArm1.setTextColor(getResources().getColor(R.color.hsTextColor));
    }

    /**
     * Asks for confirmation in a dialog with a red custom title before sending the panic command.
     */
    public void doPanic(View v) {

        final TextView msg = new TextView(this);
        msg.setText(getString(R.string.alerts_panic_activation));
        msg.setPadding(20, 30, 20, 30);
        msg.setTextSize(20);
        msg.setTextColor(Color.RED);

        // The negative button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(this)
                .setCustomTitle(msg)
                .setMessage(getString(R.string.alerts_panic_confirm))
                .setPositiveButton(getString(R.string.alert_remove_popup_yes),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // postCommand runs on a new thread because Android forbids network
                                // calls on the main thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        HttpUtils.postCommand(SecurityActivity.this, "panic", new HttpUtils.HttpUtilCallback() {
                                            @Override
                                            public void onSuccess(JSONObject resObject) {

                                            }

                                            @Override
                                            public void onFail(String errMsg) {

                                            }
                                        });
                                    }
                                }).start();
                            }
                        })
                .setNegativeButton(getString(R.string.alert_remove_popup_no), null)
                .show();
    }


    @Override
    protected int getContentViewId() {
        return R.layout.security;
    }

    /**
     * Stores the gateway for later updates; a missing settings object or a null mode leaves the
     * view unchanged, and a mode that is not a constant name makes valueOf throw.
     */
    @Override
    protected void onRequestSuccess(Gateway response, Object... params) {
        this.gateway = response;
        GatewaySettings gatewaySettings = response.getGatewaySettings();
        if (gatewaySettings != null) {
            String mode = gatewaySettings.getAlarmMode();
            if (mode != null) {
                Utils.debugger.logDebug("Security", "alarm mode : " + mode);
                selectMode(ALARM_MODE_ENUM.valueOf(mode));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.general_action_bar, menu);
        Resources res = getResources();
        // The resource flag hide_setting_security hides the settings action on builds that set it
        // to true.
        if (res.getBoolean(R.bool.hide_setting_security)) {
            menu.findItem(R.id.action_settings).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Opens the security settings screen with a slide-left transition; other items go to the
        // superclass.
        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, SecuritySettingsActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the result of one alarm mode update and remembers which mode that request asked for.
     */
    private class SecurityUPDATERequestListener implements RequestListener<GenericResponse> {

        ALARM_MODE_ENUM desiredAlarmMode;

        SecurityUPDATERequestListener(ALARM_MODE_ENUM desiredAlarmMode) {
            this.desiredAlarmMode = desiredAlarmMode;
        }

        /**
         * On a transport failure the dialog closes and an error is shown, and the cached gateway
         * stays as it was.
         */
        @Override
        public void onRequestFailure(SpiceException exception) {
            mDialog1.dismiss();
            displayErrorToaster(exception);
        }

        @Override
        public void onRequestSuccess(GenericResponse response) {

            if (response == null) {
                mDialog1.dismiss();
                return;
            }
            // A non-zero errorId means the server rejected the change, and its description is
            // shown only when toasts are enabled.
            if (response.getErrorId() != 0) { // if there are some errors

                String errDesc = response.getErrorDesc();
                if (getResources().getBoolean(R.bool.toast_display)) {
                    Toast toast = Toast.makeText(SecurityActivity.this, errDesc, Toast.LENGTH_LONG);
                    toast.show();
                }
                mDialog1.dismiss();
                return;
            }

            // When no gateway has been loaded yet, nothing is cached; otherwise the mode is
            // written in and stored under "gateway-" plus the id, e.g. "gateway-7".
            if (gateway != null) {
                gateway.getGatewaySettings().setAlarmMode(desiredAlarmMode.getValue());
                // save to cache
                HomeSysApplication.spiceManager.putInCache(Gateway.class, "gateway-" + String.valueOf(HomeSysAbstractActivity.gatewayId), gateway);
            }

            // Closes the progress dialog on the success path; the other paths above close it
            // before they return.
            mDialog1.dismiss();
        }
    }

}
