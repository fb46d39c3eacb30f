/*
 * Lets the user switch one device between eco, comfort, off and schedule modes and shows which one
 * is active. The device id, mode and schedule type come in as intent extras, and initView paints
 * the buttons from these values without a network call. A button press runs performSendTRVRequest,
 * which only sends the switch command. The buttons are repainted when a NEW_XMPP broadcast
 * arrives: the receiver then runs performGetStatusRequest, which fetches device_state and
 * repaints. The scheduleType field is shared by the intent extras, the status task and the
 * repaint, and the receiver is registered in onCreate and unregistered in onDestroy.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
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
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class TRVControllerActivity extends Activity implements View.OnClickListener{

	public String TAG=TRVControllerActivity.class.getSimpleName();
	private ImageButton btn_eco,btn_comfort,btn_off,btn_schedule;
	private int deviceId;
	/**
	 * scheduleType is compared with "0" on every repaint, so it must not be null by then; the
	 * extra passed in at start overwrites this default.
	 */
	private String deviceMode="",scheduleType="";
	private ProgressDialog mDialog;
	private TRVBroadcastReceiver trvBroadcastReceiver;
	private TextView txt_scheduleType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set, so this call comes
		// before super.onCreate and setContentView.
		getWindow().requestFeature(android.view.Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The starting intent must carry extras holding deviceId, deviceMode and scheduleType;
		// getInt gives 0 for a missing id and getString gives null for a missing string.
		Bundle b = getIntent().getExtras();
		deviceId = b.getInt("deviceId");
		deviceMode = b.getString("deviceMode");
		scheduleType = b.getString("scheduleType");
		ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.trv_actionbar);
		BackgroundUtils.displayBackground(getApplicationContext(), this);
		setContentView(R.layout.activity_trv_controller);
		// initView looks up views and repaints them, so it has to run after setContentView has
		// inflated the layout.
		initView();
	
		// 註冊broadcast
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.brinonix.homesys.NEW_XMPP");
		trvBroadcastReceiver = new TRVBroadcastReceiver();
		// The receiver is registered on the application context, so onDestroy must unregister it
		// on the same context.
		getApplicationContext().registerReceiver(trvBroadcastReceiver,intentFilter);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.trv_menu, menu);
		return true;
	}
	
	/**
	 * Opens the temperature screen for the same deviceId; the selection always falls through to
	 * super as well.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.trv_temps) {
            Intent intent = new Intent();
            intent.setClass(TRVControllerActivity.this, TRVTemptureActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("deviceId", deviceId);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		}
        return super.onOptionsItemSelected(item);
    }

	public void initView(){
		
		mDialog = new ProgressDialog(this);  
    	mDialog.setMessage(getString(R.string.nocontent_please_wait));  
    	mDialog.setIndeterminate(true);  
    	// The dialog can be cancelled by the user; a cancel only hides it and does not stop the
    	// running task.
    	mDialog.setCancelable(true);  
    	
		btn_eco = (ImageButton)findViewById(R.id.btn_trv_eco);
		btn_comfort = (ImageButton)findViewById(R.id.btn_trv_comfort);
		btn_off = (ImageButton)findViewById(R.id.btn_trv_off);
		btn_schedule = (ImageButton)findViewById(R.id.btn_trv_schedule);
		txt_scheduleType = (TextView) findViewById(R.id.txt_scheduleType);
		
		
		btn_eco.setOnClickListener(this);
		btn_comfort.setOnClickListener(this);
		btn_schedule.setOnClickListener(this);
		btn_off.setOnClickListener(this);
		// Passing deviceMode as a parameter makes the status task skip the network and paint the
		// buttons straight from the mode it was given.
		new performGetStatusRequest().execute(deviceMode);
		
		
	}
	
	/**
	 * Resets all four buttons to the off image so the repaint can then light only the one that
	 * matches.
	 */
	public void setBtn_off(){
		btn_eco.setImageDrawable(getResources().getDrawable(R.drawable.btn_heater_off));
		btn_comfort.setImageDrawable(this.getResources().getDrawable(R.drawable.btn_heater_off));
	    btn_off.setImageDrawable(this.getResources().getDrawable(R.drawable.btn_heater_off));
	    btn_schedule.setImageDrawable(this.getResources().getDrawable(R.drawable.btn_heater_off));
	    
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		BackgroundUtils.displayBackground(getApplicationContext(), this);
	}
	
	protected void onResume() {
		if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		getApplicationContext().unregisterReceiver(trvBroadcastReceiver);
		super.onDestroy();
	}

	public final void onBackPressed() {
		// super.onBackPressed already finishes the activity; finish is called again before the
		// slide-to-the-right animation is set.
		super.onBackPressed();
		this.finish();
		this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}
	
	@Override
	public void onClick(View v) {

		// Each button sends its own mode word; the off button sends "hoff", the same word the
		// repaint looks for.
		switch (v.getId()) {
		case R.id.btn_trv_eco:
			new performSendTRVRequest().execute("eco");
			break;
		case R.id.btn_trv_comfort:
			new performSendTRVRequest().execute("comfort");
			break;
		case R.id.btn_trv_schedule:
			new performSendTRVRequest().execute("schedule");
			break;
		case R.id.btn_trv_off:
			new performSendTRVRequest().execute("hoff");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends GET /gateway/<id>/device/<deviceId>/switch/<mode> with the session cookie. It returns
	 * cmdMode, or null when the call failed. Afterwards the dialog closes and a failure is told;
	 * button images are repainted only by performGetStatusRequest.
	 */
	private class performSendTRVRequest extends AsyncTask<String, String, String> {
		
		@Override
		protected void onPreExecute() {
			// The dialog is shown before the background work starts and is dismissed in
			// onPostExecute whatever the result.
			mDialog.show();
		}
		
		@Override
		protected String doInBackground(String...params) {
			StringBuilder builder = new StringBuilder();
			Log.e(TAG,"performAddDeviceRequest");
			String cmdMode=params[0];
			Log.e(TAG,"cmdMode :"+cmdMode);
			// An empty mode skips the request and is returned as "", so onPostExecute shows no
			// error.
			if (!cmdMode.equals("")){
				HttpClient client = new DefaultHttpClient();
				try {
					String deviceUrl = HomeSysSettings.getBaseUri(TRVControllerActivity.this) + "/gateway/"
							+ HomeSysSettings.getGatewayId(TRVControllerActivity.this) + "/device/"+deviceId+"/switch/"+cmdMode;
					Log.e(TAG,deviceUrl);
					HttpGet get = new HttpGet(deviceUrl);
					get.addHeader("Cookie", HomeSysSettings.getSessionCookie(TRVControllerActivity.this));
					HttpResponse response = client.execute(get);
					StatusLine statusLine = response.getStatusLine();
					int statusCode = statusLine.getStatusCode();
					// Only status 200 with a non-null body counts as accepted; any other status or
					// an exception ends in a null result.
					if (statusCode == 200) {
                        HttpEntity entity = response.getEntity();  
  
                        if (entity != null) {  
                            InputStream instream = entity.getContent();  
                            BufferedReader reader = new BufferedReader(new InputStreamReader(instream));  
                            String line = null;  
                            while ((line = reader.readLine()) != null) {  
                                // The body is collected only for the log; its content does not
                                // affect the result.
                                builder.append(line + "\n");  
                                Log.e(TAG, "Result ...."+line);  
                            }  
                            reader.close();
                            // Returning from inside the try still runs the finally block, so the
                            // connection manager is shut down in every case.
                            return cmdMode;
                        }
                        
					}
				}catch (Exception e) {
					e.printStackTrace();
				}finally {
					client.getConnectionManager().shutdown();
				}
			}
			// A sent mode that got here was not accepted.
			return cmdMode.equals("") ? cmdMode : null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			// Only null means failure; a successful send leaves the buttons as they were until a
			// status fetch repaints them.
			if (result == null) {
				Toast.makeText(TRVControllerActivity.this, getString(R.string.automation_error), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	// check getStatus
	private class performGetStatusRequest extends AsyncTask<String, String, String> {
		
		/**
		 * These fields belong to the task instance, and an AsyncTask runs only once, so every
		 * status check starts with an empty builder and a null mode.
		 */
		StringBuilder builder = new StringBuilder();
		String cmdMode;
		String jsonStr;
		@Override
		protected String doInBackground(String...params) {
			// A parameter is treated as a mode that is already known and is returned unchanged;
			// the network fetch runs only when execute is called with no arguments.
			if (params.length>0){
				cmdMode=params[0];
			}else{
			HttpClient client = new DefaultHttpClient();
			try {
				String deviceUrl = HomeSysSettings.getBaseUri(TRVControllerActivity.this) + "/gateway/"
						+ HomeSysSettings.getGatewayId(TRVControllerActivity.this) + "/device/"+deviceId;
				Log.e(TAG,deviceUrl);
				HttpGet get = new HttpGet(deviceUrl);
				get.addHeader("Cookie", HomeSysSettings.getSessionCookie(TRVControllerActivity.this));
				HttpResponse response = client.execute(get);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				if (statusCode == 200) {
                    HttpEntity entity = response.getEntity();

					if (entity != null) {
                        InputStream instream = entity.getContent();
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(instream));
                        String line = null;
                        while ((line = reader.readLine()) != null) {
							builder.append(line + "\n");
						}
						reader.close();
						jsonStr = builder.toString();
						// The body must be an object with a device_state object holding string
						// fields mode and schedule; a missing key throws and leaves cmdMode null.
						JSONObject jo_remote = new JSONObject(jsonStr);
						JSONObject deviceStatus = jo_remote.getJSONObject("device_state");
						cmdMode = deviceStatus.getString("mode");
						// This writes the activity's shared scheduleType on the worker thread;
						// onPostExecute then reads it on the UI thread.
						scheduleType = deviceStatus.getString("schedule");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
		}
		// After a failed fetch this is null, so the repaint lights no mode button in the "0"
		// branch and shows no suffix in the schedule branch.
		return cmdMode;
	}

	@Override
		protected void onPostExecute(String result) {
		// The same dialog may still be showing from a send, so it is dismissed here as well.
		if (mDialog!=null){
			mDialog.dismiss();
		}
		setBtn_off();
		// When scheduleType is "0" the lit button shows the mode. Otherwise the schedule button is
		// lit and the mode only appears as a suffix: for scheduleType "1" and result "eco", the
		// label becomes "Schedule \n(ECO)".
		if (scheduleType.equals("0")){
			txt_scheduleType.setText("Schedule \n");
		if ("comfort".equals(result)){
			btn_comfort.setImageDrawable(TRVControllerActivity.this.getResources().getDrawable(R.drawable.btn_heater_on));
		}else
		if  ("eco".equals(result)){
			btn_eco.setImageDrawable(TRVControllerActivity.this.getResources().getDrawable(R.drawable.btn_heater_on));			
		}else
		if  ("hoff".equals(result)){
			btn_off.setImageDrawable(TRVControllerActivity.this.getResources().getDrawable(R.drawable.btn_heater_on));		
		}
		}else{
			btn_schedule.setImageDrawable(TRVControllerActivity.this.getResources().getDrawable(R.drawable.btn_heater_on));
			String tmpSchedule="";
			if ("comfort".equals(result)){
				tmpSchedule="(Comfort)";
			}else
				if  ("eco".equals(result)){
					tmpSchedule="(ECO)";
				}else
					if  ("hoff".equals(result)){
						tmpSchedule="(Off)";
					}
			txt_scheduleType.setText("Schedule \n"+tmpSchedule);
		}
		
		}
	}
	
	// 接收XMPP更新動作
	public class TRVBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG, "intent.getAction():  " + intent.getAction());

			// Only the NEW_XMPP action registered in onCreate starts a status fetch.
			if (intent.getAction().equals("com.brinonix.homesys.NEW_XMPP")) {
				// Calling execute with no arguments makes the task fetch the device state from the
				// gateway.
				new performGetStatusRequest().execute();
			}
		}
	}

}
