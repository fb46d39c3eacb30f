/*
 * Controls one heater device on the current gateway through six mode buttons, highlighting the
 * button for the device's current mode. Each tap runs performSendHeaterRequest, an HTTP GET to the
 * device's switch URL sent with the stored session cookie, which shows the progress dialog and a
 * toast when the switch fails. performGetStatusRequest sets the highlight: given a mode it uses it
 * as it is, as onCreate does with the mode from the launching intent, and given none it fetches
 * the device JSON and reads device_state.mode. A receiver registered on the application context
 * for the NEW_XMPP action runs that fetch on each such broadcast and is unregistered in onDestroy.
 */
package com.brinonix.homesys.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.brinonix.homesys.R;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class HeaterControllerActivity extends Activity implements View.OnClickListener {


    /**
     * One button per mode; after each status update exactly one of them shows the on drawable.
     */
    private ImageButton btn_eco, btn_comfort, btn_confort_one, btn_confort_two, btn_defrost, btn_off;
    public String TAG = HeaterControllerActivity.class.getSimpleName();
    /**
     * Taken from the intent and used in every URL; Bundle.getInt gives 0 when the key is absent.
     */
    private int deviceId;
    private String deviceMode = "";
    /**
     * One dialog shared by both tasks; it is cancelable, so the user can close it too.
     */
    private ProgressDialog mDialog;
    private HeaterBroadcastReceiver heaterBroadcastReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras, because getExtras returns null when there are
        // none; deviceMode is null if its key is missing.
        deviceId = extras.getInt("deviceId");
        deviceMode = extras.getString("deviceMode");
        Log.e(TAG, "deviceMode : " + deviceMode);

        ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.heater);
        BackgroundUtils.displayBackground(getApplicationContext(), this);

        // initView looks up the buttons, so it must run after setContentView.
        setContentView(R.layout.activity_heater_controller);

        initView();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.brinonix.homesys.NEW_XMPP");
        heaterBroadcastReceiver = new HeaterBroadcastReceiver();
        // Registered on the application context, so onDestroy has to unregister the same receiver
        // object on that same context.
        getApplicationContext().registerReceiver(heaterBroadcastReceiver, filter);


    }

    public void initView() {

        // The dialog is created before any task runs, because the send task's onPreExecute shows
        // it.
        mDialog = new ProgressDialog(HeaterControllerActivity.this);
        mDialog.setMessage(getString(R.string.nocontent_please_wait));
        mDialog.setIndeterminate(true);
        mDialog.setCancelable(true);

        btn_eco = (ImageButton) findViewById(R.id.btn_eco);
        btn_comfort = (ImageButton) findViewById(R.id.btn_comfort);
        btn_confort_one = (ImageButton) findViewById(R.id.btn_confort_one);
        btn_confort_two = (ImageButton) findViewById(R.id.btn_confort_two);
        btn_defrost = (ImageButton) findViewById(R.id.btn_defrost);
        btn_off = (ImageButton) findViewById(R.id.btn_off);

        btn_eco.setOnClickListener(this);
        btn_comfort.setOnClickListener(this);
        btn_confort_one.setOnClickListener(this);
        btn_confort_two.setOnClickListener(this);
        btn_defrost.setOnClickListener(this);
        btn_off.setOnClickListener(this);

        // The first highlight comes from the intent mode with no network call; a null deviceMode
        // still arrives as one argument, so no request is made and the off button is lit.
        new performGetStatusRequest().execute(deviceMode);


    }


    /**
     * Puts all six buttons in the off image, so that onPostExecute can then light exactly one.
     */
    public void setBtn_off() {
        btn_eco.setImageDrawable(getResources().getDrawable(R.drawable.btn_heater_off));
        btn_comfort.setImageDrawable(getResources().getDrawable(R.drawable.btn_heater_off));
        btn_confort_one.setImageDrawable(getResources().getDrawable(R.drawable.btn_heater_off));
        btn_confort_two.setImageDrawable(getResources().getDrawable(R.drawable.btn_heater_off));
        btn_defrost.setImageDrawable(getResources().getDrawable(R.drawable.btn_heater_off));
        btn_off.setImageDrawable(getResources().getDrawable(R.drawable.btn_heater_off));

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BackgroundUtils.displayBackground(getApplicationContext(), this);
    }


    @Override
    protected void onResume() {

        // lock screen to portrait
        if (getResources().getBoolean(R.bool.portrait_only))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        getApplicationContext().unregisterReceiver(heaterBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();

        // Runs after super.onBackPressed so the push-right transition is applied when leaving.
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }


    @Override
    public void onClick(View v) {

        // Each button sends its own mode string as the last URL segment; the off button sends
        // "hoff".
        switch (v.getId()) {
            case R.id.btn_eco:
                new performSendHeaterRequest().execute("eco");
                break;
            case R.id.btn_comfort:
                new performSendHeaterRequest().execute("comfort");
                break;
            case R.id.btn_confort_one:
                new performSendHeaterRequest().execute("comfort1");
                break;
            case R.id.btn_confort_two:
                new performSendHeaterRequest().execute("comfort2");
                break;
            case R.id.btn_defrost:
                new performSendHeaterRequest().execute("defrost");
                break;
            case R.id.btn_off:
                new performSendHeaterRequest().execute("hoff");
                break;

            default:
                break;
        }

    }

    /**
     * Passing any argument skips the network and uses that value as the mode; passing none fetches
     * the device state.
     */
    private class performGetStatusRequest extends AsyncTask<String, String, String> {
        StringBuilder builder = new StringBuilder();

        String cmdMode;
        String jsonStr;

        @Override
        protected String doInBackground(String... agvs) {


            // Even a null first argument takes this branch, so the result is null and the off
            // button is highlighted.
            if (agvs.length > 0) {
                cmdMode = agvs[0];
            } else {
                HttpClient httpClient = null;
                try {

                    // Example: gateway 5 and device 12 give base + "/gateway/5/device/12".
                    String url = HomeSysSettings.getBaseUri(HeaterControllerActivity.this) + "/gateway/" + HomeSysSettings.getGatewayId(HeaterControllerActivity.this) + "/device/" + deviceId;

                    Log.e(TAG, url);

                    httpClient = new DefaultHttpClient();

                    HttpGet httpGet = new HttpGet(url);
                    // Sends the session cookie as it is stored in HomeSysSettings.
                    httpGet.addHeader("Cookie", HomeSysSettings.getSessionCookie(HeaterControllerActivity.this));


                    HttpResponse httpResponse = httpClient.execute(httpGet);

                    // Any status other than 200 leaves cmdMode null, which onPostExecute shows as
                    // off.
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = httpResponse.getEntity();
                        InputStream inputStream = entity.getContent();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuilder sBuilder = new StringBuilder();

                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            sBuilder.append(line + "\n");
                        }

                        reader.close();
                        jsonStr = sBuilder.toString();
                        // Expects a body like {"device_state":{"mode":"eco"}}, which yields "eco".
                        JSONObject json = new JSONObject(jsonStr);
                        JSONObject str_param = json.getJSONObject("device_state");
                        cmdMode = str_param.getString("mode");

                        Log.e(TAG, " str_value : " + cmdMode);

                    }
                } catch (Exception e) {

                    // Network, read and JSON errors are only printed; cmdMode then keeps its
                    // previous value, null on a fresh task.
                    e.printStackTrace();
                } finally {
                    if (httpClient != null) {
                        // Runs on every path where a client was created, success or exception.
                        httpClient.getConnectionManager().shutdown();
                    }
                }
            }
            return cmdMode;
        }


        @Override
        protected void onPostExecute(String str_value) {


            // The dialog shown by a send request is closed there, or here, or by the user.
            if (mDialog != null)
                mDialog.dismiss();


            // Resetting all six first means the previous highlight never remains next to the new
            // one.
            setBtn_off();

            if ("comfort".equals(str_value)) {
                btn_comfort.setImageDrawable(getResources().getDrawable(R.drawable.btn_heater_on));
            } else if ("comfort1".equals(str_value)) {
                btn_confort_one.setImageDrawable(getResources().getDrawable(R.drawable.btn_heater_on));
            } else if ("comfort2".equals(str_value)) {
                btn_confort_two.setImageDrawable(getResources().getDrawable(R.drawable.btn_heater_on));
            } else if ("defrost".equals(str_value)) {
                btn_defrost.setImageDrawable(getResources().getDrawable(R.drawable.btn_heater_on));
            } else if ("eco".equals(str_value)) {
                btn_eco.setImageDrawable(getResources().getDrawable(R.drawable.btn_heater_on));
            } else {
                // Reached for "hoff", null and any mode not matched above, so all of them light
                // the off button.
                btn_off.setImageDrawable(getResources().getDrawable(R.drawable.btn_heater_on));
            }


        }
    }


    /**
     * Sends one mode switch for the device and closes the dialog, saying so when it failed. The
     * highlight is not updated here; it changes only when a later status fetch runs.
     */
    private class performSendHeaterRequest extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread, so the dialog is visible before the request
            // starts.
            mDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            StringBuilder builder = new StringBuilder();

            Log.e(TAG, "performAddDeviceRequest");
            // Exactly one mode argument is expected, as every onClick case supplies one.
            String cmdMode = strings[0];
            Log.e(TAG, "cmdMode :" + cmdMode);
            // An empty mode skips the request and returns "", which is not null, so the dialog
            // closes with no toast.
            if (!cmdMode.equals("")) {

                HttpClient httpClient = null;
                try {

                    // Example: device 12 switched to eco gives base +
                    // "/gateway/5/device/12/switch/eco" on gateway 5.
                    String url = HomeSysSettings.getBaseUri(HeaterControllerActivity.this) + "/gateway/" + HomeSysSettings.getGatewayId(HeaterControllerActivity.this) + "/device/" + deviceId + "/switch/" + cmdMode;

                    Log.e(TAG, url);

                    httpClient = new DefaultHttpClient();

                    HttpGet httpGet = new HttpGet(url);
                    httpGet.addHeader("Cookie", HomeSysSettings.getSessionCookie(HeaterControllerActivity.this));

                    HttpResponse httpResponse = httpClient.execute(httpGet);


                    // The response body is only logged; success is decided by the status code
                    // alone.
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = httpResponse.getEntity();
                        InputStream inputStream = entity.getContent();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            Log.e(TAG, "Result ...." + line);
                            builder.append(line + "\n");
                        }

                        reader.close();


                    } else {
                        // A non-200 status returns null, which onPostExecute reports with the
                        // toast.
                        cmdMode = null;
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                    cmdMode = null;
                } finally {
                    if (httpClient != null) {
                        httpClient.getConnectionManager().shutdown();
                    }
                }
            }
            return cmdMode;

        }

        @Override
        protected void onPostExecute(String s) {


            super.onPostExecute(s);
            // Dismissed on every result, even if a status task has already closed the dialog.
            mDialog.dismiss();
            // null: the switch failed
            if (s == null) {
                Toast.makeText(HeaterControllerActivity.this, getString(R.string.automation_error), Toast.LENGTH_LONG).show();
            }


        }
    }


    /**
     * onReceive runs on the main thread, where starting an AsyncTask is allowed.
     */
    public class HeaterBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.brinonix.homesys.NEW_XMPP")) {

                // Started with no argument, so it always takes the network path and fetches the
                // current device state.
                new performGetStatusRequest().execute();
            }

        }
    }
}
