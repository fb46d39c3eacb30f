/*
 * Shows the battery-installation step for one device, then hands the user on to the binding step.
 * onCreate reads the device's texts, image paths and type from the launching intent, and the base
 * URI and gateway id from HomeSysSettings. It then calls initView to find the widgets and build
 * the dialog, and setView to fill the widgets and start the image download. Pressing the next
 * button starts a background GET to the gateway's add_device endpoint and, without waiting for it,
 * opens AddDeviceBindingActivity with the name and the binding text and image. Both background
 * tasks share the one progress dialog mDialog, so initView must create it before either task
 * starts.
 */
package com.brinonix.homesys.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinonix.homesys.R;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AddDeviceLearningActivity extends Activity{

    /**
     * Values captured in onCreate; battery_img and bind_img are paths that get appended to
     * base_uri, not full URLs.
     */
    String base_uri,battery_text,battery_img,device_name,device_type,bind_text,bind_img;
    TextView addDevice;
    private String TAG = AddDeviceLearningActivity.class.getSimpleName();
    TextView timer,battert_text;
    ImageView battert_img;
    private ProgressDialog mDialog;
    Button next_bind;
    /**
     * Gateway id from settings; it becomes one segment of the learn request path.
     */
    int gatewat_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this call has to come
        // before setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.addDevices);

        BackgroundUtils.displayBackground(this.getApplicationContext(), this);
        setContentView(R.layout.activity_learn_device);

        // getExtras returns null when the intent carries no extras, and the getString calls below
        // would then throw, so this screen must be launched with the bundle filled in.
        Bundle extra = getIntent().getExtras();
        battery_text = extra.getString("battery_text");
        battery_img = extra.getString("battery_img");
        device_name = extra.getString("device_name");
        device_type = extra.getString("device_type");
        bind_text = extra.getString("bind_text");
        bind_img = extra.getString("bind_img");
        base_uri = HomeSysSettings.getBaseUri(this);
        gatewat_ID = HomeSysSettings.getGatewayId(this);
        // The order matters: setView writes into the views found by initView and relies on the
        // dialog that initView creates.
        initView();
        setView();
    }

    public void initView(){
        addDevice = (TextView) findViewById(R.id.addDevice);
        timer = (TextView) findViewById(R.id.timer);
        timer.setVisibility(View.GONE);
        battert_text = (TextView) findViewById(R.id.battert_text);
        battert_img = (ImageView) findViewById(R.id.battert_img);
        next_bind = (Button) findViewById(R.id.next_bind);

        // The dialog is not cancelable, so the user cannot close it; it stays up until a task's
        // onPostExecute closes it.
        mDialog = new ProgressDialog(this);
        mDialog.setMessage(getString(R.string.nocontent_please_wait));
        mDialog.setIndeterminate(true);
        mDialog.setCancelable(false);

        next_bind.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The learn request runs asynchronously and the next screen starts at once, so the
                // binding screen can open while the request is still pending.
                new performLearnRequest().execute();
                Intent in = new Intent(AddDeviceLearningActivity.this, AddDeviceBindingActivity.class);
                Bundle extras = new Bundle();
                extras.putString("device_name", device_name);
                extras.putString("bind_img", bind_img);
                extras.putString("bind_text", bind_text);
                in.putExtras(extras);
                startActivity(in);
            }
        });
    }

    public void setView(){
        addDevice.setText(device_name);
        battert_text.setText(battery_text);
        Log.e(TAG,"Text : "+base_uri + battery_img);
        // The URL is a plain concatenation, so the separating slash must come from one of the two
        // parts; for example, base "B" and path "/x.png" give "B/x.png".
        new DownloadImageTask(battert_img).execute(base_uri + battery_img);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BackgroundUtils.displayBackground(this.getApplicationContext(), this);
    }

    @Override
    protected void onResume() {
        // The portrait lock is reapplied on every resume and is driven by a boolean resource, so
        // each resource configuration can decide it.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // Asks the gateway to start learning the device type
    private class performLearnRequest extends AsyncTask<String, String, String> {
        /**
         * Shows the shared dialog before the request starts, blocking input while it runs.
         */
        @Override
        protected void onPreExecute() {
            mDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            StringBuilder builder = new StringBuilder();
            Log.e(TAG, "performAddDeviceRequest");
            try {

                // Path is base URI + /mobile/add_device/<gateway id>/<device_type>; for example,
                // gateway 7 and type "door" end in /mobile/add_device/7/door. The base URI is read
                // again from settings here instead of from the base_uri field.
                String postURL = HomeSysSettings.getBaseUri(AddDeviceLearningActivity.this)+"/mobile/add_device/" + gatewat_ID + "/"+ device_type;
                Log.e(TAG,postURL);
                HttpClient client = new DefaultHttpClient();
                HttpGet reqcurrent = new HttpGet(postURL);
                // The stored session cookie is what authenticates this request to the gateway.
                reqcurrent.addHeader("Cookie", HomeSysSettings.getSessionCookie(AddDeviceLearningActivity.this));

                HttpResponse response = client.execute(reqcurrent);

                int statusCode = response.getStatusLine().getStatusCode();
                // Only a 200 response has its body read into builder; for any other status, or any
                // exception, the task simply goes on to return.
                if (statusCode == 200) {
                    HttpEntity entity = response.getEntity();
                    InputStream content = entity.getContent();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(content));

                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line + "\n");
                    }
                    reader.close();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Every outcome returns an empty string, so onPostExecute only closes the dialog.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mDialog.dismiss();

        }
    }

    //Download Images AsyncTask
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Target view given in the constructor; onPostExecute puts the decoded bitmap into it.
         */
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        @Override
        protected void onPreExecute(){
            mDialog.show();
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                // decodeStream returns null for data it cannot decode, and an exception also
                // leaves mIcon11 null, so in those cases the view is given a null bitmap and shows
                // no image.
                InputStream in = new URL(urldisplay).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
            // cancel also dismisses the dialog, closing the one opened in onPreExecute.
            mDialog.cancel();
        }
    }
}
