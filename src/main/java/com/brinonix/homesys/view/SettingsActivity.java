/*
 * Builds the settings menu as a list of rows and routes each tapped row to its settings screen.
 * onCreate decides which rows to show from resource flags, the "Sub_Flag" and "Binding_Flag"
 * preferences, the number of available gateways, the cached devices and the store flag. Each row
 * is a map with the keys "titre", "description" and "img". Clicks are dispatched by comparing the
 * row's title text, not its position. The logout button sends the LogoutGETRequest and opens the
 * login screen. onRequestSuccess and onActivityResult both end by returning result code 5 and
 * closing this screen.
 */
package com.brinonix.homesys.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.brinonix.homesys.AboutActivity;
import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.devices.Device;
import com.brinonix.homesys.datav2.login.LogoutResponse;
import com.brinonix.homesys.rest.LogoutGETRequest;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.brinonix.homesys.view.contextualsettings.AccountSettings2Activity;
import com.brinonix.homesys.view.contextualsettings.AccountSettingsActivity;
import com.brinonix.homesys.view.contextualsettings.AlertContextualSettingsActivity;
import com.brinonix.homesys.view.contextualsettings.ApplicationSettingsActivity;
import com.brinonix.homesys.view.contextualsettings.AutomationSettingsActivity;
import com.brinonix.homesys.view.contextualsettings.PreAlarmSettingActivity;
import com.brinonix.homesys.view.contextualsettings.QRCodeGenActivity;
import com.brinonix.homesys.view.contextualsettings.SecuritySettingsActivity;
import com.brinonix.homesys.view.contextualsettings.SystemSettingsActivity;
import com.brinonix.homesys.view.contextualsettings.VideosSettingsActivity;
import com.brinonix.homesys.view.contextualsettings.store.StoreActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Screen that show the settings for the user. */
public class SettingsActivity extends HomeSysAbstractRequestActivity<LogoutGETRequest, LogoutResponse> {

	private ImageView bgImage;

	/**
	 * The settings list: onCreate fills it, and the item click listener reads rows back through
	 * getItemAtPosition.
	 */
	private ListView listView;

	public SettingsActivity() {
		// Passes the request class that matches this activity's first type parameter to the base
		// class.
		super(LogoutGETRequest.class);
	}

	/**
	 * Intentionally does nothing: the only request this screen sends is the one the logout button
	 * starts with performRequest.
	 */
	@Override
	protected void performRequestFromOutside(boolean withProgressDialog) {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Redraws the background after a change such as rotation, using the same call as onCreate.
		BackgroundUtils.displayBackground(getApplicationContext(), this);
	}

	
	@Override
	protected void onResume() {
		// fix the orientation
		if (getResources().getBoolean(R.bool.portrait_only)) {
			// Only when the portrait_only resource flag is true; otherwise the screen follows the
			// device orientation.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added to the window, so this
		// call comes before super.onCreate.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		ActionBarUtils.setActionBar(this, R.layout.action_bar_login,
				R.string.settings);
		BackgroundUtils.displayBackground(getApplicationContext(), this);
		listView = (ListView) findViewById(R.id.listViewSettings);

		// One map per row; "img" holds a drawable resource id as a string, which SimpleAdapter
		// turns back into an image for its ImageView.
		ArrayList<HashMap<String, String>> tabItem = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> addItem;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Both flags default to false when they were never stored, so the account row is shown
		// unless a flag or hide_setting_account says otherwise.
		boolean subFlag = settings.getBoolean("Sub_Flag", false);
		boolean bindingFlag = settings.getBoolean("Binding_Flag", false);

		// The account entry is hidden for sub-account logins and bound accounts
		if (!subFlag && !bindingFlag && !getResources().getBoolean(R.bool.hide_setting_account)) {
			addItem = new HashMap<String, String>();
			addItem.put("titre", getResources().getString(R.string.titleaccount));
			addItem.put("description",
					getResources().getString(R.string.infoaccount));
			addItem.put("img", String.valueOf(R.drawable.picto_settings_account));
			tabItem.add(addItem);
		}

		// The application and alerts rows have no condition and are always present.
		addItem = new HashMap<String, String>();
		addItem.put("titre", getResources().getString(R.string.titleapp));
		addItem.put("description", getResources().getString(R.string.infoapp));
		addItem.put("img", String.valueOf(R.drawable.picto_settings_application));
		tabItem.add(addItem);

		addItem = new HashMap<String, String>();
		addItem.put("titre", getResources().getString(R.string.titlealerts));
		addItem.put("description", getResources().getString(R.string.infoalerts));
		addItem.put("img", String.valueOf(R.drawable.picto_settings_alerts));
		tabItem.add(addItem);

		// Security and system rows can each be removed by a resource flag, which changes the
		// positions of every row after them.
		if (!getResources().getBoolean(R.bool.hide_setting_security)) {
			addItem = new HashMap<String, String>();
			addItem.put("titre", getResources().getString(R.string.titlesecu));
			addItem.put("description", getResources().getString(R.string.infosecu));
			addItem.put("img", String.valueOf(R.drawable.picto_settings_security));
			tabItem.add(addItem);
		}

		if (!getResources().getBoolean(R.bool.hide_setting_system)) {
			addItem = new HashMap<String, String>();
			addItem.put("titre", getResources().getString(R.string.titlesystem));
			addItem.put("description", getResources().getString(R.string.infosystem));
			addItem.put("img", String.valueOf(R.drawable.picto_settings_system));
			tabItem.add(addItem);
		}

		// The video row is always shown.
		addItem = new HashMap<String, String>();
		addItem.put("titre", getResources().getString(R.string.titlevideo));
		addItem.put("description", getResources().getString(R.string.infovideo));
		addItem.put("img", String.valueOf(R.drawable.picto_settings_live));
		tabItem.add(addItem);

		if (!getResources().getBoolean(R.bool.hide_setting_automation)) {
			addItem = new HashMap<String, String>();
			addItem.put("titre", getResources().getString(R.string.titleautom));
			addItem.put("description", getResources().getString(R.string.infoautom));
			addItem.put("img", String.valueOf(R.drawable.picto_settings_automation));
			tabItem.add(addItem);

		}
		// The gateway switch row only appears when more than one gateway is available; with 0 or 1
		// it is omitted.
		if (HomeSysSettings.getGatewaysAvailable(this) > 1) {
			addItem = new HashMap<String, String>();
			addItem.put("titre", getResources().getString(R.string.titlegate));
			addItem.put("description", getResources().getString(R.string.infogate));
			addItem.put("img", String.valueOf(R.drawable.picto_settings_switch_gateway));
			tabItem.add(addItem);
		}
		// QR code entry
		if (!getResources().getBoolean(R.bool.hide_QRCode)) {
			addItem = new HashMap<String, String>();
			addItem.put("titre", getResources().getString(R.string.titleqrcode));
			addItem.put("description", getResources().getString(R.string.infoqrcode));
			addItem.put("img", String.valueOf(R.drawable.ic_qrcode));
			tabItem.add(addItem);
		}
		
		// Always added, and it uses the same string as both title and description.
		addItem = new HashMap<String, String>();
		addItem.put("titre", getResources().getString(R.string.titleaccount_settings));
		addItem.put("description", getResources().getString(R.string.titleaccount_settings));
		addItem.put("img", String.valueOf(R.drawable.picto_master_account_settings));
		tabItem.add(addItem);
		
		//判断是否有红外双鉴
		try {
			// get() waits for the cache result, and the cast through a raw List retypes its
			// elements as Device. If any exception is thrown here, the pre-alarm row is left out
			// and the rest of the screen still builds.
			List<Device> deviceList = (List<Device>) (List) HomeSysApplication.spiceManager.getAllDataFromCache(Device.class).get();
			for (Device device : deviceList) {
				if(Device.DEVICE_TYPE_ENUM.PIR_DETECTOR819.getValue().equals(device.getDeviceType())
						||Device.DEVICE_TYPE_ENUM.SLIGHT.getValue().equals(device.getDeviceType())) {
					addItem = new HashMap<String, String>();
					addItem.put("titre", getString(R.string.titleprealarm));
					addItem.put("description", getString(R.string.infoprealarm));
					addItem.put("img", String.valueOf(R.drawable.pre_alarm));
					tabItem.add(addItem);
					// Stops at the first matching detector so the pre-alarm row is added at most
					// once, even with several such devices.
					break;
				}
			}
		} catch (Exception e) {
		}
		
		// The store row is shown only when the stored value is exactly "1".
		if(HomeSysSettings.getStoreShow(this).equals("1")){
			addItem = new HashMap<String, String>();
			addItem.put("titre", getResources().getString(R.string.titlestore));
			addItem.put("description", getResources().getString(R.string.infostore));
			addItem.put("img", String.valueOf(R.drawable.icon_settings_store));
			tabItem.add(addItem);
		}
		
		

		// The "from" keys and "to" ids pair up by index: img to iconSetting, titre to
		// row_name_setting, and description to row_description_setting.
		SimpleAdapter mSchedule = new SimpleAdapter(this.getBaseContext(), tabItem,
				R.layout.list_settings_row, new String[] { "img", "titre", "description" },
				new int[] { R.id.iconSetting, R.id.row_name_setting, R.id.row_description_setting });

		listView.setAdapter(mSchedule);
		listView.setDivider(null);
		listView.setDividerHeight(0);

		// The layout's right and left buttons are reused here as About and Logout.
		Button btnAbout = (Button) findViewById(R.id.btnRight);
		btnAbout.setText(R.string.about_button_txt);

		Button disconnect = (Button) findViewById(R.id.btnLeft);
		disconnect.setText(R.string.logout);

		btnAbout.setOnClickListener(new View.OnClickListener() {
			// Built once when the listener is created and reused on every click.
			Intent goAbout = new Intent(SettingsActivity.this, AboutActivity.class);

			@Override
			public void onClick(View v) {
				startActivity(goAbout);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

			}
		});

		disconnect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends this screen's logout request; its answer (onRequestSuccess) resets the
				// stored preferences. The login screen opens at once.
				performRequest(true);
				finish();
				Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
				startActivity(intent);	
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		// Rows are matched by title text because their positions shift with the flags above. For
		// example, with security hidden the system row moves from index 3 to 2. containsValue
		// searches every value of the map, so the description is checked as well as the title.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Get the selected entry from the ListView
				HashMap<String, String> selected = (HashMap<String, String>) listView
						.getItemAtPosition(position);
				// Scrolls the list back to the top before the next screen opens.
				listView.setSelection(0);

				// Open the settings screen matching the selected entry
				if (selected.containsValue(getResources().getString(R.string.titleaccount))) {
					// The only screen started for a result; onActivityResult waits for its request
					// code 10.
					goToSettingsActivity(AccountSettingsActivity.class, 10);

				}
				if (selected.containsValue(getResources().getString(R.string.titleapp))) {
					goToSettingsActivity(ApplicationSettingsActivity.class, null);

				}
				if (selected.containsValue(getResources().getString(R.string.titlealerts))) {
					goToSettingsActivity(AlertContextualSettingsActivity.class, null);

				}
				if (selected.containsValue(getResources().getString(R.string.titlesecu))) {
					goToSettingsActivity(SecuritySettingsActivity.class, null);

				}
				if (selected.containsValue(getResources().getString(R.string.titlesystem))) {
					goToSettingsActivity(SystemSettingsActivity.class, null);

				}
				if (selected.containsValue(getResources().getString(R.string.titlevideo))) {
					goToSettingsActivity(VideosSettingsActivity.class, null);
				}
				if (selected.containsValue(getResources().getString(R.string.titleautom))) {
					goToSettingsActivity(AutomationSettingsActivity.class, null);
				}
				if (selected.containsValue(getResources().getString(R.string.titlegate))) {
					goToSettingsActivity(GatewayActivity.class, null);
				}
				if (selected.containsValue(getResources().getString(R.string.titleqrcode))) {
					goToSettingsActivity(QRCodeGenActivity.class, null);
				}
				if (selected.containsValue(getResources().getString(R.string.titleprealarm))) {
					goToSettingsActivity(PreAlarmSettingActivity.class, null);
				}
				if (selected.containsValue(getResources().getString(R.string.titlestore))) {
					// Opened directly, so it gets the default transition instead of the slide used
					// by goToSettingsActivity.
					Intent intent = new Intent(SettingsActivity.this,StoreActivity.class);
					  startActivity(intent);
				}
				if(selected.containsValue(getResources().getString(R.string.titleaccount_settings))){
					goToSettingsActivity(AccountSettings2Activity.class, null);
				}
			}
		});

		findViewById(android.R.id.content).setVisibility(View.VISIBLE);
	}

	/**
	 * Go to the selected settings activity.
	 * 
	 * @param activityToGo
	 *            the selected activity
	 * @param requestCode
	 *            if the activity have to return a result, the requestCode to
	 *            pass
	 */
	private void goToSettingsActivity(Class<?> activityToGo, Integer requestCode) {
		// A null requestCode starts the screen normally; otherwise it is started for a result. The
		// slide transition is applied in both cases.
		Intent intent = new Intent(SettingsActivity.this, activityToGo);
		if (requestCode != null) {
			startActivityForResult(intent, requestCode.intValue());
		} else {
			startActivity(intent);
		}
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onRequestSuccess(LogoutResponse result, Object... args) {
		// A non-zero errorId is used as a string resource id for the toast, and the screen stays
		// open. Zero means the logout succeeded: stored preferences are reset, and result code 5
		// is returned to the caller.
		int errorId = result.getErrorId();
		if (errorId != 0) {
			mDialog1.dismiss();
			Toast.makeText(this, errorId, Toast.LENGTH_LONG).show();
		} else {
			HomeSysSettings.resetSharedPreferences(this, true);
			setResult(5, null);
			finish();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 10 (the account screen) answering with result 10 is handled; it is passed
		// up as result 5 and this screen closes. Every other combination is ignored.
		if (requestCode == 10 && resultCode == 10) {
			setResult(5, null);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// Closes with the slide-bottom animation instead of the default one; the close menu action
		// goes through here too.
		overridePendingTransition(R.anim.slide_bottom_out, R.anim.slide_bottom_in);
	}



	@Override
	protected int getContentViewId() {

		// Layout that the base class uses as this screen's content.
		return R.layout.settings;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.general_action_bar, menu);

		// Hides the settings action and shows the close action in this screen's action bar.
		menu.findItem(R.id.action_settings).setVisible(false);
		menu.findItem(R.id.action_close).setVisible(true);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.action_close:
			// Close behaves exactly like the back key.
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
