/*
 * Shows and edits one gateway device: onCreate reads its id and type from the intent, reveals that
 * type's settings section and fetches the device, and onRequestSuccess fills icons, name,
 * sensitivity, PIR and bridge or multisensor panels from the result. Checkbox and curtain actions
 * send a DeviceUPDATERequest at once, while name, sensitivity and TRV edits are only flagged in
 * dataChanged or hasModify and sent from onBackPressed. Bridge, multisensor and curtain-test
 * actions call HttpUtils on a worker thread. currentDevice is the shared fetched copy; the
 * DeviceUPDATERequest paths change it before sending so the success listener can cache it.
 */
package com.brinonix.homesys.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.devices.Battery;
import com.brinonix.homesys.datav2.devices.Device;
import com.brinonix.homesys.datav2.devices.DeviceSettings;
import com.brinonix.homesys.datav2.devices.DeviceSettingsData;
import com.brinonix.homesys.datav2.devices.Signal;
import com.brinonix.homesys.datav2.devices.TRVDeviceState;
import com.brinonix.homesys.datav2.devices.TRVParamData;
import com.brinonix.homesys.datav2.devices.TRVSettingsData;
import com.brinonix.homesys.datav2.response.GenericResponse;
import com.brinonix.homesys.rest.DeviceDELETERequest;
import com.brinonix.homesys.rest.DeviceGETRequest;
import com.brinonix.homesys.rest.DeviceUPDATERequest;
import com.brinonix.homesys.rest.DeviceUPDATEStatusRequest;
import com.brinonix.homesys.rest.HttpUtils;
import com.brinonix.homesys.rest.IVRUPDATERequest;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.brinonix.homesys.utils.Utils;
import com.brinonix.homesys.view.dialog.SVPDialog;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.concurrent.ExecutionException;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

/**
 * Responsible of displaying a {@link Device}'s detail information.
 *
 */
public class DeviceDetailsActivity extends
		HomeSysAbstractRequestActivity<DeviceGETRequest, Device> implements
		NumberPicker.OnValueChangeListener {

	/**
	 * The activity tag for debug purposes.
	 */
	private static final String TAG = DeviceDetailsActivity.class
			.getSimpleName();

	/**
	 * The current build {@link Device}.
	 */
	Device currentDevice;

	/**
	 * The device Id.
	 */
	private int deviceId;

	/**
	 * Device voice
	 */
	private int supportVoice;
	/**
	 * Read from the intent only when deviceType is IVR; the account prefills the editable account
	 * field whose text modify_data later sends.
	 */
	private String p2p_account;
	private String p2p_password;
	/**
	 * Type string from the launching intent that picks the settings section in onCreate: IVR,
	 * CAMERA, TRV_CONTROL, or any value containing CURTAIN; it is dereferenced without a null
	 * check.
	 */
	private String deviceType;
	/**
	 * Optional intent extra; for a CAMERA the value "1" disables the remove button, and a null
	 * value skips that check.
	 */
	private String pwd_valid;

	/**
	 * The device image view.
	 */
	private ImageView deviceIcon;

	/**
	 * The battery icon.
	 */
	private ImageView batteryIcon;

	/**
	 * The signal icon.
	 */
	private ImageView signalIcon;

	/**
	 * The device status description.
	 */
	private TextView deviceDetails;

	/**
	 * The device name to edit.
	 */
	private EditText deviceName;

	/**
	 * view of device name
	 */
	private TextView deviceNameTV;

	/**
	 * The device name as a String.
	 */
	private String deviceNameString;

	/**
	 * The remove button.
	 */
	private Button removeBtn;

	/**
	 * Relabelled as the test button; it opens the device test page through openWebView and is
	 * disabled for IVR devices and for cameras whose voice extra is 0.
	 */
	private Button testBtn;

	/**
	 * Visible only for IVR and CAMERA types; a click opens System_firmwareActivity.
	 */
	private Button firmware_update;

	/**
	 * The IVR test button.
	 */
	private Button modify_data;

	/**
	 * The P2P account and password fields.
	 */
	private EditText videos_settings_p2p_account;
	private EditText videos_settings_p2p_password;
	private TextView videos_settings_p2p_account_name;
	private TextView videos_settings_p2p_password_name;

	/**
	 * The full sized device detail rectangle.
	 */
	private RelativeLayout continuousRecording, pirDetector, petImmune;

	/**
	 * The continuous recording part.
	 */
	private CheckBox continuousRecordingCB;

	/**
	 * The PIR detector part.
	 */
	private CheckBox pirDetectorCB;

	/**
	 * The pet immune part.
	 */
	private CheckBox petImmuneCB;

	/**
	 * The sensitivity level part.
	 */
	private TextView sensitivityLabel;

	/**
	 * The sensitivity level part.
	 */
	private RadioGroup sensitivityLevel;

	/**
	 * The sensitivity level part radio buttons.
	 */
	private RadioButton[] levels;

	/**
	 * Indicates if the user has changed the data from the UI
	 */
	private boolean dataChanged;

	/**
	 * Indicates that the data have been loaded
	 */
	private boolean dataLoaded;

	/**
	 * Indicates the user level right over the gateway
	 */
	private String userLevel;

	/**
	 * Hands the fetch request class to the base activity, whose generic types tie a
	 * DeviceGETRequest to a Device result delivered to onRequestSuccess.
	 */
	public DeviceDetailsActivity() {
		super(DeviceGETRequest.class);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-applies the background for the new configuration, the same call onCreate makes at
		// start-up.
		BackgroundUtils.displayBackground(getApplicationContext(), this);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Initialize
		dataChanged = false;
		// dataLoaded stays false until the first fetched settings are shown, so the name watcher
		// ignores the text set while loading; hasModify below tracks unsent TRV edits.
		dataLoaded = false;
		hasModify = false;

		// Window features have to be requested before content is added, so this runs ahead of
		// super.onCreate; the findViewById calls further down rely on the content view being set
		// by then.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

		super.onCreate(savedInstanceState);

		// Set ActionBar
		ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.device);

		// Set background if needed
		BackgroundUtils.displayBackground(getApplicationContext(), this);

		Utils.debugger.logDebug(TAG, "onCreate");

		// Gateway ID
		gatewayId = HomeSysSettings.getGatewayId(this);

		// User level
		userLevel = HomeSysSettings.getUserLevel(this);

		// Keep the soft keyboard hidden
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Get the device data passed by the caller
		Bundle extras = getIntent().getExtras();
		// The caller must supply these extras; getExtras and deviceType are used without null
		// checks, and a missing int extra reads as 0.
		deviceId = extras.getInt("deviceId");
		supportVoice = extras.getInt("voice");
		deviceType = extras.getString("deviceType");
		pwd_valid = extras.getString("pwd_valid");

		// View components
		deviceIcon = (ImageView) findViewById(R.id.imageDeviceUp);
		batteryIcon = (ImageView) findViewById(R.id.imageDeviceLeft);
		signalIcon = (ImageView) findViewById(R.id.imageDeviceRight);
		deviceDetails = (TextView) findViewById(R.id.txtDeviceInfos);
		deviceName = (EditText) findViewById(R.id.videos_settings_camera_name_edit);

		// Buttons
		removeBtn = (Button) findViewById(R.id.btnLeft);
		firmware_update = (Button) findViewById(R.id.firmware_update);

		modify_data = (Button) findViewById(R.id.modify_data);
		videos_settings_p2p_account = (EditText) findViewById(R.id.videos_settings_p2p_account);
		videos_settings_p2p_password = (EditText) findViewById(R.id.videos_settings_p2p_password);
		videos_settings_p2p_account_name = (TextView) findViewById(R.id.videos_settings_p2p_account_name);
		videos_settings_p2p_password_name = (TextView) findViewById(R.id.videos_settings_p2p_password_name);

		number_pick = (EditText) findViewById(R.id.number_pick);
		confort_number_pick = (EditText) findViewById(R.id.confort_number_pick);

		tb_open_windows = (ToggleButton) findViewById(R.id.tb_open_windows);
		tb_keylock = (ToggleButton) findViewById(R.id.tb_keylock);

		eco_area = (LinearLayout) findViewById(R.id.eco_area);
		confort_area = (LinearLayout) findViewById(R.id.confort_area);
		windows_area = (LinearLayout) findViewById(R.id.windows_area);
		keylock_area = (LinearLayout) findViewById(R.id.keylock_area);

		// Firmware update is offered only to IVR and CAMERA devices; the click listener below is
		// attached for every type but only reachable when the button is visible.
		if (deviceType.equals("IVR") || deviceType.equals("CAMERA")) {
			firmware_update.setVisibility(View.VISIBLE);
			firmware_update.setText(R.string.firmware_update);
		}else{
			firmware_update.setVisibility(View.GONE);
		}
		firmware_update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DeviceDetailsActivity.this, System_firmwareActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		// A resource flag can hide the remove button for a build; manageUserLevelDisplay may also
		// hide it later for user levels 1 and 2.
		if (getResources().getBoolean(R.bool.hide_system_device_remove)) {
			removeBtn.setVisibility(View.GONE);
		} else {
			removeBtn.setVisibility(View.VISIBLE);
		}
		removeBtn.setText(R.string.remove);
		testBtn = (Button) findViewById(R.id.btnRight);
		testBtn.setText(R.string.test);

		// A camera whose voice extra is 0 cannot run the test, so the button is disabled and its
		// text color changed.
		if (deviceType.equals("CAMERA") && supportVoice == 0) {
			testBtn.setEnabled(false);
			testBtn.setTextColor(Color.parseColor("#94929A"));
		}

		// pwd_valid is optional, so it is checked for null before comparing; for a CAMERA with "1"
		// removal is blocked.
		if (pwd_valid != null) {
			if (deviceType.equals("CAMERA") && pwd_valid.equals("1")) {
				removeBtn.setEnabled(false);
				removeBtn.setTextColor(Color.parseColor("#94929A"));
			}
		}

		// IVR devices show the account and password fields and the IVR test button instead of the
		// generic test button.
		if (deviceType.equals("IVR")) {

			testBtn.setEnabled(false);
			testBtn.setTextColor(Color.parseColor("#94929A"));

			Log.e(TAG, "Show ..... : " + deviceType.toString());

			p2p_account = extras.getString("p2p_account");
			p2p_password = extras.getString("p2p_password");

			modify_data.setVisibility(View.VISIBLE);
			modify_data.setText(getResources().getString(R.string.ivrtest));

			videos_settings_p2p_account.setVisibility(View.VISIBLE);
			videos_settings_p2p_account.setText(p2p_account);

			videos_settings_p2p_password.setVisibility(View.VISIBLE);
			videos_settings_p2p_password
					.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);

			videos_settings_p2p_account_name.setVisibility(View.VISIBLE);
			videos_settings_p2p_password_name.setVisibility(View.VISIBLE);

			// Sends the account and password as currently typed in the fields; the listener is
			// built with false so the screen stays open and only toasts the test result.
			modify_data.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					IVRUPDATERequest request = new IVRUPDATERequest(
							gatewayId,
							deviceId,
							videos_settings_p2p_account.getText().toString(),
							videos_settings_p2p_password.getText().toString());
					HomeSysApplication.spiceManager.execute(request,
							new IVRUPDATERequestListener(false));
				}
			});

		}else if (deviceType.equals("TRV_CONTROL")) {

			// Bundle.getDouble and getInt return 0 when the key is absent, so a missing extra
			// shows 0.0 and unchecked toggles.
			ECO_temp = extras.getDouble("ECO_temp");
			COM_temp = extras.getDouble("COM_temp");
			Open_window = extras.getInt("Open_window");
			key_lock = extras.getInt("key_lock");

			// The toggles mirror the ints, where 1 means on; any other value shows off.
			if (Open_window == 1) {
				tb_open_windows.setChecked(true);
			} else {
				tb_open_windows.setChecked(false);
			}

			if (key_lock == 1) {
				tb_keylock.setChecked(true);
			} else {
				tb_keylock.setChecked(false);
			}

			eco_area.setVisibility(View.VISIBLE);
			confort_area.setVisibility(View.VISIBLE);
			windows_area.setVisibility(View.VISIBLE);
			keylock_area.setVisibility(View.VISIBLE);

			// Each label shows Celsius then Fahrenheit from convTemp, e.g. 20.0 gives "20.0 C° /
			// 68 F°".
			number_pick.setText(ECO_temp + " C°" + " / " + convTemp(ECO_temp + "") + " F°");
			confort_number_pick.setText(COM_temp + " C°" + " / " + convTemp(COM_temp + "") + " F°");

			// TYPE_NULL keeps the keyboard from opening on these fields; a tap opens showPicker
			// instead of editing text.
			number_pick.setInputType(InputType.TYPE_NULL);
			confort_number_pick.setInputType(InputType.TYPE_NULL);

			// Flips the stored int between 0 and 1 and flags hasModify; nothing is sent until
			// onBackPressed calls performDeviceUpdateTRV.
			tb_open_windows.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						hasModify = true;
						if (Open_window == 1) {
							Open_window = 0;
						} else {
							Open_window = 1;
						}
					}
				});

			tb_keylock.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						hasModify = true;
						if (key_lock == 1) {
							key_lock = 0;
						} else {
							key_lock = 1;
						}
					}
				});

			// Opens the picker centred on the current eco temperature; showPicker writes the
			// chosen value back into ECO_temp and this field.
			number_pick.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Double temp = ECO_temp;
						Log.e(TAG, "TEMP : " + temp);

						showPicker(temp, "eco");
					}
				});


			confort_number_pick.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Double temp = COM_temp;
						showPicker(temp, "comfort");
					}
				});


		} else if (deviceType.contains("CURTAIN")) {

			// The curtain views are assigned only in this branch, and setCurtainStatus reads them,
			// so it must only run for curtain device types.
			RelativeLayout curtain_setting = (RelativeLayout) findViewById(R.id.Curtain_Setting);
			curtain_setting.setVisibility(View.VISIBLE);
			slat_area = (RelativeLayout) findViewById(R.id.Slat_setting);
			curtain_select_btn = (ImageButton) curtain_setting.findViewById(R.id.curtain_select_btn);
			curtain_image = (ImageView) curtain_setting.findViewById(R.id.curtain_image);
			curtain_name = (TextView) curtain_setting.findViewById(R.id.curtain_name);
			calibration_btn = (Button) curtain_setting.findViewById(R.id.calibration_btn);
			input_slat = (EditText) slat_area.findViewById(R.id.input_slat);
			submit_btn = (Button) slat_area.findViewById(R.id.submit_btn);
			test_btn = (Button) slat_area.findViewById(R.id.test_btn);

			// The watcher keeps the slat text a decimal between 0 and 600 with at most two decimal
			// places.
			input_slat.addTextChangedListener(new SlatTextWatcher(input_slat));

			curtain_select_btn.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					showCurtainSelectPicker();
				}
			});

			// Requests curtain calibration by sending curtain_init 1 and recording it on
			// currentDevice; if the fetch has not returned yet, currentDevice is null and nothing
			// is sent.
			calibration_btn.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					mDialog1.show();
					DeviceSettingsData settingsData = new DeviceSettingsData();
					DeviceSettings deviceSettings = new DeviceSettings();
					if (currentDevice != null)
					{
						deviceSettings.setCurtain_init(1);
						settingsData.setDeviceSettings(deviceSettings);
						currentDevice.getDeviceSettings().setCurtain_init(1);
						DeviceUPDATERequest request = new DeviceUPDATERequest(gatewayId, currentDevice.getDeviceId(), settingsData);
						HomeSysApplication.spiceManager.execute(request, new DeviceUPDATERequestListener(false));
					}
				}
			});

			// Sends the slat tilt parsed from the field, which SlatTextWatcher rewrites to forms
			// such as 12.0 or 0.5, and stores the same value on currentDevice.
			submit_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mDialog1.show();
					DeviceSettingsData settingsData = new DeviceSettingsData();
					DeviceSettings deviceSettings = new DeviceSettings();
					if (currentDevice != null)
					{
						deviceSettings.setCurtain_tilt(Double.parseDouble(input_slat.getText().toString()));
						settingsData.setDeviceSettings(deviceSettings);
						currentDevice.getDeviceSettings().setCurtain_tilt(Double.parseDouble(input_slat.getText().toString()));
						DeviceUPDATERequest request = new DeviceUPDATERequest(gatewayId, currentDevice.getDeviceId(), settingsData);
						HomeSysApplication.spiceManager.execute(request, new DeviceUPDATERequestListener(false));
					}

				}
			});

			test_btn.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					mDialog1.show();
					// doCurtainTest runs on a new thread instead of the UI thread; its callbacks
					// hop back with runOnUiThread before touching mDialog1 or showing a toast.
					new Thread(new Runnable() {

						public void run() {
							HttpUtils.doCurtainTest(DeviceDetailsActivity.this, gatewayId.toString(), currentDevice.getDeviceId().toString(), new HttpUtils.HttpUtilCallback() {
								public void onSuccess(JSONObject jsonObject) {
									runOnUiThread(new Runnable()
									{

										@Override
										public void run()
										{
											mDialog1.dismiss();
										}
									});

								}

								public void onFail(final String message)
								{
									runOnUiThread(new Runnable()
									{

										@Override
										public void run()
										{
											mDialog1.dismiss();
											Toast.makeText(DeviceDetailsActivity.this, message, Toast.LENGTH_SHORT).show();

										}
									});
								}
							});
						}
					}).start();
				}
			});
		} else {
			// Types with no special section hide all the IVR account fields and the IVR test
			// button.
			modify_data.setVisibility(View.GONE);
			videos_settings_p2p_account.setVisibility(View.GONE);
			videos_settings_p2p_password.setVisibility(View.GONE);
			videos_settings_p2p_account_name.setVisibility(View.GONE);
			videos_settings_p2p_password_name.setVisibility(View.GONE);
		}

		// Name part
		deviceNameTV = (TextView) findViewById(R.id.videos_settings_camera_name);
		deviceNameTV.setText(R.string.deviceNameTV);

		// Removal goes through a confirmation dialog; only its positive button calls
		// performDeleteRequest.
		removeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showRemoveConfirmationPopUp();
			}
		});

		testBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openWebView();
			}
		});

		// Full sized rectangle layout
		continuousRecording = (RelativeLayout) findViewById(R.id.videos_settings_continuous_recording);
		pirDetector = (RelativeLayout) findViewById(R.id.videos_settings_pir_detector);
		petImmune = (RelativeLayout) findViewById(R.id.videos_settings_pet_immune);

		// These blocks start hidden; onRequestSuccess shows the PIR block when the device reports
		// a detection setting and keeps the other two hidden.
		continuousRecording.setVisibility(View.GONE);
		pirDetector.setVisibility(View.GONE);
		petImmune.setVisibility(View.GONE);

		// Checkboxes
		continuousRecordingCB = (CheckBox) findViewById(R.id.videos_settings_continuous_recording_cb);
		pirDetectorCB = (CheckBox) findViewById(R.id.videos_settings_pir_detector_cb);
		petImmuneCB = (CheckBox) findViewById(R.id.videos_settings_pet_immune_cb);

		// Sensitivity level
		sensitivityLabel = (TextView) findViewById(R.id.pirsensitiv);
		sensitivityLabel.setVisibility(View.GONE);

		sensitivityLevel = (RadioGroup) findViewById(R.id.videos_settings_sensitivity_level_radiogroup);
		sensitivityLevel.setVisibility(View.GONE);

		// levels[i] is sensitivity level i + 1; onRequestSuccess checks levels[sense - 1] and
		// getSelectedSensitivity adds 1 to the child index.
		levels = new RadioButton[5];
		levels[0] = (RadioButton) findViewById(R.id.level1);
		levels[1] = (RadioButton) findViewById(R.id.level2);
		levels[2] = (RadioButton) findViewById(R.id.level3);
		levels[3] = (RadioButton) findViewById(R.id.level4);
		levels[4] = (RadioButton) findViewById(R.id.level5);

		// Manage the data visibility regarding the user level
		manageUserLevelDisplay();

		// Fetch device data
		this.performRequestFromOutside(true);

		// Marks the name as changed only after loading and only when the text differs from
		// deviceNameString, so onBackPressed sends it.
		deviceName.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable editableText) {
				if (dataLoaded == true
						&& editableText.toString().compareTo(
								deviceNameString) != 0) {
					dataChanged = true;
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});
	}

	private EditText number_pick;// 溫控旋鈕
	private EditText confort_number_pick;
	private ToggleButton tb_open_windows, tb_keylock;

	/**
	 * TRV eco and comfort temperatures in Celsius, read from the intent, replaced by the picker
	 * and sent from onBackPressed.
	 */
	private Double ECO_temp, COM_temp;
	/**
	 * TRV open-window and key-lock settings, 1 for on and 0 for off, flipped by the toggle clicks.
	 */
	private int Open_window, key_lock;

	/**
	 * These rows are made visible only for TRV_CONTROL devices.
	 */
	private LinearLayout eco_area, confort_area, windows_area, keylock_area;

	// Shows a picker of ten temperatures around the given one
	public void showPicker(Double temp, final String eco) {

		// custom dialog
		final Double u = temp;
		// d holds the ten labels the picker shows; picker value v displays d[v - 1], since the
		// range is 1 to 10.
		final String[] d = new String[10];
		final Dialog dialog = new Dialog(DeviceDetailsActivity.this);
		if (eco.equals("eco")) {
			dialog.setTitle(R.string.trv_eco_tempture);
		} else {
			dialog.setTitle(R.string.trv_comfort_tempture);
		}
		dialog.setContentView(R.layout.number_picker_dialog);
		Button b1 = (Button) dialog.findViewById(R.id.button1);
		Button b2 = (Button) dialog.findViewById(R.id.button2);
		final NumberPicker np = (NumberPicker) dialog.findViewById(R.id.numberPicker1);
		np.setMinValue(1);
		np.setMaxValue(10);

		// Builds five values below and five from the given one upward, e.g. 20.0 gives 15.0 to
		// 19.0 for i 0 to 4 and 20.0 to 24.0 for i 5 to 9.
		for (int i = 0; i < 10; i++) {
			if (i < 5) {
				d[i] = (u - (5 - i)) + "";
			} else {
				d[i] = ((i - 5) + u) + "";
			}
		}
		np.setDisplayedValues(d);
		// Value 6 displays d[5], which is exactly the temperature passed in.
		np.setValue(6);
		np.setWrapSelectorWheel(false);
		// The shared onValueChange only acts for curtain switches, so for this picker it has no
		// effect.
		np.setOnValueChangedListener(this);

		b1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming flags hasModify and stores the selected label, e.g. picker value 8
				// picks d[7], which is the start value plus 2.
				hasModify = true;

				if (eco.equals("eco")) {
					number_pick.setText(d[np.getValue() - 1] + " C°" + " / "
							+ convTemp(d[np.getValue() - 1]) + " F°");
					ECO_temp = Double.parseDouble(d[np.getValue() - 1]);
				} else {
					confort_number_pick.setText(d[np.getValue() - 1] + " C°"
							+ " / " + convTemp(d[np.getValue() - 1]) + " F°");
					COM_temp = Double.parseDouble(d[np.getValue() - 1]);
				}

				dialog.dismiss();
			}
		});

		// Cancel closes the dialog and leaves the temperatures and hasModify unchanged.
		b2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
		dialog.show();

	}

	private Button calibration_btn;

	/**
	 * The choice currently shown in the curtain picker; setCurtainStatus resets it to
	 * curtain_name, and the confirm button sends only when the two differ.
	 */
	private String curtain_type_text;

	private ImageButton curtain_select_btn;

	private ImageView curtain_image;

	private TextView curtain_name;// 窗簾視窗種類
	/**
	 * Index 0 is Blinds and 1 is Shade, shared by the picker display and onValueChange.
	 */
	private String[] curtain_type_array = { "Blinds", "Shade" };

	private EditText input_slat;// 設定slat

	private RelativeLayout slat_area;// slat編輯區塊

	private Button submit_btn, test_btn;// 窗簾測試

	/**
	 * Lets the user switch the curtain between Blinds and Shade; onValueChange records the picked
	 * entry in curtain_type_text, and confirm sends it.
	 */
	public void showCurtainSelectPicker() {
		final Dialog dialog = new Dialog(DeviceDetailsActivity.this);
		dialog.setContentView(R.layout.scenes_picker_dialog);
		dialog.setTitle("Select curtain");
		Button b1 = (Button) dialog.findViewById(R.id.scene_cancel);
		Button b2 = (Button) dialog.findViewById(R.id.scene_play);
		b1.setText(R.string.cancel);
		b2.setText(R.string.confirm);
		final NumberPicker np = (NumberPicker) dialog.findViewById(R.id.scene_picker);
		np.setMinValue(0);
		np.setMaxValue(1);
		np.setDisplayedValues(curtain_type_array);
		// Opens on the current type: "Blinds" gives 1 ^ 1 = 0, the Blinds entry, and any other
		// name gives 0 ^ 1 = 1, the Shade entry.
		np.setValue((curtain_name.getText().toString().equals("Blinds") ? 1 : 0) ^ 1);
		np.setWrapSelectorWheel(false);
		np.setOnValueChangedListener(this);

		b2.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				// Sends nothing when the picked type equals the shown one, so confirming without
				// moving the picker is a no-op.
				if (!curtain_name.getText().toString().equals(curtain_type_text))
				{
					mDialog1.show();
					DeviceSettingsData settingsData = new DeviceSettingsData();
					DeviceSettings deviceSettings = new DeviceSettings();
					if (currentDevice != null)
					{
						// Maps the label to the enum value and records it on both the request and
						// currentDevice, so the success listener redraws with the new type.
						deviceSettings.setCurtain_type((curtain_type_text.equals("Blinds") ? Device.CURTAIN_TYPE_ENUM.BLIND :
							Device.CURTAIN_TYPE_ENUM.SHADE).getValue());
						settingsData.setDeviceSettings(deviceSettings);
						currentDevice.getDeviceSettings().setCurtain_type((curtain_type_text.equals("Blinds") ? Device.CURTAIN_TYPE_ENUM.BLIND :
							Device.CURTAIN_TYPE_ENUM.SHADE).getValue());
						DeviceUPDATERequest request = new DeviceUPDATERequest(gatewayId, currentDevice.getDeviceId(), settingsData);
						HomeSysApplication.spiceManager.execute(request, new DeviceUPDATERequestListener(false));
					}
				}
				dialog.dismiss();
			}
		});

		b1.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * Converts a Celsius string to rounded Fahrenheit text, e.g. "20.5" gives 20.5 * 9 / 5 + 32 =
	 * 68.9, which rounds to "69"; a non-numeric string makes parseDouble throw.
	 */
	public String convTemp(String t) {
		double d = Double.parseDouble(t);
		d = d * 9 / 5 + 32;
		return Math.round(d) + "";
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Fetch device data
		this.performRequestFromOutside(true);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses mDialog1 so it does not stay up while the activity is paused.
		mDialog1.dismiss();
	}

	/**
	 * @return the layout's id
	 */
	@Override
	protected int getContentViewId() {
		// Layout the base activity inflates for this screen.
		return R.layout.device_details;
	}

	/**
	 * Performs a {@link DeviceGETRequest} on the current Device Id.
	 */
	@Override
	protected void performRequestFromOutside(boolean isOnline) {
		// Fetches using the stored gatewayId and the deviceId from the intent.
		this.performRequest(isOnline, gatewayId, deviceId);
	}

	/**
	 * Handles the back pressed event to finish the activity.
	 */
	@Override
	public final void onBackPressed() {

		// Name and sensitivity edits are sent once here; the flag is cleared so a later back press
		// does not resend them.
		if (dataChanged == true) {
			performDeviceUpdateRequest(deviceName.getText().toString(),
					getSelectedSensitivity(), true);
			dataChanged = false;
		}

		// Unsent TRV changes go as one status request carrying all four TRV values; ECO_temp and
		// COM_temp are unboxed, and only the TRV screen sets hasModify.
		if (hasModify == true) {
			Log.e(TAG, "Do modify ...");

			performDeviceUpdateTRV(ECO_temp, COM_temp, Open_window, key_lock, true);

			hasModify = false;
		}

		// Runs straight after the requests are queued; their listeners receive goBack true and
		// call the parent back handler again once they finish.
		super.onBackPressed();
	}

	/**
	 * Asks the gateway to update the Continuous Recording / PIR detector.
	 *
	 * @param data
	 * @param status
	 */
	private void performDeviceUpdateCBRequest(Integer data, boolean status) {
		// Show loading bar
		setProgressBarIndeterminateVisibility(true);
		mDialog1.show();

		// Build the update request
		DeviceSettingsData settingsData = new DeviceSettingsData();
		DeviceSettings deviceSettings = new DeviceSettings();
		// Codes: 0 sets enableDetection to 1 or 0, 1 sets continuousRecording to 1 or 0, and 2
		// sets detectionMode to 2 when checked and 1 when unchecked.
		switch (data) {
			case 0:
				// Enable or disable
				Integer value = status ? 1 : 0;
				deviceSettings.setEnableDetection(value);
				// Update the current device
				currentDevice.getDeviceSettings()
						.setEnableDetection(value);
				break;
			case 1:
				// Enable or disable
				Integer pp_value = status ? 1 : 0;
				deviceSettings.setContinuousRecording(pp_value);
				// Update the current device
				currentDevice.getDeviceSettings().setContinuousRecording(
						pp_value);
				break;
			case 2:
				// Enable or disable
				Integer ppi_value = status ? 2 : 1;
				deviceSettings.setDetectionMode(ppi_value);
				// Update the current device
				currentDevice.getDeviceSettings().setDetectionMode(ppi_value);
				break;
			default:
				Utils.debugger.logError(TAG, "Bad checkbox number");
				break;
		}

		// Only the field picked above is set in the request settings; currentDevice was updated
		// too, so the success listener caches the new state.
		settingsData.setDeviceSettings(deviceSettings);

		// Make the request
		DeviceUPDATERequest req = new DeviceUPDATERequest(gatewayId, deviceId,
				settingsData);
		HomeSysApplication.spiceManager.execute(req, new DeviceUPDATERequestListener(
				false));
	}

	private boolean hasModify;

	/**
	 * Sends the TRV eco and comfort temperatures with the open-window and key-lock settings as one
	 * status update; goBack is passed to the listener.
	 */
	private void performDeviceUpdateTRV(double eco_temp, double com_temp, int open_windows, int key_lock, boolean goBack) {

		// Show loading bar
		setProgressBarIndeterminateVisibility(true);
		mDialog1.show();

		// Build the update request
		TRVSettingsData settingsData = new TRVSettingsData();
		TRVParamData trv_param = new TRVParamData();
		TRVDeviceState deviceSettings = new TRVDeviceState();

		// Temperatures are sent without the decimal point
		String eco = (eco_temp + "").replace(".", "");
		// The decimal point is dropped from the Double text, e.g. 20.5 becomes "205" and 20.0
		// becomes "200"; eco above is handled the same way.
		String com = (com_temp + "").replace(".", "");

		deviceSettings.setEco_temperature(eco);
		deviceSettings.setComfort_temperature(com);
		deviceSettings.setOpen_window_setting(open_windows);
		deviceSettings.setKey_lock(key_lock);

		trv_param.setDeviceState(deviceSettings);
		settingsData.setTrv_param(trv_param);

		// The JSON is built only for the log; a serialisation failure is printed and the request
		// is still sent.
		ObjectMapper mapper = new ObjectMapper();
		try {
			String jsonInString = mapper.writeValueAsString(settingsData);
			Log.e(TAG, "JSON = " + jsonInString);

		} catch (Exception e) {
			e.printStackTrace();
		}

		DeviceUPDATEStatusRequest req = new DeviceUPDATEStatusRequest(gatewayId,
				deviceId, settingsData);
		HomeSysApplication.spiceManager.execute(req,
				new DeviceUPDATERequestListener(goBack));

	}

	/**
	 * Asks the gateway to update this Device.
	 *
	 * @param name
	 * @param sensitivityLevel
	 * @param goback
	 */
	private void performDeviceUpdateRequest(String name,
			int sensitivityLevel, boolean goback) {

		// Show loading bar
		setProgressBarIndeterminateVisibility(true);
		mDialog1.show();

		// Build the update request
		DeviceSettingsData settingsData = new DeviceSettingsData();
		// Only the name and sensitivity are set; sensitivity is sent only while the radio group is
		// visible, which onRequestSuccess allows for stored levels 1 to 5, and null otherwise.
		DeviceSettings deviceSettings = new DeviceSettings();

		// Name
		deviceSettings.setName(name);
		// Update the current device
		currentDevice.getDeviceSettings().setName(name);

		// Sensitivity
		if (this.sensitivityLevel.getVisibility() == View.VISIBLE) {
			Utils.debugger.logDebug(TAG, "new sensitivity : "
					+ sensitivityLevel);
			deviceSettings.setSensitivity(sensitivityLevel);
			// Update the current device
			currentDevice.getDeviceSettings().setSensitivity(sensitivityLevel);
		} else {
			deviceSettings.setSensitivity(null);
			Utils.debugger.logDebug(TAG, "invisible");
			currentDevice.getDeviceSettings().setSensitivity(null);
		}

		settingsData.setDeviceSettings(deviceSettings);

		// Make the request
		DeviceUPDATERequest req = new DeviceUPDATERequest(gatewayId, deviceId,
				settingsData);
		HomeSysApplication.spiceManager.execute(req, new DeviceUPDATERequestListener(
				goback));
	}

	/**
	 * Asks the gateway to delete this Device.
	 */
	private void performDeleteRequest() {
		// Show loading bar
		setProgressBarIndeterminateVisibility(true);
		mDialog1.show();

		// Make the request
		DeviceDELETERequest req = new DeviceDELETERequest(gatewayId, deviceId);
		// The delete is executed with the request's own cache key and an expiry of -1;
		// DeviceDeleteRequestListener then clears the cached device and leaves.
		HomeSysApplication.spiceManager.execute(req, req.createCacheKey(),
				-1L, new DeviceDeleteRequestListener());
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal)
	{
		// Records the picked curtain type only for curtain switches; the TRV picker shares this
		// listener and is ignored. currentDevice must already be fetched.
		if (currentDevice.getDeviceType().equals(Device.DEVICE_TYPE_ENUM.CURTAIN_SWITCH.getValue()))
		{
			curtain_type_text = curtain_type_array[newVal];
		}
	}

	private void openWebView() {

		Intent intent = new Intent(DeviceDetailsActivity.this,WebViewActivity.class);
		// Builds the test page URL from the base URI, e.g. gateway 12 and device 7 give baseUri +
		// "/mobile/test_device/12/7".
		intent.putExtra("webViewURL", HomeSysApplication.baseUri + String.format("/mobile/test_device/%s/%s", gatewayId, deviceId));
		// The title is passed as a string resource id, not as text.
		intent.putExtra("acBarTitle", R.string.actionbar_webview_deviceTest);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Displays or masks all the data regarding the user level
	 */
	private void manageUserLevelDisplay() {

		// View-only user
		if (userLevel.equals("0")) {
			// Nothing to do
		}
		// User or Admin
		else if (userLevel.equals("1") || userLevel.equals("2")) {
			// Levels 1 and 2 lock editing of the name, checkboxes and sensitivity and hide
			// removal; level 0 and any other value leave the controls as they are.
			deviceName.setEnabled(false);
			pirDetectorCB.setEnabled(false);
			continuousRecordingCB.setEnabled(false);
			petImmuneCB.setEnabled(false);
			sensitivityLevel.setEnabled(false);

			// Disable the sensitivity radio buttons
			final int num = sensitivityLevel.getChildCount();
			// Disabling the RadioGroup does not disable its children, so each RadioButton child is
			// disabled individually.
			for (int i = 0; i < num; i++) {
				final View child = sensitivityLevel.getChildAt(i);
				if (child instanceof RadioButton) {
					child.setEnabled(false);
				}
			}

			// Remove button
			removeBtn.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onRequestSuccess(Device deviceResult, Object... args) {
		// currentDevice is replaced on each fetch; cameras with a non-null channel_id get the IVR
		// camera picture, with the alert version when the status is 0.
		currentDevice = deviceResult;
		if (currentDevice.getDeviceType().toString().equals("CAMERA") && currentDevice.getDeviceSettings().getChannel_id() != null) {

			Log.e(TAG, "getDeviceStatus 0 : " + currentDevice.getDeviceType().toString() + " :: " + currentDevice.getDeviceSettings().getChannel_id());
			// A channel_id of "0" falls back to the device's own picture.
			if (!currentDevice.getDeviceSettings().getChannel_id().toString().equals("0")) {

				if (currentDevice.getDeviceStatus() == 0) {
					deviceIcon.setImageResource(R.drawable.picto_ivrcamera_alert);

				} else {
					deviceIcon.setImageResource(R.drawable.picto_ivrcamera);
				}
			} else {
				deviceIcon.setImageResource(currentDevice.getPictoResId());
			}
		} else {

			// Curtain switches, types containing BRIDGE, MULTISENSOR and SIREN get their own
			// picture or panel; every other type uses its own picture resource.
			if (currentDevice.getDeviceType().equals(Device.DEVICE_TYPE_ENUM.CURTAIN_SWITCH.getValue()))
			{
				setCurtainStatus();
			}
			else if (currentDevice.getDeviceType().contains("BRIDGE"))
			{
				setBridgePulseState();
			}
			else if (currentDevice.getDeviceType().equals("MULTISENSOR"))
			{
				setSA202Status();
			}
			else if (currentDevice.getDeviceType().equals("SIREN"))
			{
				deviceIcon.setImageResource(R.drawable.picto_hsc05);
			}
			else
			{
				deviceIcon.setImageResource(currentDevice.getPictoResId());
			}
		}

		// The icon starts GONE; levels -1, -2 and 255 switch it to INVISIBLE, and any other level
		// loads the matching image while the visibility set here is kept.
		batteryIcon.setVisibility(View.GONE);
		int batt_level = currentDevice.getBattery().getLevel();
		Log.e(TAG, currentDevice.getDeviceType() + " : " + currentDevice.getBattery().getLevel());
		switch (batt_level) {

			case -1:
				batteryIcon.setVisibility(View.INVISIBLE);
				break;
			case -2:
				batteryIcon.setVisibility(View.INVISIBLE);
				break;
			case 255:
				batteryIcon.setVisibility(View.INVISIBLE);
				break;
			default:
				batteryIcon.setImageResource(Battery.getBatteryIconResId(batt_level));
				break;
		}

		// The same three sentinel levels hide the signal icon, but its image is set for every
		// level, sentinels included.
		signalIcon.setVisibility(View.GONE);
		int badge_level = currentDevice.getSignal().getLevel();
		switch (badge_level) {

			case -1:
				signalIcon.setVisibility(View.INVISIBLE);
				break;
			case -2:
				signalIcon.setVisibility(View.INVISIBLE);
				break;
			case 255:
				signalIcon.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
		}
		signalIcon.setImageResource(Signal.getSignalIconResId(badge_level));
		// Set the description
		deviceDetails.setText(currentDevice.getDeviceStatusLongDesc());
		DeviceSettings deviceSettings = currentDevice.getDeviceSettings();
		if (deviceSettings != null) {
			// The name is filled before dataLoaded is set, so on the first load the name watcher
			// does not flag this text as a user change.
			deviceName.setText(currentDevice.getDeviceSettings().getName());
			// Baseline the name watcher compares against to detect a real edit.
			deviceNameString = new String(deviceName.getText().toString());

			// Sensitivity level
			Integer sense = deviceSettings.getSensitivity();

			// Only stored levels 1 to 5 reveal the sensitivity controls, e.g. 3 checks levels[2];
			// null or an out-of-range value keeps them hidden, which makes updates send a null
			// sensitivity.
			if (sense != null) {
				// only if in range 1-5
				switch (sense.intValue()) {
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
						sensitivityLabel.setVisibility(View.VISIBLE);
						sensitivityLevel.setVisibility(View.VISIBLE);
						levels[sense.intValue() - 1].setChecked(true);
				}
			}

			// Enable PIR detector
			Integer enablePir = deviceSettings.getEnableDetection();

			// A null or -1 detection value hides the PIR block; 1 checks the box and 0 clears it,
			// and other values leave it as it was.
			if (enablePir != null && enablePir != -1) {
				pirDetector.setVisibility(View.VISIBLE);
				if (enablePir == 1)
					pirDetectorCB.setChecked(true);
				if (enablePir == 0)
					pirDetectorCB.setChecked(false);
			} else {
				pirDetector.setVisibility(View.GONE);
			}
			// Continuous recording
			continuousRecording.setVisibility(View.GONE);
			// Continuous recording and pet immune stay hidden after every load.
			petImmune.setVisibility(View.GONE);

			// Only set when settings exist; without settings the name watcher and the sensitivity
			// listener never flag changes.
			dataLoaded = true;
		}

		// Listeners are attached after the loaded state is applied, so on the first load the
		// setChecked calls above do not send update requests.
		pirDetectorCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				performDeviceUpdateCBRequest(0, isChecked);
			}
		});

		continuousRecordingCB
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						performDeviceUpdateCBRequest(1, isChecked);
					}
				});

		petImmuneCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				performDeviceUpdateCBRequest(2, isChecked);
			}
		});

		// Any sensitivity change after loading flags dataChanged; the value is read by
		// getSelectedSensitivity when back is pressed.
		sensitivityLevel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (dataLoaded == true) {
					dataChanged = true;
				}
			}
		});

		// Manage the data visibility regarding the user level
		manageUserLevelDisplay();
	}

	/**
	 * Shows the curtain type, picture and slat section from currentDevice; it needs the curtain
	 * views assigned in onCreate's CURTAIN branch.
	 */
	private void setCurtainStatus()
	{
		curtain_image.setBackgroundResource(currentDevice.getDeviceSettings().getCurtain_type() == Device.CURTAIN_TYPE_ENUM.BLIND.getValue() ?
			R.drawable.picto_blind_on : R.drawable.picto_shade_on);
		curtain_name.setText(currentDevice.getDeviceSettings().getCurtain_type() == Device.CURTAIN_TYPE_ENUM.BLIND.getValue() ? "Blinds" : "Shade");
		// Resets the picker choice to the shown type, so the confirm button sends only after the
		// picker is moved again.
		curtain_type_text = curtain_name.getText().toString();
		deviceIcon.setImageResource(currentDevice.getDeviceSettings().getCurtain_type() == Device.CURTAIN_TYPE_ENUM.BLIND.getValue() ?
			R.drawable.picto_blind_on : R.drawable.picto_shade_on);
		slat_area.setVisibility(currentDevice.getDeviceSettings().getCurtain_type() == Device.CURTAIN_TYPE_ENUM.BLIND.getValue() ? View.VISIBLE : View.GONE);
		// isShown is true only when the slat area and its parents are visible, which here means
		// the curtain type is Blinds.
		if (slat_area.isShown())
		{
			// The tilt text passes through SlatTextWatcher, so a value above 600 is shown as
			// 600.0.
			input_slat.setText(currentDevice.getDeviceSettings().getCurtain_tilt().toString());
		}
	}

	/**
	 * Fills and wires the three bridge output pulse settings from the device state; confirm sends
	 * them through HttpUtils.putBridgePulse.
	 */
	private void setBridgePulseState()
	{
		if (currentDevice != null)
		{
			deviceIcon.setImageResource(R.drawable.picto_repeater);
			RelativeLayout bridge_setting = (RelativeLayout) findViewById(R.id.bridge_pulse);
			bridge_setting.setVisibility(View.VISIBLE);
			final RadioGroup group_1 = (RadioGroup) bridge_setting.findViewById(R.id.output_group_1);
			final RadioGroup group_2 = (RadioGroup) bridge_setting.findViewById(R.id.output_group_2);
			final RadioGroup group_3 = (RadioGroup) bridge_setting.findViewById(R.id.output_group_3);
			RadioButton group_1_pulse_yes = (RadioButton) group_1.findViewById(R.id.group_1_pulse_yes);
			RadioButton group_1_pulse_no = (RadioButton) group_1.findViewById(R.id.group_1_pulse_no);
			RadioButton group_2_pulse_yes = (RadioButton) group_2.findViewById(R.id.group_2_pulse_yes);
			RadioButton group_2_pulse_no = (RadioButton) group_2.findViewById(R.id.group_2_pulse_no);
			RadioButton group_3_pulse_yes = (RadioButton) group_3.findViewById(R.id.group_3_pulse_yes);
			RadioButton group_3_pulse_no = (RadioButton) group_3.findViewById(R.id.group_3_pulse_no);
			final EditText input_pulse_1 = (EditText) bridge_setting.findViewById(R.id.input_pulse_1);
			final EditText input_pulse_2 = (EditText) bridge_setting.findViewById(R.id.input_pulse_2);
			final EditText input_pulse_3 = (EditText) bridge_setting.findViewById(R.id.input_pulse_3);


			// Watchers are added before the loaded values are written, so those values are limited
			// too, e.g. a stored 7000 is shown as 6000.
			input_pulse_1.addTextChangedListener(new PulseTextWatcher(input_pulse_1));
			input_pulse_2.addTextChangedListener(new PulseTextWatcher(input_pulse_2));
			input_pulse_3.addTextChangedListener(new PulseTextWatcher(input_pulse_3));

			Integer p1 = currentDevice.getDeviceState().getBdg_p1();
			Integer p2 = currentDevice.getDeviceState().getBdg_p2();
			Integer p3 = currentDevice.getDeviceState().getBdg_p3();

			// A pulse of 0 selects the "no" option and locks its field; a non-zero pulse leaves
			// the group's layout default selection and the field editable.
			if (p1 == 0)
			{
				group_1_pulse_yes.setChecked(false);
				group_1_pulse_no.setChecked(true);
				input_pulse_1.setEnabled(false);
			}

			if (p2 == 0)
			{
				group_2_pulse_yes.setChecked(false);
				group_2_pulse_no.setChecked(true);
				input_pulse_2.setEnabled(false);
			}

			if (p3 == 0)
			{
				group_3_pulse_yes.setChecked(false);
				group_3_pulse_no.setChecked(true);
				input_pulse_3.setEnabled(false);
			}

			input_pulse_1.setText(String.valueOf(p1));
			input_pulse_2.setText(String.valueOf(p2));
			input_pulse_3.setText(String.valueOf(p3));

			// Yes re-enables the field; no writes 0 and locks it, so a disabled output always
			// sends "0".
			group_1_pulse_yes.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					input_pulse_1.setEnabled(true);
				}
			});

			group_1_pulse_no.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					input_pulse_1.setText("0");
					input_pulse_1.setEnabled(false);
				}
			});

			group_2_pulse_yes.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					input_pulse_2.setEnabled(true);
				}
			});

			group_2_pulse_no.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					input_pulse_2.setText("0");
					input_pulse_2.setEnabled(false);
				}
			});

			group_3_pulse_yes.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					input_pulse_3.setEnabled(true);
				}
			});

			group_3_pulse_no.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					input_pulse_3.setText("0");
					input_pulse_3.setEnabled(false);
				}
			});

			Button confirm_btn = (Button) bridge_setting.findViewById(R.id.confirm_btn);
			confirm_btn.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Index of the checked child in each group; 0 is treated as pulse enabled and
					// needs a value.
					Integer p1_status = getRadioGroupSelectIndex(group_1);
					Integer p2_status = getRadioGroupSelectIndex(group_2);
					Integer p3_status = getRadioGroupSelectIndex(group_3);

					// An enabled output with an empty or "0" pulse stops the send and shows an
					// error dialog; the same check is repeated for outputs 2 and 3.
					if (p1_status == 0 && ("".equals(input_pulse_1.getText().toString()) || "0".equals(input_pulse_1.getText().toString())))
					{
						new SVPDialog(DeviceDetailsActivity.this, true, null).
							showDialogTheme(DeviceDetailsActivity.this.getResources().getDrawable(R.drawable.picto_error), "Output 1 Pulse is invalid");
						return;
					}

					if (p2_status == 0 && ("".equals(input_pulse_2.getText().toString()) || "0".equals(input_pulse_2.getText().toString())))
					{
						new SVPDialog(DeviceDetailsActivity.this, true, null).
							showDialogTheme(DeviceDetailsActivity.this.getResources().getDrawable(R.drawable.picto_error), "Output 2 Pulse is invalid");
						return;
					}

					if (p3_status == 0 && ("".equals(input_pulse_3.getText().toString()) || "0".equals(input_pulse_3.getText().toString())))
					{
						new SVPDialog(DeviceDetailsActivity.this, true, null).
							showDialogTheme(DeviceDetailsActivity.this.getResources().getDrawable(R.drawable.picto_error), "Output 3 Pulse is invalid");
						return;
					}

					mDialog1.show();

					// The network call runs on a new thread; result dialogs are shown through
					// runOnUiThread.
					new Thread(new Runnable()
					{

						@Override
						public void run()
						{
							HttpUtils.putBridgePulse(DeviceDetailsActivity.this, String.valueOf(currentDevice.getDeviceId()),
								input_pulse_1.getText().toString(), input_pulse_2.getText().toString(), input_pulse_3.getText().toString(), new HttpUtils.HttpUtilCallback()
								{
									@Override
									public void onSuccess(JSONObject jsonObject)
									{
										mDialog1.dismiss();
										runOnUiThread(new Runnable()
										{

											@Override
											public void run()
											{
												new SVPDialog(DeviceDetailsActivity.this, true, null).showDialogTheme(DeviceDetailsActivity.this.getResources().getDrawable(R.drawable.picto_gateway_ok), "Success");
											}
										});
									}

									@Override
									public void onFail(final String message)
									{
										mDialog1.dismiss();
										runOnUiThread(new Runnable()
										{

											@Override
											public void run()
											{
												new SVPDialog(DeviceDetailsActivity.this, true, null).showDialogTheme(DeviceDetailsActivity.this.getResources().getDrawable(R.drawable.picto_error), message);
											}
										});
									}
								}
							);
						}
					}).start();

				}
			});

		}
	}

	/**
	 * Shows the multisensor's two input names and contact modes; submit sends them through
	 * HttpUtils.putSa202Status.
	 */
	private void setSA202Status()
	{
		deviceIcon.setImageResource(R.drawable.picto_sa202);
		RelativeLayout sa202_view = (RelativeLayout) findViewById(R.id.sa202_view);
		sa202_view.setVisibility(View.VISIBLE);

		final RadioGroup group_1 = (RadioGroup) sa202_view.findViewById(R.id.input_group_1);
		final RadioGroup group_2 = (RadioGroup) sa202_view.findViewById(R.id.input_group_2);
		RadioButton group_1_type_nc = (RadioButton) group_1.findViewById(R.id.group_1_type_nc);
		RadioButton group_1_type_no = (RadioButton) group_1.findViewById(R.id.group_1_type_no);
		RadioButton group_2_type_nc = (RadioButton) group_2.findViewById(R.id.group_2_type_nc);
		RadioButton group_2_type_no = (RadioButton) group_2.findViewById(R.id.group_2_type_no);

		final EditText input_name_1 = (EditText) sa202_view.findViewById(R.id.input_type_1);
		final EditText input_name_2 = (EditText) sa202_view.findViewById(R.id.input_type_2);
		Button submit = (Button) sa202_view.findViewById(R.id.submit);

		input_name_1.setText(currentDevice.getDeviceSettings().getInt1_name());
		input_name_2.setText(currentDevice.getDeviceSettings().getInt2_name());

		Integer input_group_1 = currentDevice.getDeviceSettings().getInt1_mode();
		Integer input_group_2 = currentDevice.getDeviceSettings().getInt2_mode();

		// Mode 2 checks the "no" button; any other mode checks "nc".
		group_1_type_nc.setChecked(input_group_1 != 2);
		group_1_type_no.setChecked(input_group_1 == 2);

		group_2_type_nc.setChecked(input_group_2 != 2);
		group_2_type_no.setChecked(input_group_2 == 2);

		submit.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mDialog1.show();
				new Thread(new Runnable()
				{

					@Override
					public void run()
					{
						// Each mode is sent as its group index plus 1, e.g. the second child
						// checked gives "2"; the names are sent as typed.
						HttpUtils.putSa202Status(DeviceDetailsActivity.this, String.valueOf(currentDevice.getDeviceId()),
							String.valueOf(getRadioGroupSelectIndex(group_1) + 1), input_name_1.getText().toString(),
							String.valueOf(getRadioGroupSelectIndex(group_2) + 1), input_name_2.getText().toString(), new HttpUtils.HttpUtilCallback()
							{
								@Override
								public void onSuccess(JSONObject jsonObject)
								{
									mDialog1.dismiss();
									runOnUiThread(new Runnable()
									{

										@Override
										public void run()
										{
											new SVPDialog(DeviceDetailsActivity.this, true, null).showDialogTheme(DeviceDetailsActivity.this.getResources().getDrawable(R.drawable.picto_gateway_ok), "Success");
										}
									});
								}

								@Override
								public void onFail(final String message)
								{
									mDialog1.dismiss();
									runOnUiThread(new Runnable()
									{

										@Override
										public void run()
										{
											new SVPDialog(DeviceDetailsActivity.this, true, null).showDialogTheme(DeviceDetailsActivity.this.getResources().getDrawable(R.drawable.picto_error), message);
										}
									});
								}
							}
						);
					}
				}).start();
			}
		});
	}

	/**
	 * Position of the checked RadioButton among the group's children, e.g. 1 when the second child
	 * is checked.
	 */
	private int getRadioGroupSelectIndex(RadioGroup group)
	{
		return group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
	}

	public void showRemoveConfirmationPopUp() {
		// The delete request is sent only from the positive button; "No" closes the dialog.
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.toast_device_detail)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						performDeleteRequest();
					}
				}).setNegativeButton("No", null).show();
	}

	/**
	 * @return the radio button selected
	 */
	private int getSelectedSensitivity() {
		final int selectedId = sensitivityLevel.getCheckedRadioButtonId();
		final View selectedSpeedButton = sensitivityLevel
				.findViewById(selectedId);

		// Converts the checked child's position to a level, e.g. the third button has index 2 and
		// gives 3, matching levels[2].
		return sensitivityLevel.indexOfChild(selectedSpeedButton) + 1;
	}

	/******************************* Inner Class ******************************/

	/**
	 * Listener for the device update process.
	 *
	 */
	private class DeviceUPDATERequestListener implements
			RequestListener<GenericResponse> {

		/**
		 * When true, a completed request also closes the screen through the parent back handler.
		 */
		private boolean goBack;

		public DeviceUPDATERequestListener(boolean goback) {
			this.goBack = goback;
		}

		/**
		 * A failed request always closes the screen after showing the error, whatever goBack
		 * holds.
		 */
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Hide loading bar
			mDialog1.dismiss();

			// Display error
			displayErrorToaster(spiceException);

			// Go back to the main menu
			DeviceDetailsActivity.super.onBackPressed();
		}

		/**
		 * Calls the parent back handler directly, so this class's onBackPressed does not send its
		 * pending updates a second time.
		 */
		@Override
		public void onRequestSuccess(GenericResponse response) {
			// Hide loading bar
			mDialog1.dismiss();

			Utils.debugger.logDebug(TAG,
					"DeviceUPDATERequestListener.onRequestSuccess");

			// A non-zero error id shows the gateway's message only if the toast_display flag is
			// set; error id 0 stores currentDevice under the key "device-<gatewayId>-<deviceId>",
			// the same form the delete path removes.
			if (response != null && response.getErrorId() != null) {
				// Display a message due to a failure
				if (response.getErrorId() != 0) {

					// Display a toast with the error_message
					if (getResources().getBoolean(R.bool.toast_display)) {
						Toast.makeText(DeviceDetailsActivity.this,
								response.getErrorDesc(), Toast.LENGTH_LONG)
								.show();
					}
				}
				// Device successfully updated
				else {
					Utils.debugger
							.logDebug(TAG,
									"DeviceUPDATERequestListener.onRequestSuccess currentDevice id="
											+ currentDevice.getDeviceId()
											+ " name="
											+ currentDevice
											.getDeviceSettings()
											.getName()
											+ " sensitivity="
											+ currentDevice
											.getDeviceSettings()
											.getSensitivity());

					// Keep the updated device in the cache
					HomeSysApplication.spiceManager.putInCache("device-"
							+ gatewayId + "-" + currentDevice.getDeviceId(),
							currentDevice);

					// Redraws the curtain section so the picture and slat area follow the type
					// just saved.
					if (currentDevice.getDeviceType().equals(Device.DEVICE_TYPE_ENUM.CURTAIN_SWITCH.getValue())) {
						setCurtainStatus();
					}

				}
			}

			// Go back to the main menu
			if (goBack)
				DeviceDetailsActivity.super.onBackPressed();
		}
	}

	/**
	 * Handles the IVR test: the response's valid field decides the toast, and failures only show
	 * the error without leaving.
	 */
	private class IVRUPDATERequestListener implements
			RequestListener<GenericResponse> {

		private boolean goBack;

		public IVRUPDATERequestListener(boolean goback) {
			this.goBack = goback;
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Hide loading bar
			mDialog1.dismiss();

			// Display error
			displayErrorToaster(spiceException);
		}

		@Override
		public void onRequestSuccess(GenericResponse response) {
			// Hide loading bar
			mDialog1.dismiss();

			Utils.debugger.logDebug(TAG,
					"DeviceUPDATERequestListener.onRequestSuccess");

			if (response != null) {
				Log.e(TAG, response.getValid());
				// "0" means the test failed; any other value is reported as success. getValid is
				// read without a null check.
				if (response.getValid().equals("0")) {
					Toast.makeText(DeviceDetailsActivity.this, "Test fail", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(DeviceDetailsActivity.this, "Test success", Toast.LENGTH_LONG).show();
				}

			}

			// Go back to the main menu
			if (goBack)
				DeviceDetailsActivity.super.onBackPressed();
		}
	}

	/**
	 * Listener for the delete {@link Device} process.
	 *
	 */
	private class DeviceDeleteRequestListener implements
			RequestListener<GenericResponse> {

		/**
		 * After any delete response, the screen is closed through this activity's own
		 * onBackPressed.
		 */
		public DeviceDeleteRequestListener() {
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Hide loading bar
			mDialog1.dismiss();

			// Display error
			displayErrorToaster(spiceException);
		}

		@Override
		public void onRequestSuccess(GenericResponse response) {

			Utils.debugger.logDebug(TAG,
					"DeviceDeleteRequestListener.onRequestSuccess");

			if (response != null && response.getErrorId() != null) {
				// Display a message due to a failure
				if (response.getErrorId() != 0) {

					// Display a toast with the error_message
					if (getResources().getBoolean(R.bool.toast_display)) {
						Toast.makeText(DeviceDetailsActivity.this,
								response.getErrorDesc(), Toast.LENGTH_LONG)
								.show();
					}
				}
				// Device successfully removed: remove it from the cache
				else {
					Utils.debugger
							.logDebug(TAG,
									"DeviceDeleteRequestListener.onRequestSuccess currentDevice id="
											+ currentDevice.getDeviceId()
											+ " name="
											+ currentDevice
											.getDeviceSettings()
											.getName()
											+ " sensitivity="
											+ currentDevice
											.getDeviceSettings()
											.getSensitivity());

					// Hide loading bar
					mDialog1.dismiss();

					// Remove the device from the cache
					try {
						// get() waits until the cache entry is removed before the screen is
						// closed.
						HomeSysApplication.spiceManager
								.removeDataFromCache(
										Device.class,
										"device-" + String.valueOf(gatewayId)
												+ "-"
												+ String.valueOf(currentDevice
												.getDeviceId())).get();
					} catch (InterruptedException e) {
						Utils.debugger.logWarning(TAG, e.getMessage());
					} catch (ExecutionException e) {
						Utils.debugger.logWarning(TAG, e.getMessage());
					}
				}
			}
			// Hide loading bar
			mDialog1.dismiss();
			// Cleared so the onBackPressed override does not send a name or sensitivity update for
			// the removed device.
			dataChanged = false;
			// Go back to the main menu
			DeviceDetailsActivity.this.onBackPressed();
		}
	}

	/**
	 * Keeps the slat tilt text a decimal from 0 to 600 with at most digits decimal places; each
	 * setText re-enters this watcher until the text stops changing.
	 */
	public class SlatTextWatcher implements TextWatcher
	{
		/**
		 * Maximum number of digits allowed after the decimal point.
		 */
		private int digits = 2;
		private EditText editText;

		public SlatTextWatcher(EditText editText)
		{
			this.editText = editText;
		}

		/**
		 * Returns this so the decimal limit can be set when the watcher is built.
		 */
		public SlatTextWatcher setDigits(int digits)
		{
			this.digits = digits;
			return this;
		}

		public void afterTextChanged(Editable text)
		{
			// Normalises after each edit: empty becomes "0.0", ".5" becomes "0.5" and "12" becomes
			// "12.0"; text that already has a dot and no leading dot is left alone.
			if ("".equals(text.toString()))
			{
				editText.setText("0.0");
			}
			else if (".".equals(text.toString().substring(0, 1)))
			{
				editText.setText("0" + text.toString());
			}
			else if (!text.toString().contains("."))
			{
				editText.setText(text.toString() + ".0");
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// A whole number above 600 is replaced with "600.0", e.g. "601"; text without a dot
			// must be digits here, or parseInt throws.
			if (!"".equals(s.toString()) && !s.toString().contains(".") && Integer.parseInt(s.toString()) > 600)
			{
				editText.setText("600.0");
				return;
			}

			if (s.toString().contains("."))
			{
				// Cuts extra decimals, e.g. "12.345" has 3 after the dot, more than 2, so it
				// becomes "12.34" with the caret at the end.
				if (s.length() - 1 - s.toString().indexOf(".") > digits)
				{
					s = s.toString().subSequence(0, s.toString().indexOf(".") + digits + 1);
					editText.setText(s);
					editText.setSelection(s.length());
				}

				if (Double.parseDouble(s.toString()) > 600)
				{
					editText.setText("600.0");
					return;
				}
			}

			// A lone "." becomes "0." with the caret after the dot.
			if (s.toString().trim().substring(0).equals("."))
			{
				s = "0" + s;
				editText.setText(s);
				editText.setSelection(2);
			}

			// A leading zero followed by a digit is cut to "0", e.g. "05" becomes "0"; "0.5" is
			// kept.
			if (s.toString().startsWith("0") && s.toString().trim().length() > 1 && !s.toString().substring(1, 2).equals("."))
			{
				editText.setText(s.subSequence(0, 1));
				editText.setSelection(1);
			}
		}
	}

	/**
	 * Limits a bridge pulse field to a whole number from 0 to 6000 and drops digits typed after a
	 * leading zero.
	 */
	public class PulseTextWatcher implements TextWatcher
	{
		private int digits = 2;
		private EditText editText;

		public PulseTextWatcher(EditText editText)
		{
			this.editText = editText;
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			if (!"".equals(s.toString()))
			{
				// "05" becomes "0" and stops there; text without a leading zero above 6000 is
				// capped, e.g. "7000" becomes "6000".
				if (s.toString().startsWith("0") && s.toString().length() > 1)
				{
					editText.setText(s.toString().substring(0, 1));
					if (Integer.parseInt(editText.getText().toString()) > 6000)
					{
						editText.setText("6000");
					}
				}
				else if (Integer.parseInt(s.toString()) > 6000)
				{
					editText.setText("6000");
				}
			}
		}
	}
}
