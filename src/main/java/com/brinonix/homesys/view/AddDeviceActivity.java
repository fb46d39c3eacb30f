/*
 * Shows the devices that can be added to the current gateway. onCreate sets up the action bar,
 * background and a non-cancelable progress dialog, then starts an AsyncTask. On a worker thread,
 * the task sends a GET to the gateway's adddevices endpoint with the session cookie. It collects
 * the keys of every object in the "devices" array into myDataset and keeps the raw body in
 * jsonStr. onPostExecute, on the UI thread, hides the dialog and passes both to MyAdapter in a
 * vertical list with dividers.
 */
package com.brinonix.homesys.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinonix.homesys.R;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddDeviceActivity extends Activity{

	private RecyclerView mRecyclerView;
	private RecyclerView.LayoutManager mLayoutManager;
	private RecyclerView.Adapter mAdapter;
	private ProgressDialog mDialog;
	/**
	 * Written only in doInBackground and read in onPostExecute; AsyncTask makes the worker's
	 * writes visible to the UI-thread callback.
	 */
	ArrayList<String> myDataset;
	private String TAG = AddDeviceActivity.class.getSimpleName();
	HashMap<String, Object> params = new HashMap<String, Object>();
	/**
	 * Raw body of a 200 response; stays null if the request fails or returns another status, and
	 * is handed to the adapter as is.
	 */
	String jsonStr;
	ArrayList<String> myDeviceList;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate and setContentView, and gives getActionBar a bar for
		// ActionBarUtils.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		ActionBarUtils.setActionBar(AddDeviceActivity.this, R.layout.action_bar, R.string.addDevices);
		BackgroundUtils.displayBackground(this.getApplicationContext(), this);
		setContentView(R.layout.activity_add_device);

		mRecyclerView=(RecyclerView) findViewById(R.id.my_recycler_view);
		myDataset= new ArrayList<String>();


		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.nocontent_please_wait));
		mDialog.setIndeterminate(true);
		// Not cancelable, so the user cannot dismiss it before the request finishes.
		mDialog.setCancelable(false);


		new performAddDeviceRequest().execute();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the background so the drawable matching the new orientation is used.
		BackgroundUtils.displayBackground(this.getApplicationContext(), this);
	}

	@Override
	protected void onResume() {
		// portrait_only is a boolean resource, so qualifiers such as screen size decide whether
		// the lock applies.
		if (getResources().getBoolean(R.bool.portrait_only))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		super.onResume();
	}

	private class performAddDeviceRequest extends AsyncTask<String, String, String>{
		@Override
		protected void onPreExecute() {
			mDialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			StringBuilder responseOutput = new StringBuilder();
			Log.e(TAG,"performAddDeviceRequest");

			HttpClient client = new DefaultHttpClient();
			try  {
				// For a base uri B and gateway id 7, this gives B/gateway/7/adddevices.
				String url = HomeSysSettings.getBaseUri(AddDeviceActivity.this)+"/gateway/"+HomeSysSettings.getGatewayId(AddDeviceActivity.this)+"/adddevices";
				Log.e(TAG,url);

				HttpGet httpGet = new HttpGet(url);
				// The stored session cookie authenticates the request.
				httpGet.addHeader("Cookie", HomeSysSettings.getSessionCookie(AddDeviceActivity.this));

				HttpResponse response = client.execute(httpGet);
				// Any other status is skipped, leaving myDataset empty and jsonStr null.
				if(response.getStatusLine().getStatusCode() == 200){

					InputStream is = response.getEntity().getContent();
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = br.readLine()) != null) {
						sb.append(line + "\n");
					}
					br.close();										
					jsonStr = sb.toString();
					JSONObject mainjson = new JSONObject(jsonStr);

					// Expects {"devices":[{...},...]}; each element's keys are taken as device
					// ids, so [{"a":..,"b":..},{"c":..}] yields a, b and c.
					JSONArray categories = mainjson.getJSONArray("devices");
					Log.e(TAG,"categories.length()"+categories.length());

					for (int i = 0; i < categories.length(); i++) {
						// A non-object element gives null here, and the exception from keys() ends
						// parsing, keeping the ids added so far.
						JSONObject oneCategory = categories.optJSONObject(i);

						Iterator<String> iter= oneCategory.keys();
						while (iter.hasNext()) {
							String Devices_ID = iter.next();
							myDataset.add(Devices_ID);
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				// Runs on success and failure alike, releasing the client's connections.
				client.getConnectionManager().shutdown();
			}

			// The return value is not used; results reach onPostExecute through fields.
			return "";
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			// Layout manager and adapter are set only once the results are in, so the list stays
			// empty until then.
			mLayoutManager = new LinearLayoutManager(AddDeviceActivity.this);
			mRecyclerView.setLayoutManager(mLayoutManager);

			mAdapter = new MyAdapter(AddDeviceActivity.this,myDataset,jsonStr);
			mRecyclerView.addItemDecoration(new DividerItemDecoration(AddDeviceActivity.this, DividerItemDecoration.VERTICAL));
			mRecyclerView.setAdapter(mAdapter);
		}
	}


}
