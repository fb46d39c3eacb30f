/*
 * Confirmation screen for deleting one automation schedule entry, chosen by its index into the
 * application's schedule arrays. The index comes from the "position" extra at creation. The delete
 * button builds a JSON body from that entry's event id with recurrence "this" and sends it as an
 * HTTP DELETE. The server's description is shown as a toast, and the screen closes when error_id
 * is "0". Cancel closes the screen immediately.
 */
package com.brinonix.homesys.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.R;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class automation_schedule_delete extends HomeSysAbstractActivity {

	private Button cancel;
	private Button restore;
	private Button delete;
	private Intent intent;
	private Bundle extras;
	/**
	 * Index into app_data's parallel schedule arrays, which the list screen fills from the gateway
	 * response.
	 */
	private int position = 0;
	public HomeSysApplication app_data;
	/**
	 * Written on the OkHttp worker thread; copied into final locals before being handed to the UI
	 * thread.
	 */
	private String error_id = "";
	private String error_desc = "";
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		 super.onCreate(savedInstanceState);
		 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		ActionBarUtils.setActionBar(this, R.layout.action_bar_home, R.string.actionbar_webview_autSched);
		BackgroundUtils.displayBackground(getApplicationContext(), this);
		 // Views must be found before processControllers attaches listeners to them.
		 processViews();
		 processControllers();
		 intent = getIntent();
		 extras = intent.getExtras();
		 // The launching intent must carry extras; a missing "position" key reads as 0, the first
		 // entry.
		 position = extras.getInt("position");
	 }

    @Override
	protected void onResume() {
		
		if(getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
	@Override
	protected int getContentViewId() {
		return R.layout.automation_schedule_delete;
	}
	@Override
	protected void performRequest(boolean refresh, Object... data) {
	}
	 private void processViews() {
			app_data = (HomeSysApplication) getApplicationContext();
		 cancel = (Button) findViewById(R.id.button1);
		 restore = (Button) findViewById(R.id.button2);
		 delete = (Button) findViewById(R.id.button3);
	 }

	 private void processControllers() {
		View.OnClickListener mBtnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.button1) {
						finish();
				}
				if (id == R.id.button3) {
						try {
							// The event id is read from the shared arrays at click time; a failure
							// to build the body or send is only logged.
							delete_event(delete_event_json(app_data.schedules_automation_event_id[position]));
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
			}
		};
		 cancel.setOnClickListener(mBtnClick);
		 restore.setOnClickListener(mBtnClick);
		 delete.setOnClickListener(mBtnClick);
	 }

	 /**
	  * Only the success code "0" closes the screen; any other code leaves it open after its
	  * description is shown. The parameter hides the field of the same name.
	  */
	 public void Respond(String error_id) {
		String response = error_id;
		if (response.equals("0")) {
			finish();
		}
	}
	 
	 /**
	  * Sends a DELETE with a JSON body to the gateway's schedule endpoint, using the session
	  * cookie. The reply is parsed on an OkHttp worker thread into error_id and error_desc,
	  * then shown and passed to Respond on the UI thread.
	  */
	 public void delete_event(String json_data) throws IOException{
		 String delete_event_uri=HomeSysSettings.getBaseUri(automation_schedule_delete.this)+"/gateway/"+HomeSysSettings.getGatewayId(automation_schedule_delete.this)+"/schedule";
		 MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		 OkHttpClient client =new OkHttpClient().newBuilder().build();
		 RequestBody body = RequestBody.create(JSON, json_data);
		 // OkHttp accepts a request body on DELETE, which is how the event id reaches the gateway.
		 Request request = new Request.Builder().url(delete_event_uri).delete(body).addHeader("cookie", HomeSysSettings.getSessionCookie(automation_schedule_delete.this)).build();
			client.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					Log.d("OkHttp result-1", "請檢查您的網路");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(automation_schedule_delete.this, "請檢查您的網路", Toast.LENGTH_SHORT).show();
						}
					});
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					String result_data = response.body().string();
					Log.d("result_schedule_delete", result_data);
					final JSONObject uidObject;
					try {
						uidObject = new JSONObject(result_data);
						// A reply without error_id or error_desc throws JSONException and is only
						// logged, so no toast appears.
						error_id = uidObject.getString("error_id");
						error_desc = uidObject.getString("error_desc");
						// Final copies let the Runnable capture the values read on this thread.
						final String respond_id = error_id;
						final String respond_desc = error_desc;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(automation_schedule_delete.this, respond_desc, Toast.LENGTH_SHORT).show();
								Respond(respond_id);
							}
						});
					} catch (JSONException e) {
						Log.i("OkHttp result-1", "get message:伺服器未正常連結");
						e.printStackTrace();
					}
				}
			});
	 }
	 
	 /**
	  * Builds the delete body, e.g. event id "42" gives {"recurrence":"this","id":"42"}.
	  */
	 public String delete_event_json(String eventid) throws JSONException {
		   JSONObject request = new JSONObject();
		   request.put("recurrence", "this");
		   request.put("id", eventid);
		   return request.toString();
	}
}
