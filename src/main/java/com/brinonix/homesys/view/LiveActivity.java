/*
 * Lists the gateway's devices whose categories include "video", shows an empty-state label when
 * there are none, and opens a live view for a tapped device, passing its settings as intent
 * extras. onCreate also starts a background thread that downloads a test file from the preferred
 * base URI, stores the result through SpeedDataSource, can send a report, and then hands the
 * parsed number to performSpeedRequest. onResume requests the device list for the stored gateway
 * id. Each successful request refreshes snapshots and restarts a handler loop that repeats that
 * every 60 seconds, and onPause stops the loop.
 */
package com.brinonix.homesys.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.devices.DEVICECOMMAND;
import com.brinonix.homesys.datav2.devices.Device;
import com.brinonix.homesys.datav2.devices.DeviceSettings;
import com.brinonix.homesys.datav2.devices.DeviceState;
import com.brinonix.homesys.datav2.devices.Devices;
import com.brinonix.homesys.download.DlSpeedTask;
import com.brinonix.homesys.rest.DevicesGETRequest;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.brinonix.homesys.utils.Utils;
import com.brinonix.homesys.view.adapters.LivesListAdapter;
import com.brinonix.homesys.view.adapters.SpeedDataSource;
import com.brinonix.homesys.view.adapters.SpeedItem;
import com.brinonix.homesys.view.contextualsettings.ApplicationSettingsActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Uses DevicesGETRequest as the request, Device as the list item and Devices as the result;
 * listItems, listAdapter, listView, gatewayId and performRequest are inherited.
 */
public class LiveActivity extends HomeSysAbstractListActivity<DevicesGETRequest, Device, Devices> {

	/**
	 * filterItems keeps a device only if its category collection contains this exact value.
	 */
	private static final String LIVE_FILTER = "video";
	private TextView noLive = null;
	private static final String TAG = LiveActivity.class.getSimpleName();
	/**
	 * Stays null until the first successful request; it is then replaced on each later success.
	 */
	private Runnable runnable;
	private Handler handler;

	/* For speed test */
	private DlSpeedTask dlTest;
	/**
	 * Read once in onCreate and null when no network is active; the report code checks for null
	 * before reading its type or details.
	 */
	NetworkInfo activeNetwork;
	/**
	 * StartDown holds the base URI from preferences, with serverUrl as the fallback, and the
	 * download path is appended to it.
	 */
	private String StartDown = "", SpeedResult = "", serverUrl = "";

	public LiveActivity() {
		super(DevicesGETRequest.class);
		System.out.println("timer created");
	}

	@Override
	protected int getContentViewId() {
		return R.layout.lives;
	}

	@Override
	protected void onPause() {
		Log.e(TAG,"On Pause .....");
		super.onPause();

		mDialog1.dismiss();
		handler.removeCallbacks(runnable);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		BackgroundUtils.displayBackground(getApplicationContext(), this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e(TAG,"on Create ...");
		// requestFeature has to run before any content view is set, so it comes before
		// super.onCreate.
		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

		// Set before super.onCreate so the id is already in place during base-class setup.
		gatewayId = HomeSysSettings.getGatewayId(this);
		super.onCreate(savedInstanceState);
		ConnectivityManager cm = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
		activeNetwork = cm.getActiveNetworkInfo();

		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// speed test
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		StartDown = prefs.getString("base_uri", serverUrl);

		ActionBarUtils.setActionBar(this, R.layout.action_bar_home, R.string.actionbar_live);
		BackgroundUtils.displayBackground(getApplicationContext(), this);

		noLive = ((TextView) findViewById(R.id.nolive));
		// Created on the main thread, so the refresh runnable posted to it runs there and can
		// update the adapter.
		handler = new Handler();

		// speed test..
		Thread DownloadThread = new Thread(new Runnable(){
			// Runs off the main thread because getSpeedTest blocks on the download and the
			// database write.
			public void run(){
				// Expects the result to start with a number followed by a space. A non-numeric
				// first token is logged and no speed request is made.
				String[] i = getSpeedTest().split(" ");
				try {
					// For a result such as "512.3 KB/s", the first token gives kb = 512.3, which
					// is passed to performSpeedRequest.
					float kb = Float.parseFloat(i[0]);
					Log.e(TAG, "i = " +kb);
					performSpeedRequest(kb);
				} catch (NumberFormatException e) {
					Log.e(TAG, "Speed test result is not numeric", e);
				}
			}
		});
		DownloadThread.start();
	}

	@Override
	protected void onResume() {
		if (getResources().getBoolean(R.bool.portrait_only)) {
		    setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		Log.e(TAG,"on Resume ...");
		super.onResume();

		// The list is fetched again on every resume, showing the progress indicator.
		performRequestFromOutside(true);
	}

	@Override
	protected void performRequestFromOutside(boolean showProgress) {
		Log.e(TAG,"performRequestFromOutside ..."+showProgress +" : "+gatewayId);
		performRequest(showProgress, gatewayId);
	}


	@Override
	protected BaseAdapter initListAdapter(List<Device> items) {
		return new LivesListAdapter(this, items, R.id.lives_list,gatewayId);
	}

	@Override
	protected ListView initListView() {
		this.listView = (ListView)findViewById(R.id.lives_list);
		this.listView.setOnItemClickListener(itemClickListener);
		return this.listView;
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			Intent intent = null;
			// Uses the P2P live screen only when the stored streaming method equals CAMERA_P2P;
			// any other value opens the standard portrait screen.
			if(HomeSysSettings.getStreamingMethod(LiveActivity.this).equals(DEVICECOMMAND.CAMERA_P2P)){
				Log.e(TAG, "P2P ........");
				intent = new Intent(LiveActivity.this, LivePortraitP2PActivity.class);
			}else{
				intent = new Intent(LiveActivity.this, LivePortraitNewActivity.class);
			}

			// The position indexes listItems directly, so the adapter rows must keep the same
			// order as listItems.
			Device device = listItems.get(position);
			Integer deviceId = device.getDeviceId();
			String device_model = device.getDevice_model();
			Integer deviceRecord = device.getDeviceState().getVoiceRecordMaxLength();
			// P2P extras are added only when a channel id exists, and each is sent as a string.
			if(device.getDeviceSettings().getChannel_id() != null){
				intent.putExtra("channel",device.getDeviceSettings().getChannel_id().toString());
				intent.putExtra("p2p_acc",device.getDeviceSettings().getP2p_account().toString());
				intent.putExtra("p2p_pass",device.getDeviceSettings().getP2p_passwd().toString());
				intent.putExtra("p2p_uuid", device.getDeviceSettings().getP2p_uuid().toString());
				intent.putExtra("p2p_enable",device.getDeviceSettings().getP2p_enabled().toString());
				intent.putExtra("device_model", device_model);

				// A missing P2P port is sent as "80".
				if(device.getDeviceSettings().getP2p_port()==null){
					intent.putExtra("p2p_port", "80");
				}else{
					intent.putExtra("p2p_port", device.getDeviceSettings().getP2p_port().toString());
				}
			}
			intent.putExtra("deviceId", deviceId);
			intent.putExtra("deviceRecord", deviceRecord);
			DeviceSettings deviceSettings = device.getDeviceSettings();
            if (deviceSettings != null) {
                String cameraName = deviceSettings.getName();
                if (cameraName != null) {
                    intent.putExtra("cameraName", cameraName);
                }
            }
            intent.putExtra("channelState", device.getDeviceSettings().getChannel_state());
            intent.putExtra("zoomLevel", device.getDeviceState().getZoomLevel());
            intent.putExtra("zoomLevelMax", device.getDeviceState().getZoomLevelMax());
            DeviceState deviceState = device.getDeviceState();
            // Record-length extras are added only when present, so the receiving screen must
            // handle missing keys.
            if (deviceState != null) {
                Integer videoRecordMaxLength = deviceState.getRecordMaxLength();
                if (videoRecordMaxLength != null) {
                    intent.putExtra("videoRecordMaxLength", videoRecordMaxLength);
                }
                Integer audioRecordMaxLength = deviceState.getVoiceRecordMaxLength();
                if (audioRecordMaxLength != null) {
                    intent.putExtra("audioRecordMaxLength", audioRecordMaxLength);
                }
            }
            
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		}
	};
	/**
	 * Downloads the test file, stores one speed row with the account, the timestamp and the raw
	 * result, and returns that raw result.
	 */
	public String getSpeedTest() {
		dlTest = new DlSpeedTask(this);
		SpeedResult = dlTest.donwloadFile(StartDown + "/speedtest/zero.data");

		SpeedDataSource speedlogSource = new SpeedDataSource(this);
		SpeedItem speedlogItem = new SpeedItem(this,getAccount(),getDate(),SpeedResult);
		// The data source is opened before the insert and closed right after it, once per call.
		speedlogSource.open();
		speedlogSource.insertSpeedDB(speedlogItem);
		speedlogSource.close();

		if (getResources().getBoolean(R.bool.open_report)) {
			Log.e(TAG,"NetWork Type: "+(activeNetwork != null ? activeNetwork.getType() : "none"));
			// The report entries are positional, with blank strings in the fourth and eighth
			// slots, so their order must stay fixed.
			ArrayList<String> list = new ArrayList<String>();
			list.add(getResources().getString(R.string.app_name)+"_"+getAppVersionName(this));
			list.add(getString(R.string.server_uri));
			list.add(getAccount());
			list.add("");
			list.add(getNetWorkType(this, activeNetwork));
			list.add(SpeedResult);
			list.add(activeNetwork != null ? getNetWorkInfo(this, activeNetwork) : "");
			list.add("");
			list.add(Build.BRAND+" - "+Build.MODEL);
			list.add(getDate());
			list.add(Build.VERSION.RELEASE);
			list.add(""+Build.VERSION.SDK_INT);
			new SendLogToServer().execute(list);
		}

		return SpeedResult;
	}

	@Override
	protected List<Device> filterItems(List<Device> items) {
		List<Device> lives = new ArrayList<Device>();
		for (Device device : items) {
			// Builds a new list, so the input list is left unchanged.
			if (device.getDeviceCategories().contains(LIVE_FILTER))
				lives.add(device);
		}
		return lives;
	}


	@Override
	protected void onPostRequestSuccess(Devices result) {
		Log.e(TAG,"on PostRequestSuccess ... "+result);
		((LivesListAdapter) listAdapter).refreshSnapshots();

		// A null or empty filtered list shows the empty-state label; otherwise the label is
		// removed from the layout.
		if ((listItems == null) || listItems.isEmpty()) {
			noLive.setVisibility(View.VISIBLE);
		} else {
			noLive.setVisibility(View.GONE);
		}

		// Restarted after every success, so the refresh cycle counts from the latest load.
		startLiveCountDownTimer();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.general_action_bar, menu);
		menu.findItem(R.id.action_add).setVisible(true);
		MenuItem qrcode = menu.findItem(R.id.action_add);
		// A resource flag can hide the add item even though it was just made visible.
		if(getResources().getBoolean(R.bool.hide_QRCodeFlow)){
			qrcode.setVisible(false);
		}else{
			qrcode.setVisible(true);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_settings:
			startActivity(new Intent(this, ApplicationSettingsActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			return true;
		// The add action opens the camera selection screen.
		case R.id.action_add:
			startActivity(new Intent(this, SelectIPCam.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void startLiveCountDownTimer() {
		// Removing the earlier runnable first stops several refresh loops from running at once.
		handler.removeCallbacks(runnable);

		// refresh the snapshots every minute
		runnable = new Runnable() {
			@Override
			public void run() {
				Utils.debugger.logDebug(TAG, "refreshSnapshots()");
				((LivesListAdapter) listAdapter).refreshSnapshots();
				listAdapter.notifyDataSetChanged();
				// Reposts itself, so the loop keeps running until onPause or the next restart
				// removes it.
				handler.postDelayed(this, 60000);
			}
		};

		handler.postDelayed(runnable, 60000);
	}

	@Override
	public String getDate() {
		// Builds a new formatter on each call, giving year/month/day followed by 24-hour time.
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy/MM/dd - HH:mm:ss");
		Date now = new Date();
		return sdfDate.format(now);
	}

	@Override
	public String getAccount() {
		// This login fills the account field of the speed log row and the report.
		return HomeSysSettings.getAccountLogin(this);
	}
}
