/*
 * Loads all devices of the stored gateway, caches each one and lists the cameras through
 * CameraListAdapter, with a message shown when none match. The two-argument
 * performDeviceUpdateRequest only records a row's device and holder under its device id. A back
 * press sends one update per recorded device, reading values from the holder's controls, and
 * counts them in pendingUpdates. DeviceUPDATERequestListener lowers that count, caches each device
 * whose update succeeded, and leaves the screen once the count reaches zero.
 */
package com.brinonix.homesys.view.contextualsettings;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.devices.Device;
import com.brinonix.homesys.datav2.devices.DeviceSettings;
import com.brinonix.homesys.datav2.devices.DeviceSettingsData;
import com.brinonix.homesys.datav2.devices.Devices;
import com.brinonix.homesys.datav2.response.GenericResponse;
import com.brinonix.homesys.rest.DeviceUPDATERequest;
import com.brinonix.homesys.rest.DevicesGETRequest;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.brinonix.homesys.view.HomeSysAbstractListActivity;
import com.brinonix.homesys.view.adapters.CameraListAdapter;
import com.brinonix.homesys.view.holders.CamerasSettingsHolder;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Lists the devices whose categories contain "video". Camera name and setting edits are collected
 * per device and sent when leaving the screen.
 */
public class VideosSettingsActivity extends
		HomeSysAbstractListActivity<DevicesGETRequest, Device, Devices> {

	private static final String TAG = VideosSettingsActivity.class.getSimpleName();
	private static final String VIDEOS_FILTER = "video";

	private EditText cameraName;
	private TextView noCameras;

	/**
	 * Devices with pending edits, keyed by device id. Recording the same id twice keeps one entry,
	 * so each device is sent once per back press. The listener reads the entry back to cache it.
	 */
	private Hashtable<Integer, Device> dataChanged = new Hashtable<Integer, Device>();
	/**
	 * Row holders keyed by the same device id. The one-argument performDeviceUpdateRequest reads
	 * the controls from here.
	 */
	private Hashtable<Integer, CamerasSettingsHolder> holders = new Hashtable<Integer, CamerasSettingsHolder>();
	/**
	 * Updates started and not yet answered: raised before each execute and lowered by the listener
	 * on either outcome. With three edited cameras it reaches 3, and only the third reply brings
	 * it to 0 and closes the dialog.
	 */
	private int pendingUpdates = 0;

	private class DeviceUPDATERequestListener implements
			RequestListener<GenericResponse> {

		private int deviceId;
		private boolean goBack;

		public DeviceUPDATERequestListener(boolean goBack, int deviceId) {

			this.goBack = goBack;
			this.deviceId = deviceId;
		}

		@Override
		public void onRequestFailure(SpiceException exception) {
			// A failure also leaves the screen once no update is pending, whatever goBack holds,
			// so a failed batch still ends the back press.
			pendingUpdates--;
			displayErrorToaster(exception);
			if (pendingUpdates <= 0) {
				mDialog1.dismiss();
				VideosSettingsActivity.super.onBackPressed();
			}
		}

		@Override
		public void onRequestSuccess(GenericResponse response) {
			pendingUpdates--;
			if (pendingUpdates <= 0)
				mDialog1.dismiss();
			Log.e(TAG, "Set Camera name success");

			if (response != null) {
				int errorCode = response.getErrorId();

				Log.e(TAG, "Set Camera  errorCode  :" + errorCode);

				if (errorCode != 0) {
					Toast.makeText(VideosSettingsActivity.this,
							response.getErrorDesc(), Toast.LENGTH_LONG).show();
					Log.e(TAG, "Set Camera  response.getErrorDesc()  :"
							+ response.getErrorDesc());
				} else {
					// The device stored by performDeviceUpdateRequest already carries its new
					// settings. Caching it under "device-<gateway>-<device id>" replaces the entry
					// filterItems wrote at load time.
					Device currentDevice = null;
					if (dataChanged.containsKey(deviceId)) {
						currentDevice = dataChanged.get(deviceId);
					}
					
					Log.e(TAG, "Set Camera  deviceId  :" + deviceId);
					if (currentDevice != null) {

						Log.e(TAG, "DeviceUPDATERequestListener.onRequestSuccess currentDevice id=" + deviceId +
								" name=" + currentDevice.getDeviceSettings().getName() +
		                        " sensitivity=" + currentDevice.getDeviceSettings().getSensitivity());
						HomeSysApplication.spiceManager
								.putInCache(
										"device-" + String.valueOf(gatewayId)
												+ "-" + deviceId,
										currentDevice);
					}
				}
			}
			// Leaving waits for the last reply, so every response of a batch is handled before the
			// screen closes.
			if (goBack && pendingUpdates <= 0)
				VideosSettingsActivity.super.onBackPressed();
		}
	}

	public VideosSettingsActivity() {
		super(DevicesGETRequest.class);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		BackgroundUtils.displayBackground(getApplicationContext(),
				VideosSettingsActivity.this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate, as window features cannot be added once content is set.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		ActionBarUtils.setActionBar(VideosSettingsActivity.this,
				R.layout.action_bar, R.string.actionbar_settings_cameras);
		
		noCameras = (TextView) findViewById(R.id.nocameras);
		
		gatewayId = HomeSysSettings.getGatewayId(this);
		BackgroundUtils.displayBackground(getApplicationContext(),
				VideosSettingsActivity.this);
	}

	@Override
	protected void onResume() {
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		super.onResume();
		// Each resume reloads the device list for gatewayId, passing true for fromCache.
		performRequestFromOutside(true);
	}

	@Override
	protected void performRequestFromOutside(boolean fromCache) {
		performRequest(fromCache, gatewayId);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.videos_settings;
	}

	@Override
	protected BaseAdapter initListAdapter(List<Device> items) {
		return new CameraListAdapter(VideosSettingsActivity.this, items);
	}

	@Override
	protected ListView initListView() {
		return (ListView) findViewById(R.id.videos_settings_list);
	}

	@Override
	protected List<Device> filterItems(List<Device> items) {
		List<Device> filteredItems = new ArrayList<Device>();
		for (Device deviceItem : items) {
			
			// every device is cached, only cameras are listed
			HomeSysApplication.spiceManager.putInCache(Device.class,
					"device-" + String.valueOf(gatewayId) + "-"
							+ String.valueOf(deviceItem.getDeviceId()), deviceItem);
			if (deviceItem.getDeviceCategories().contains(VIDEOS_FILTER)) {
				filteredItems.add(deviceItem);
			}
		}

		return filteredItems;
	}
	
	/**
	 * Returns the 1-based position of the checked sensitivity button; the second button, index 1,
	 * gives 2. With nothing checked no child is found, indexOfChild gives -1 and the result is 0.
	 */
	private int getSelectedSensitivity(CamerasSettingsHolder holder) {
		int radioButtonID = holder.pirLevelRG.getCheckedRadioButtonId();
		View radioButton = holder.pirLevelRG.findViewById(radioButtonID);
		int selectedPosition = holder.pirLevelRG.indexOfChild(radioButton);
		return (selectedPosition+1);
	}

	@Override
	public final void onBackPressed() {
		
		// Every recorded device is sent, and the screen closes from the listener after the last
		// reply. With nothing recorded it closes at once.
		if (dataChanged.size() > 0) {
			Iterator<Integer> itr = dataChanged.keySet().iterator();
			while (itr.hasNext()) {
				performDeviceUpdateRequest(dataChanged.get(itr.next()));
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPostRequestSuccess(Devices response) {

		// filterItems runs again here only to choose whether the empty message shows. It caches
		// every device a second time.
		List<Device> devices = filterItems(response.getDevices());
		if (devices == null || devices.isEmpty())
		  noCameras.setVisibility(View.VISIBLE);
		else
		  noCameras.setVisibility(View.GONE);
	}
	
	/**
	 * A holder must already be stored for this device id, or holders.get gives null and the first
	 * field read throws. Only sections whose controls are visible are set in the request; the
	 * others stay unset. Checkboxes become 1 or 0, and the pet option gives detection mode 2 when
	 * checked and 1 otherwise.
	 */
	public void performDeviceUpdateRequest(Device item) {

		setProgressBarIndeterminateVisibility(true);
		mDialog1.show();

		DeviceSettingsData data = new DeviceSettingsData();
		DeviceSettings settings = new DeviceSettings();
		// The name and each setting the row shows are read from its controls at the moment of
		// sending, as CameraListAdapter reads them back.
		CamerasSettingsHolder holder = holders.get(item.getDeviceId());
		DeviceSettings shown = item.getDeviceSettings();
		String cameraNewName = holder.cameraEditName.getText().toString();
		shown.setName(cameraNewName);
		settings.setName(cameraNewName);
		if (holder.pirLevelRG.getVisibility() == View.VISIBLE) {
			settings.setSensitivity(getSelectedSensitivity(holder));
			shown.setSensitivity(settings.getSensitivity());
		}
		if (holder.pirLayout.getVisibility() == View.VISIBLE) {
			settings.setEnableDetection(holder.pirCB.isChecked() ? 1 : 0);
			shown.setEnableDetection(settings.getEnableDetection());
		}
		if (holder.continuousLayout.getVisibility() == View.VISIBLE) {
			settings.setContinuousRecording(holder.continuousCB.isChecked() ? 1 : 0);
			shown.setContinuousRecording(settings.getContinuousRecording());
		}
		if (holder.petImmuneLayout.getVisibility() == View.VISIBLE) {
			settings.setDetectionMode(holder.petCB.isChecked() ? 2 : 1);
			shown.setDetectionMode(settings.getDetectionMode());
		}
		
		// The item is stored again with its new settings so the success listener caches the
		// updated device.
		dataChanged.put(item.getDeviceId(), item);

		data.setDeviceSettings(settings);
		// The request addresses the device by item.getId(), while the maps and cache key use
		// getDeviceId().
		DeviceUPDATERequest updateRequest = new DeviceUPDATERequest(gatewayId,
				item.getId(), data);
		// Every request passes goBack true to its listener, so the screen closes after the last
		// reply.
		pendingUpdates++;
		HomeSysApplication.spiceManager.execute(updateRequest,
				new DeviceUPDATERequestListener(true, item.getDeviceId()));
	}
	
	/**
	 * Records a row's edit without sending it. The latest holder and device for that id replace
	 * any earlier ones and are used by the next back press.
	 */
	public void performDeviceUpdateRequest(Device item, CamerasSettingsHolder holder) {

		holders.put(item.getDeviceId(), holder);
		dataChanged.put(item.getDeviceId(), item);
	}
}
