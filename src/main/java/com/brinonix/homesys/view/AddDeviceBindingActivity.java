/*
 * Guides binding a new device to the gateway. It shows the device name, bind text and an image
 * fetched from the base uri, taken from the intent extras. A worker thread calls getconf to read
 * BINDING_MAX_TIME in seconds, then starts a countdown of that length on the UI thread. Each tick
 * polls "newdevice". A reply with device_type and binding_time shows the bind time and cancels the
 * countdown. Running out of time, or leaving the screen, sends "abort". getBINDING_MAX_TIME,
 * device_type and binding_time are written on worker threads and read on the UI thread.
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
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinonix.homesys.R;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddDeviceBindingActivity extends Activity{
	private ProgressDialog mDialog;
	ImageView battert_img;
	Button next_bind;
	TextView battert_text,timer,addDevice;
	String binding_time;
	/**
	 * Null until the first cuntDownTimer call; later calls only cancel it, and it is never set
	 * back to null.
	 */
	CountDownTimer countDownTimer ;
	private String TAG = AddDeviceBindingActivity.class.getSimpleName(),bind_img,bind_text,base_uri,device_name;
	String device_type;
	/**
	 * getBINDING_MAX_TIME holds seconds from getconf; if that request fails it stays 0, and a 0 ms
	 * countdown finishes at once, sending abort.
	 */
	int gatewat_ID,getBINDING_MAX_TIME;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		ActionBarUtils.setActionBar(AddDeviceBindingActivity.this, R.layout.action_bar, R.string.addDevices);
		BackgroundUtils.displayBackground(this.getApplicationContext(), this);
		setContentView(R.layout.activity_learn_device);
		// The launching intent must carry extras, since the bundle is used without a null check.
		Bundle extras = getIntent().getExtras();
		bind_img = extras.getString("bind_img");
		bind_text = extras.getString("bind_text");
		device_name= extras.getString("device_name");


		base_uri = HomeSysSettings.getBaseUri(this);
		gatewat_ID = HomeSysSettings.getGatewayId(this);

		initView();
		setView();

		// The getconf request does network I/O, so it runs off the main thread. The countdown
		// starts only after it returns, so getBINDING_MAX_TIME is set first. The timer is built
		// via runOnUiThread because CountDownTimer posts its ticks to the Looper of the thread
		// that creates it.
		Thread t = new Thread() {

			@Override
			public void run() {

				performHttpRequest("getconf");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cuntDownTimer();
					}
				});

			}
		};
		t.start();
	}


	public void initView(){
		addDevice = (TextView) findViewById(R.id.addDevice);
		timer = (TextView) findViewById(R.id.timer);
		timer.setVisibility(View.VISIBLE);
		battert_text  = (TextView) findViewById(R.id.battert_text);
		battert_img  = (ImageView) findViewById(R.id.battert_img);
		next_bind = (Button) findViewById(R.id.next_bind);
		// The button serves as exit, and its handler goes through onBackPressed, which aborts the
		// binding.
		next_bind.setText("Exit");
		

		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.nocontent_please_wait));
		mDialog.setIndeterminate(true);
		mDialog.setCancelable(false);


		next_bind.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}

	public void setView(){
		addDevice.setText(device_name);
		battert_text.setText(bind_text);
		// bind_img is a path appended to the base uri before downloading.
		new DownloadImageTask(battert_img).execute(base_uri+bind_img);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		BackgroundUtils.displayBackground(this.getApplicationContext(), this);
	}

	@Override
	protected void onResume() {
		if (getResources().getBoolean(R.bool.portrait_only))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		super.onResume();
	}

	/**
	 * The first call creates and starts the countdown; every later call (on success or on back)
	 * cancels that same timer.
	 */
	public void cuntDownTimer(){

		if(countDownTimer!=null){
			Log.e(TAG, "countDownTimer : Cancel");
			countDownTimer.cancel();

		}else{
			// The duration is seconds times 1000; e.g. 60 gives 60000 ms with a tick about every
			// second.
			countDownTimer = new CountDownTimer(getBINDING_MAX_TIME*1000, 1000) {

				public void onTick(long millisUntilFinished) {
					timer.setText(convertTime(millisUntilFinished));
					// Each tick starts a new poll without waiting for the previous one, so several
					// requests can be in flight at once.
					new performGetRequest().execute("newdevice");
				}

				public void onFinish() {
					timer.setText("00 : 00");
					// On timeout the gateway is told to abort binding.
					new performGetRequest().execute("abort");

				}
			}.start();
		}

	}

	/**
	 * Formats as "MM : SS"; e.g. 125000 ms gives minutes 2 and seconds 5, padded to "02 : 05".
	 * More than 99 minutes gives three digits.
	 */
	public String convertTime(long millis){
		String minutes = "" + millis/(1000 * 60);
		String seconds = "" + (millis % (1000 * 60)) / 1000;

		if(minutes.length() == 1){
			minutes = "0" + minutes;
		}
		if(seconds.length() == 1){
			seconds = "0" + seconds;
		}

		return minutes+" : "+seconds;
	}

	
	
	
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		cuntDownTimer();
		// Tells the gateway to stop binding, then returns to a fresh device list.
		new performGetRequest().execute("abort");
		Intent intent = new Intent(AddDeviceBindingActivity.this,AddDeviceActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Sends a GET to base/gateway/{id}/{commands}. For any command but newdevice, including abort,
	 * it reads global_config[0].BINDING_MAX_TIME into getBINDING_MAX_TIME and returns an empty
	 * list. For newdevice, it returns [device_type, binding_time] and stores both in fields,
	 * unless error_id is "300". Any exception, such as a missing key or a non-numeric time, is
	 * printed and yields an empty list, since both entries are added together.
	 */
	public ArrayList performHttpRequest(String commands){
		ArrayList<String> value = new ArrayList<String>();
		try{
			String url = HomeSysSettings.getBaseUri(AddDeviceBindingActivity.this)+"/gateway/"+gatewat_ID+"/"+commands;
			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			httpGet.addHeader("Cookie", HomeSysSettings.getSessionCookie(this));
			HttpResponse response = client.execute(httpGet);
			if(response.getStatusLine().getStatusCode() == 200){
				InputStream is = response.getEntity().getContent();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = br.readLine()) != null) {
					sb.append(line + "\n");
				}
				br.close();

				String jsonStr = sb.toString();
				JSONObject mainjsonobject = new JSONObject(jsonStr);

				if(!commands.equals("newdevice")){
					JSONArray global_config  = mainjsonobject.getJSONArray("global_config");
					JSONObject oneObject = global_config.getJSONObject(0);
					String quote = oneObject.getString("BINDING_MAX_TIME");
					getBINDING_MAX_TIME= Integer.parseInt(quote);
				}else{
					// getString throws when error_id is missing, so such a reply also ends in the
					// catch with an empty list.
					if(mainjsonobject.getString("error_id").equals("300")){

					}else{	
						device_type = mainjsonobject.getString("device_type");
						binding_time= mainjsonobject.getString("binding_time");	
						value.add(device_type);
						value.add(binding_time);

					}
				}
			}
		}catch(Exception e){e.printStackTrace();}
		return value;
	}

	public class performGetRequest extends AsyncTask<String, Void, String>{
		ArrayList<String> result= new  ArrayList<String>();

		@Override
		protected String doInBackground(String... commands) {
			// Runs the blocking request on the AsyncTask worker; the list is read back in
			// onPostExecute.
			result = performHttpRequest(commands[0]);
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			Log.e(TAG, "result : "+result.size());
			// Size 2 means the poll found a device: the bind time is shown in red, the countdown
			// is cancelled and a toast confirms it.
			if(result.size()==2){
				timer.setText("Bind time\n"+binding_time);
				timer.setTextColor(getResources().getColor(R.color.red));
				cuntDownTimer();
				Toast.makeText(AddDeviceBindingActivity.this, "Success", Toast.LENGTH_LONG).show();

			}
		}
	}
	/**
	 * Shows the progress dialog, downloads and decodes the bind image off the UI thread, then sets
	 * it and closes the dialog. If decoding fails the bitmap is null and the ImageView is cleared.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		@Override
		protected void onPreExecute() {
			mDialog.show();
		}

		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap mIcon11 = null;
			try {
				InputStream in = new URL(urldisplay).openStream();
				mIcon11 = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return mIcon11;
		}

		protected void onPostExecute(Bitmap result) {
			bmImage.setImageBitmap(result);
			mDialog.cancel();

		}
	}
}
