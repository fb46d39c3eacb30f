/*
 * Logs a web session in by QR code. A button starts the ZXing scanner for QR codes only, and
 * onActivityResult passes the trimmed scanned text to webLogin. webLogin shows mDialog1 and reads
 * the stored UDID. It then posts the code and UDID from a worker thread to the base URI plus the
 * web-login endpoint. Both callbacks return to the UI thread to dismiss the dialog and toast the
 * outcome; only success closes the screen.
 */
package com.brinonix.homesys.view.contextualsettings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.brinonix.homesys.HomeSysBaseActivity;
import com.brinonix.homesys.R;
import com.brinonix.homesys.rest.HttpUtils;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.brinonix.homesys.utils.Constant;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import org.json.JSONObject;

/**
 * Web login by QR code: the web login page shows a QR code holding a bind code; this screen
 * scans it and posts it with this phone's UDID to base_uri + "webqrc" (action "login"), so the
 * web session is logged in as this account.
 */
public class WebLoginActivity extends HomeSysBaseActivity {

	private static final String TAG = "WebLoginActivity";
	/**
	 * Sent as the action of the web-login request.
	 */
	private static final String ACTION_LOGIN = "login";

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		BackgroundUtils.displayBackground(getApplicationContext(), this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this precedes
		// super.onCreate.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_login);

		ActionBarUtils.setActionBar(this, R.layout.action_bar_home, R.string.scan_qrcode);
		BackgroundUtils.displayBackground(getApplicationContext(), this);

		findViewById(R.id.web_login_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showQRCodeScan();
			}
		});
	}

	@Override
	protected void onResume() {
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Scans QR codes only, as AccountSharingActivity does.
	 */
	private void showQRCodeScan() {
		IntentIntegrator integrator = new IntentIntegrator(this);
		// Other barcode types are ignored by the scanner.
		integrator.setDesiredBarcodeFormats("QR_CODE");
		integrator.setPrompt(getString(R.string.scan_qrcode));
		// Unlocked so the scanner screen can rotate with the device.
		integrator.setOrientationLocked(false);
		// Camera id 0 is the first camera in the system's list.
		integrator.setCameraId(0);
		integrator.setBeepEnabled(false);
		// No barcode image is kept, so the result carries only the decoded text.
		integrator.setBarcodeImageEnabled(false);
		integrator.initiateScan();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// ZXing returns null for request codes that are not its own, and null contents when the
		// scan was cancelled; both go to the default handling.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (scanResult != null && scanResult.getContents() != null) {
			// Surrounding whitespace is trimmed from the scanned text before it is sent.
			webLogin(scanResult.getContents().trim());
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/**
	 * Sends the scanned bind code on a worker thread; the outcome is shown on the UI thread, and
	 * a success closes the screen.
	 */
	private void webLogin(final String bindCode) {
		mDialog1.show();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// If no UDID was ever stored, the request is still sent with an empty string.
		final String udid = pref.getString("UDID", "");

		// Network calls are not allowed on the main thread, so the request runs on a new worker
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String baseUri = HomeSysSettings.getBaseUri(WebLoginActivity.this);
				// A base URI that lacks a trailing slash gets one, so the endpoint name becomes
				// its own path segment instead of being joined to the last one.
				if (!baseUri.endsWith("/")) {
					baseUri += "/";
				}
				HttpUtils.Web_Login(WebLoginActivity.this, baseUri + Constant.WEBQRC, ACTION_LOGIN, bindCode, udid,
						new HttpUtils.HttpUtilCallback() {
							@Override
							public void onSuccess(JSONObject resultJSONObject) {
								Log.d(TAG, "onSuccess Web_Login: " + resultJSONObject);
								// runOnUiThread moves the dialog and toast work onto the main
								// thread, which owns the views.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mDialog1.dismiss();
										Toast.makeText(WebLoginActivity.this, R.string.qrcode_ok, Toast.LENGTH_SHORT).show();
										// Only success finishes the screen; after a failure the
										// user stays here and can scan again.
										finish();
									}
								});
							}

							@Override
							public void onFail(final String errMsg) {
								Log.d(TAG, "onFail Web_Login: " + errMsg);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mDialog1.dismiss();
										// The server or client error text is shown to the user as
										// given.
										Toast.makeText(WebLoginActivity.this, errMsg, Toast.LENGTH_SHORT).show();
									}
								});
							}
						});
			}
		}).start();
	}
}
