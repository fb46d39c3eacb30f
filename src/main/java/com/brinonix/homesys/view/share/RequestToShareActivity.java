/*
 * Shows a QR code that encodes this device's identity for a share request. onCreate reads the
 * device id and app version from the default shared preferences and gets the Firebase messaging
 * token. It joins these with a fixed trailing field into one slash-separated string and draws it
 * as a 1000 by 1000 QR bitmap in the image view. The screen makes no network request, so
 * performRequest does nothing, and onResume only refreshes the stored token field.
 */
package com.brinonix.homesys.view.share;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;

import com.brinonix.homesys.R;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.brinonix.homesys.view.HomeSysAbstractActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

public class RequestToShareActivity extends HomeSysAbstractActivity {
	private static final String TAG = "RequestToShareActivity";
	private ImageView img_qrcode;
	PackageInfo pInfo = null;
	long version = 0;
	String fcm_regid = "";
	public void onResume() {
		super.onResume();
		fcm_regid = FirebaseInstanceId.getInstance().getToken();
	}

	protected void onCreate(Bundle savedInstanceState) {
		// The action bar feature must be requested before any content is added to the window, so
		// this call precedes super.onCreate.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		ActionBarUtils.setActionBar(this,R.layout.action_bar_home,R.string.account_request);
		BackgroundUtils.displayBackground(getApplicationContext(), RequestToShareActivity.this);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Missing keys give empty strings, so an absent UDID makes the encoded text begin with a
		// slash.
		String uuid = prefs.getString("UDID", "");
		String app_version = prefs.getString("APP_VERSION", "");
		String dev_token = FirebaseInstanceId.getInstance().getToken();
		String qrString = "";

		img_qrcode = (ImageView) findViewById(R.id.img_qrcode);

		BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
		try {
			// Fields are always joined in the order id, token, version, 2; a null token is
			// concatenated as the text null.
			qrString = uuid+"/"+dev_token+"/"+app_version+"/2";
			Bitmap bitmap = barcodeEncoder.encodeBitmap(new String(qrString),BarcodeFormat.QR_CODE,1000,1000);
			img_qrcode.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	protected int getContentViewId() {
		return R.layout.activity_share;
	}

	@Override
	protected void performRequest(boolean noCache,Object... parameters) {


	}
}
