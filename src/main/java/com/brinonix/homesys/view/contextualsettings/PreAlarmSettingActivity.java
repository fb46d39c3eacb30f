/*
 * Lists the gateway's PIR_DETECTOR819 and SLIGHT devices and lets the user switch each one's
 * pre_push flag with a checkbox. Each onResume fetches the device list from the network.
 * DevicesRequestListener filters and sorts the result into settingItems, the same list ItemAdapter
 * reads. A checkbox click sends a DeviceUPDATERequest with the flipped flag, and a successful
 * update fetches the list again, so rows always show the server's state. The receiver registered
 * in onResume must be unregistered in the matching onPause.
 */
package com.brinonix.homesys.view.contextualsettings;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.HomeSysBaseActivity;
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
import com.brinonix.homesys.utils.Utils;
import com.brinonix.homesys.view.HomeSysAbstractActivity;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PreAlarmSettingActivity extends HomeSysAbstractActivity {
	
	/**
	 * The adapter holds this same list object, so it is cleared and refilled in place rather than
	 * replaced, and notifyDataSetChanged then shows the new contents.
	 */
	private List<Device> settingItems = new ArrayList<>();
	
	private ListView alarmListView;
	private ItemAdapter settingItemAdapter;
	
	@Override
	protected int getContentViewId() {
    	return R.layout.activity_pre_alarm;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this and the action
		// bar setup run ahead of super.onCreate.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.actionbar_settings_pre_alarm);
		super.onCreate(savedInstanceState);
		// Read once here and used by both the list fetch and every update request.
		gatewayId = HomeSysSettings.getGatewayId(this);
		BackgroundUtils.displayBackground(getApplicationContext(),this);
		alarmListView = (ListView) findViewById(R.id.pre_alarm_list);
		settingItemAdapter = new ItemAdapter(this,settingItems);
		alarmListView.setAdapter(settingItemAdapter);
	}
	
	@Override
	protected void onResume() {
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
		IntentFilter intentFilter = new IntentFilter("com.brinonix.homesys.NEW_XMPP");
		// Registered once per resume and unregistered in onPause; unregistering a receiver that is
		// not registered throws IllegalArgumentException, so the two calls must stay paired.
		registerReceiver(XMPPReceiver, intentFilter);
		performRequestFromOutside(true);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		HomeSysBaseActivity activity = (HomeSysBaseActivity) ((HomeSysApplication) getApplicationContext()).getCurrentActivity();
		Utils.debugger.logInfo("NewXMPPBroadcastReceiver",activity +" unregisterReceiver "+ XMPPReceiver);
		unregisterReceiver(XMPPReceiver);
	}

	@Override
	protected void performRequestFromOutside(boolean isFirstRequest) {
		// isFirstRequest is ignored, so every call bypasses the cache.
		performRequest(false);
	}

	@Override
	protected void performRequest(boolean useCache, Object... input) {
			
		DevicesGETRequest getRequest = new DevicesGETRequest(gatewayId);
		
		mDialog1.show();
		
		// With useCache a list up to one day old is accepted; this class only passes false, which
		// uses ALWAYS_EXPIRED and forces a network load.
		if (useCache) {
			HomeSysApplication.spiceManager.getFromCacheAndLoadFromNetworkIfExpired(getRequest, getRequest.createCacheKey(), DurationInMillis.ONE_DAY, new DevicesRequestListener());
		} else {
			HomeSysApplication.spiceManager.execute(getRequest, getRequest.createCacheKey(), DurationInMillis.ALWAYS_EXPIRED, new DevicesRequestListener());
		}
	
	}

	private class DevicesRequestListener implements RequestListener<Devices> {

		@Override
		public void onRequestFailure(SpiceException e) {
			mDialog1.dismiss();
			displayErrorToaster(e);
		}

		@Override
		public void onRequestSuccess(Devices result) {
			mDialog1.dismiss();
			// A null result leaves the previous list and rows unchanged.
			if (result==null) return;
			// Clearing first makes a refetch replace the rows instead of appending duplicates.
			settingItems.clear();
			
			for(Device device:result.getDevices()){
				// equals is called on the enum value, so a device with a null type is skipped, and
				// every kept device has a non-null type for the sort below.
				if(Device.DEVICE_TYPE_ENUM.PIR_DETECTOR819.getValue().equals(device.getDeviceType())||
						Device.DEVICE_TYPE_ENUM.SLIGHT.getValue().equals(device.getDeviceType())){
					settingItems.add(device);
				}
			}
			Collections.sort(settingItems,new Comparator<Device>(){

				/* 
				 * Compare by DeviceType string Length
				 */
				@Override
				public int compare(Device arg0, Device arg1) {
					// Orders by type string length only, e.g. a 5-character type sorts before a
					// 12-character one; Collections.sort is stable, so devices of equal length
					// keep the server's order.
					return arg0.getDeviceType().length()- arg1.getDeviceType().length();
				}});
			settingItemAdapter.notifyDataSetChanged();

		}

	}
	
	private class ItemAdapter extends BaseAdapter {
		private List<Device> items;
		private LayoutInflater mInflater;
		private Context context;
		
		public ItemAdapter(Context context, List<Device> items) {
			this.items = items;
			this.context = context;
			mInflater = LayoutInflater.from(context); 
		}
		
		@Override
		public int getCount() {
			return items.size();
		}
		
		@Override
		public Device getItem(int position) {
			return items.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			if (convertView == null) {
				holder = new ViewHolder();
				// Inflated with a null parent, so the layout params on the row layout's root are
				// not applied.
				convertView = mInflater.inflate(R.layout.pre_alarm_setting_item, null);
				
				holder.device_image = (ImageView) convertView.findViewById(R.id.device_image);
				holder.device_name = (TextView) convertView.findViewById(R.id.device_name);
				holder.pre_alarm_checkBox = (AppCompatCheckBox) convertView.findViewById(R.id.pre_alarm_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Device item = items.get(position);
			
			holder.device_name.setText(item.getDeviceSettings().getName());
			// Any nonzero pre_push shows as checked, not only 1.
			holder.pre_alarm_checkBox.setChecked(item.getDeviceSettings().getPre_push()!=0);
			holder.pre_alarm_checkBox.setBackgroundResource(holder.pre_alarm_checkBox.isChecked()? R.drawable.btn_check_on:R.drawable.btn_check_off);
			// The PIR type gets its own picture; every other kept device, which can only be
			// SLIGHT, gets the other one.
			holder.device_image.setBackgroundResource(Device.DEVICE_TYPE_ENUM.PIR_DETECTOR819.getValue().equals(item.getDeviceType())? R.drawable.picto_pir_sensor819:R.drawable.picto_eth405);
			
			// Tag per position
			holder.pre_alarm_checkBox.setTag(position);
			// Set Listener
	        holder.pre_alarm_checkBox.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View checkbox) {
	            	DeviceSettingsData devSettingData = new DeviceSettingsData();
	            	DeviceSettings deviceSettings = new DeviceSettings();
	                AppCompatCheckBox cb = (AppCompatCheckBox) checkbox;
	                Device device = items.get((Integer)cb.getTag());
	                // 1 becomes 0 and every other value becomes 1, so a device stored with 2 shows
	                // as checked but a click sends 1. Only pre_push is set on a fresh
	                // DeviceSettings; the checkbox's drawn state is corrected when the list is
	                // reloaded.
	                deviceSettings.setPre_push(device.getDeviceSettings().getPre_push()==1? 0:1);
	                devSettingData.setDeviceSettings(deviceSettings);
	        		DeviceUPDATERequest request = new DeviceUPDATERequest(gatewayId, device.getDeviceId(), devSettingData);
	        		HomeSysApplication.spiceManager.execute(request, new DeviceUPDATERequestListener());
	            }
	        });
			return convertView;
		}
	}
	
	static class ViewHolder {
		private ImageView device_image;
		private TextView device_name;
		private AppCompatCheckBox pre_alarm_checkBox;
	}
	
	/**
	 * Handles the reply to a checkbox update. If errorId is nonzero, the error text appears only
	 * when the toast_display resource is true, and the list is not reloaded. If errorId is 0, the
	 * list is fetched again. A null result does nothing.
	 */
	private class DeviceUPDATERequestListener implements RequestListener<GenericResponse> {
		
		@Override
		public void onRequestFailure(SpiceException e) {
			mDialog1.dismiss();
			displayErrorToaster(e);
		}
		
		@Override
		public void onRequestSuccess(GenericResponse result) {
			mDialog1.dismiss();
			if (result!=null){
				if (result.getErrorId() != 0){
					if (getResources().getBoolean(R.bool.toast_display))
						Toast.makeText(PreAlarmSettingActivity.this, result.getErrorDesc(), Toast.LENGTH_LONG).show();
				}else{
					performRequestFromOutside(false);
				}
			}
		}
	}
	
}
