/*
 * Builds a Wi-Fi join QR code from an SSID and a password and shows it in a dialog. onCreate
 * records the user's system brightness, pre-fills the SSID from the current connection, and wires
 * the button. The button escapes the fields into a WIFI: string, and Create2DCode renders it into
 * the bitmap field. showDialog raises this window to full brightness. Dismissing the dialog,
 * pressing back or resuming without the dialog showing puts the recorded brightness back.
 */
package com.brinonix.homesys.view.contextualsettings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.brinonix.homesys.HomeSysBaseActivity;
import com.brinonix.homesys.R;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class QRCodeGenActivity extends HomeSysBaseActivity {

	private EditText editSSID, editPASS;
	private Button btn_genQR;
	/**
	 * Holds the last generated code; showDialog displays whatever is here, so a failed encode
	 * shows the previous bitmap or none.
	 */
	private Bitmap bitmap;

	private AlertDialog alert;
	private ImageView imgView;
	private String QRCodeContent;
	private WifiManager wifi;

	private boolean dataChanged = false;

	/**
	 * Pixel size asked of the encoder, so the code is drawn at full resolution instead of being
	 * scaled up.
	 */
	private int QRCodeWidth = 1024,QRCodeHeight = 1024;
	private String mssid;

	private String TAG = QRCodeGenActivity.class.getSimpleName();
	/**
	 * Window brightness as a fraction from 0 to 1, or -1, which as a window value means no
	 * override of the system level.
	 */
	private float brightness;
	private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS  = 100  ;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The background is redrawn because a configuration change can change which background
		// fits.
		BackgroundUtils.displayBackground(getApplicationContext(),this);
	}

	@Override
	protected void onResume() {
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
		// A dialog still showing after a pause keeps full brightness; otherwise the recorded level
		// is restored.
		if(alert!= null && alert.isShowing()){
			SetMaxBrightness();
		}else{
			setUserBrightness();
		}
	}
	private void SetMaxBrightness(){
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		// Changes only this window's brightness; the system setting is not written.
		layout.screenBrightness = 1F;
		getWindow().setAttributes(layout);
	}
	private void getUserBrightness(){
		int level = Settings.System.getInt(getApplicationContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
		// The system value runs from 0 to 255, e.g. 128 gives about 0.502; a missing setting gives
		// -1, which leaves the system level in control.
		brightness = level < 0 ? -1F : level / 255F;
	}
	private void setUserBrightness(){
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		layout.screenBrightness = brightness;
		getWindow().setAttributes(layout);
	}

	private void checkSystemWritePermission() {
		// Brightness is recorded before any override so there is a level to restore.
		getUserBrightness();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean retVal = Settings.System.canWrite(this);
			if (!retVal) {
				Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
				intent.setData(Uri.parse("package:" + this.getPackageName()));
				startActivityForResult(intent, 9487);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.qr_gen);
		
		checkSystemWritePermission();
		editSSID = (EditText) findViewById(R.id.edit_qrSSID);
		editPASS = (EditText) findViewById(R.id.edit_qrpassword);
		btn_genQR = (Button) findViewById(R.id.btn_qrgen);
		
		ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.titleqrcode);
		
		//SSID
		BackgroundUtils.displayBackground(getApplicationContext(),this);
		// Below Android O the SSID comes straight from WifiManager. From O on it is read only when
		// fine location is granted and the active network is Wi-Fi; otherwise the field stays
		// empty.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
			wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
			
			if (wifi.isWifiEnabled()) {
				WifiInfo wifiInfo = wifi.getConnectionInfo();
				// The SSID is taken only when association has completed; otherwise mssid keeps its
				// earlier value, which is null on a first create.
				if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
					mssid = wifiInfo.getSSID();
				}
				if (mssid != null && !mssid.equals("")) {
					// getSSID usually returns the name in double quotes, which are dropped when
					// present. For example, "Home" in quotes becomes Home.
					boolean quoted = mssid.length() > 1 && mssid.startsWith("\"") && mssid.endsWith("\"");
					editSSID.setText(quoted ? mssid.substring(1, mssid.length() - 1) : mssid);
					editPASS.requestFocus();
				}
			} else {
				Toast.makeText(homeSysApplication, R.string.qrcode_turnwifi, Toast.LENGTH_LONG).show();
			}
		}else if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
			ConnectivityManager ConnectService = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = ConnectService.getActiveNetworkInfo();
			if(activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI){
				WifiManager wifiInfo = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
				String SSID = wifiInfo.getConnectionInfo().getSSID();
				Log.d(TAG,"WiFi SSID: "+SSID);
				// Removes every double quote, including any inside the network name.
				editSSID.setText(SSID.replace("\"", ""));
			}
		}

		btn_genQR.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				Log.e(TAG, editSSID.getText().toString());
				// An empty SSID stops generation with a hint toast.
				if (editSSID.getText().toString().equals("")) {
					Toast.makeText(homeSysApplication, R.string.qrcode_connectwifi, Toast.LENGTH_LONG).show();
				} else {
					// Produces e.g. WIFI:S:Home;T:WPA;P:secret;Lang:en; with the security type
					// always WPA.
					QRCodeContent = "WIFI:S:" + escapeWifiField(editSSID.getText().toString()) + ";"
							+ "T:WPA;" + "P:" + escapeWifiField(editPASS.getText().toString()) + ";"
							+ "Lang:" + getLang() + ";";
					try {
						// On a WriterException the bitmap field keeps its old value and the dialog
						// is still shown.
						bitmap = Create2DCode(QRCodeContent, QRCodeWidth,QRCodeHeight);
					} catch (WriterException e) {
						e.printStackTrace();
					}
					showDialog();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setUserBrightness();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public Bitmap Create2DCode(String str, int QRCodeWidth, int QRCodeHeight) throws WriterException {
		// 生成二維矩陣，編碼時指定大小，不要生成了圖片以後再進行縮放，這樣很
		// 模糊，影響讀取
		BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE,
				QRCodeWidth, QRCodeHeight);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// 二維矩陣轉為一維像素數組
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					// Index is row times width plus column, e.g. x 3, y 2 at width 1024 gives
					// 2051. Only dark modules are set; the rest stay 0, which in ARGB_8888 is
					// fully transparent, not white.
					pixels[y * width + x] = Color.BLACK;
				}

			}
		}

		Bitmap bitmap = Bitmap
				.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	private static String escapeWifiField(String value) {
		StringBuilder sb = new StringBuilder();
		for (char c : value.toCharArray()) {
			// Backslash, semicolon, comma and colon get a backslash before them, e.g. a;b becomes
			// a\;b; escaping the backslash itself stops it from pairing with the next character.
			if (c == '\\' || c == ';' || c == ',' || c == ':') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	public String getLang() {
		// Two-letter language code of the current locale, e.g. en.
		String language = this.getResources().getConfiguration().locale
				.getLanguage();
		return language;
	}

	public void showDialog() {
		// Full brightness is set before the dialog opens, and the dismiss listener below restores
		// the recorded level. A new dialog is built on every call.
		SetMaxBrightness();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		FrameLayout frameLayout = new FrameLayout(builder.getContext()); // Builder Return a non-null value
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		builder.setView(frameLayout);
		alert = builder.create();
		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				setUserBrightness();
			}
		});
		// Inflating into frameLayout attaches the layout and returns frameLayout, which is then
		// searched for the image view.
		View view = inflater.inflate(R.layout.my_dialog, frameLayout);
		imgView = (ImageView) view.findViewById(R.id.imageView);
		imgView.setImageBitmap(bitmap);
		alert.show();

	}


}
