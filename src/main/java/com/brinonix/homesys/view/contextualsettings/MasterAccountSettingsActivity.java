/*
 * Runs a two-step binding flow for the master account: the send button asks the server for a
 * verification code, and the submit button sends the entered code after a confirmation dialog.
 * Both calls run HttpUtils on a new thread and bring results back with runOnUiThread. They send
 * the UDID, app version and device token read from default shared preferences in onCreate. After a
 * successful code request the send button stays disabled through a three-minute countdown, while a
 * failed one re-enables it at once. A successful submit stores a binding flag and the base URI in
 * preferences and opens the login screen.
 */
package com.brinonix.homesys.view.contextualsettings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.brinonix.homesys.HomeSysBaseActivity;
import com.brinonix.homesys.R;
import com.brinonix.homesys.rest.HttpUtils;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.brinonix.homesys.view.LoginActivity;
import com.brinonix.homesys.view.model.USER;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MasterAccountSettingsActivity extends HomeSysBaseActivity implements View.OnClickListener
{
	private Button btn_send_code,btn_submit_code;
	private EditText ed_code;
	private TextView tv_count_down;
	private List<USER> SubuserList;
	/**
	 * Read once in onCreate, defaulting to empty strings when a key is absent, and sent with both
	 * server calls.
	 */
	private String udid,device_token,app_version;
	/**
	 * Default shared preferences, read for the device values and written after a successful bind.
	 */
	private SharedPreferences pref ;

	private static final String TAG = "MasterAccountSettings";

	@Override
	public void onConfigurationChanged(Configuration conf)
	{
		super.onConfigurationChanged(conf);
		BackgroundUtils.displayBackground(getApplicationContext(), this);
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
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "running");
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The content view is set before the action bar and before the findViewById calls below.
		setContentView(R.layout.master_account_setting);
		ActionBarUtils.setActionBar(this, R.layout.action_bar_home, R.string.actionbar_master_account_settings);
		BackgroundUtils.displayBackground(getApplicationContext(), this);

		// 取得UDID & token 
		// Read the settings
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		//readPreference
		udid = pref.getString("UDID", "");
		device_token=pref.getString("DEVICE_TOKEN", "");
		app_version=pref.getString("APP_VERSION", "");


		tv_count_down = (TextView) findViewById(R.id.tv_count_down);
		ed_code = (EditText) findViewById(R.id.ed_code);
		btn_send_code = (Button) findViewById(R.id.btn_send_code);
		btn_submit_code = (Button) findViewById(R.id.btn_submit_code);
		// Both buttons route to this activity's onClick, which tells them apart by view id.
		btn_send_code.setOnClickListener(this);
		btn_submit_code.setOnClickListener(this);

	}




	private void counter(){

		// Three minutes in one-second ticks; onTick receives the milliseconds still left.
		new CountDownTimer(180000, 1000) {


			@Override
			public void onTick(long l) {

				// For example, 125400 ms left gives 125 s, then minutes 2 and seconds 5, shown as
				// "2 : 05".
				long seconds = l / 1000;
				long minutes = seconds / 60;
				seconds = seconds % 60;

				String secondsStr = Long.toString(seconds);
				String secs;
				// seconds % 60 is at most 59, so substring(0, 2) keeps both digits; only one-digit
				// values get a leading zero.
				if (secondsStr.length() >= 2) {
					secs = secondsStr.substring(0, 2);
				} else {
					secs = "0" + secondsStr;
				}

				tv_count_down.setText(""+String.format(Locale.getDefault(), "%d : "+secs,minutes));

			}

			@Override
			public void onFinish() {
				// After a successful request the send button is re-enabled here, once the full
				// three minutes have run out.
				tv_count_down.setText("3:00");
				btn_send_code.setEnabled(true);
				btn_send_code.setBackgroundColor(getResources().getColor(R.color.dark_greenblue));
			}
		}.start();
	}

	private void dialog_check(){

		// Inflate the custom layout for the dialog
		View dialogView = this.getLayoutInflater().inflate(R.layout.dialog_check, null);

		// Create the dialog and set the custom layout
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog layout supplies its own cancel and confirm views as LinearLayouts, so the
		// builder gets no built-in buttons.
		final LinearLayout cancelButton = (LinearLayout) dialogView.findViewById(R.id.btn_cancel);
		final LinearLayout confirmedButton = (LinearLayout) dialogView.findViewById(R.id.btn_confirmed);
		builder.setView(dialogView);
		// Not cancelable, so only these two views close the dialog.
		builder.setCancelable(false);

		final AlertDialog alertDialog = builder.create();
		// 去掉背景
		alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		alertDialog.show();

		// 動態調整dialog的寬度
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(alertDialog.getWindow().getAttributes());
		// Sets the dialog to 75% of the screen width, for example 810 px on a 1080 px wide screen,
		// by editing a copy of the window attributes and writing it back.
		params.width = (int) (width * 0.75F);
		alertDialog.getWindow().setAttributes(params);

		// Set the click listeners for the buttons
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Close the dialog
				alertDialog.dismiss();
			}
		});
		confirmedButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Submit the entered code and close the dialog
				String m_code=ed_code.getText().toString();
				Submit_Bind_Code("validate", m_code);
				alertDialog.dismiss();
			}
		});


	}

	/**
	 * True only when there is an active network that reports itself connected;
	 * getActiveNetworkInfo returns null when there is none.
	 */
	private boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		} else {
			return false;
		}
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_send_code) {
			// Without a connection the button stays enabled and a toast explains why nothing was
			// sent.
			if (isConnected()) {

				// The button is disabled and greyed before the request to block repeat sends until
				// the countdown ends or the request fails.
				btn_send_code.setEnabled(false);
				btn_send_code.setBackgroundColor(getResources().getColor(R.color.darkGray));
				Request_Bind_Code("apply");
			}else{
				Log.d("NetworkConnection", "No network connection available.");
				Toast.makeText(this, "No network connection available.", Toast.LENGTH_LONG).show();
			}


		}
		else if (v.getId() == R.id.btn_submit_code) {
			// An empty field only shows a toast; any non-empty text opens the confirmation dialog,
			// which does the sending.
			if(ed_code.length() > 0){
				dialog_check();
			}else{
				Toast.makeText(this, "請輸入驗證碼!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Asks the server to issue a binding code, posting the action to appMain under the base URI.
	 * The HTTP call runs on a new thread, and each callback touches views only inside
	 * runOnUiThread. Success starts the countdown, which later re-enables the send button; failure
	 * re-enables it at once and shows the message.
	 */
	public void Request_Bind_Code(String action ) {
		mDialog1.show();

		// 創建一個單獨的執行緒
		new Thread(new Runnable() {
			@Override
			public void run() {
				// getBaseUri is called statically in Submit_Bind_Code; this instance is used for
				// nothing else.
				HomeSysSettings fg = new HomeSysSettings();
				String base_uri = fg.getBaseUri(MasterAccountSettingsActivity.this);

				// A base URI without a trailing slash gets one, so appMain is appended as its own
				// path segment.
				if (!base_uri.endsWith("/")) {
					base_uri += "/";
				}
				HttpUtils.Request_Bind_Code(MasterAccountSettingsActivity.this,
						base_uri + "appMain",action, udid, app_version,
						device_token, new HttpUtils.HttpUtilCallback() {
							@Override
							public void onSuccess(JSONObject response) {
								Log.d(TAG, "onSuccess Request_Bind_Code: "+response);

								// CountDownTimer needs a thread with a Looper, so counter is
								// started here on the UI thread rather than on the request thread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {

										mDialog1.dismiss();
										counter();
									}
								});
							}


							@Override
							public void onFail(String errorMessage) {

								Log.d(TAG, "onFail Request_Bind_Code: "+errorMessage);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {

										mDialog1.dismiss();
										// Restores the button that onClick disabled, so the user
										// can retry right away.
										btn_send_code.setEnabled(true);
										btn_send_code.setBackgroundColor(getResources().getColor(R.color.dark_greenblue));
										Toast.makeText(MasterAccountSettingsActivity.this,errorMessage,Toast.LENGTH_SHORT).show();

									}
								});

							}
						});
			}

		}).start();

	}

	/**
	 * Starts destination with the left-push transition. A non-null param becomes the request code
	 * for startActivityForResult, while null starts it without expecting a result.
	 */
	private void goToSettingsActivity(Class<?> destination, Integer param)
	{
		Intent intent = new Intent(this, destination);

		if (param != null)
		{
			startActivityForResult(intent, param);
		}
		else
		{
			startActivity(intent);
		}

		// Add a transition to the navigation
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Sends the entered code with the given action to the same appMain endpoint, on a new thread
	 * with callbacks posted to the UI thread. On success it shows the server's error_desc text,
	 * records the binding and the base URI in preferences, then opens the login screen. If the
	 * reply has no error_desc, the JSONException is logged and none of those steps run.
	 */
	public void Submit_Bind_Code(String action,String m_code) {
		mDialog1.show();

		// 創建一個單獨的執行緒
		new Thread(new Runnable() {
			@Override
			public void run() {

				String base_uri = HomeSysSettings.getBaseUri(MasterAccountSettingsActivity.this);

				if (!base_uri.endsWith("/")) {
					base_uri += "/";
				}
				HttpUtils.Submit_Bind_Code(MasterAccountSettingsActivity.this,
						base_uri + "appMain",action, udid, app_version,
						device_token,m_code, new HttpUtils.HttpUtilCallback() {
							@Override
							public void onSuccess(JSONObject response) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mDialog1.dismiss();

										try {
											String error_desc = response.getString("error_desc");
											Toast.makeText(MasterAccountSettingsActivity.this,error_desc,Toast.LENGTH_SHORT).show();

											//取得Binding-FLAG=TRUE -->跳轉Login
											pref.edit().putBoolean("Binding_Flag",true).apply();
											// set base_uri
											pref.edit().putString("base_uri",HomeSysSettings.getBaseUri(MasterAccountSettingsActivity.this)).apply();

											// LoginActivity is started without a request code, and
											// this screen is left open behind it.
											goToSettingsActivity(LoginActivity.class, null);
										} catch (JSONException e) {
											Log.e("error", e.getMessage());
										}
									}
								});
							}


							@Override
							public void onFail(String errorMessage) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {

										mDialog1.dismiss();

										// The entered code stays in the field, so it can be
										// submitted again.
										Toast.makeText(MasterAccountSettingsActivity.this,errorMessage,Toast.LENGTH_SHORT).show();


									}
								});

							}
						});
			}

		}).start();

	}


}
