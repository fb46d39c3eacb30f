/*
 * Shows a gateway status header above the list of that gateway's devices, using the inherited
 * list-request code for the devices and a separate gateway request for the header. On resume it
 * restores a saved scroll position, requests the device list (cache allowed) and requests the
 * gateway from the network. Each successful device list then triggers another gateway request that
 * may use a one-day cache, and toggles the empty-list text. A mute tap on a siren row sends an
 * update that flips the mute flag and, on success, writes it into the listed device so the row
 * redraws.
 */
package com.brinonix.homesys.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.devices.Device;
import com.brinonix.homesys.datav2.devices.DeviceSettings;
import com.brinonix.homesys.datav2.devices.DeviceSettingsData;
import com.brinonix.homesys.datav2.devices.Devices;
import com.brinonix.homesys.datav2.gateway.Gateway;
import com.brinonix.homesys.datav2.response.GenericResponse;
import com.brinonix.homesys.rest.DeviceUPDATERequest;
import com.brinonix.homesys.rest.DevicesGETRequest;
import com.brinonix.homesys.rest.GatewayGETRequest;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.brinonix.homesys.utils.Utils;
import com.brinonix.homesys.view.adapters.SystemDevicesListAdapter;
import com.brinonix.homesys.view.contextualsettings.QRCodeGenActivity;
import com.brinonix.homesys.view.contextualsettings.SystemSettingsActivity;
import com.brinonix.homesys.view.dialog.SVPDialog;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

/**
 * Acts as the adapter's row callback, so list rows call back into updateMuteSiren and
 * changeDeviceName here.
 */
public class SystemActivity extends HomeSysAbstractListActivity<DevicesGETRequest, Device, Devices> implements SystemDevicesListAdapter.MuteSirenCallback {
	private static final String TAG = SystemActivity.class.getSimpleName();
    
    private ListView devicesListView;
    private ImageView drawableLeft;
    private ImageView drawableRight;
    private TextView shortStatus;
    private TextView longStatus;
    
    private TextView noSystemDevices;
    
    private String userLevel;
    
    private MenuItem item;
    private MenuItem qr_item;
    
    private RelativeLayout gatebutton;
    
    /**
     * Activity-private preferences; onResume reads the saved list position from the keys
     * firstPosition and top.
     */
    SharedPreferences sp;
    
    /**
     * The restored scroll position is applied only when both it and top are nonzero.
     */
    int firstPosition;
    int top;

    
    public SystemActivity() {
        super(DevicesGETRequest.class);
    }

	/** This method handles the changing background when orientation change.
	 *
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
	BackgroundUtils.displayBackground(this.getApplicationContext(), this);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// An action bar feature must be requested before any content view is set, so this comes
		// ahead of super.onCreate.
		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        ActionBarUtils.setActionBar(this, R.layout.action_bar_home,R.string.actionbar_system);
        BackgroundUtils.displayBackground(this.getApplicationContext(), this);
        sp = this.getPreferences(Context.MODE_PRIVATE);
        // Every request on this screen (device list, gateway, device update, add-device URL) uses
        // this gateway id.
        gatewayId = HomeSysSettings.getGatewayId(this);
        // Read once here; onCreateOptionsMenu uses it to decide whether the add items appear.
        userLevel = HomeSysSettings.getUserLevel(this);
        
        shortStatus = (TextView) this.findViewById(R.id.system_gateway_shortdesc);
        longStatus = (TextView) this.findViewById(R.id.system_gateway_longdesc);
        
        drawableLeft = (ImageView) this.findViewById(R.id.system_btn_gateway_drawable_g); 
        drawableRight = (ImageView) this.findViewById(R.id.system_btn_gateway_drawable_d);
        
        noSystemDevices = (TextView) this.findViewById(R.id.nosystemdevices);
        
        gatebutton = (RelativeLayout) this.findViewById(R.id.system_btn_gateway);
        // Tapping the gateway header opens the gateway detail screen with a slide-in transition.
        gatebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(SystemActivity.this, SystemGatewayDetailActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        
	}
    
	@Override
	protected void onPause() {
		super.onPause();
		// The progress dialog shown during a mute update is closed when the screen pauses.
		mDialog1.dismiss();
	}
    

	@Override
    protected void onResume() {
		// The resource flag locks the screen to portrait before the base resume runs.
		if (getResources().getBoolean(R.bool.portrait_only)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
    	  firstPosition = sp.getInt("firstPosition", 0);
    	  top = sp.getInt("top", 0);
    	  // With firstPosition 5 and top 0 nothing is restored, because both values must be
    	  // nonzero.
    	  if(firstPosition!=0&&top!=0)
    	  listView.setSelectionFromTop(firstPosition, top);
    	 // The device list may come from cache, while performRequestFromOutside always asks the
    	 // network for the gateway.
    	 performRequestFromOutside(true);
    }
    
    @Override
    protected void performRequestFromOutside(boolean fromCache) {
    	performRequest(fromCache, gatewayId);
    	performGatewayRequest(false);
    }
    
    private void openWebView(){
        Intent intent = new Intent(SystemActivity.this, WebViewActivity.class);
        // The gateway id fills the %s, so gateway "abc" gives baseUri + "/mobile/add_device/abc".
        String url=String.format(HomeSysApplication.baseUri + "/mobile/add_device/%s",gatewayId);
        intent.putExtra("webViewURL", url);
        intent.putExtra("acBarTitle",R.string.actionbar_webview_addDevice);
        startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
    
    
    protected void performGatewayRequest(boolean fromCache) {
        GatewayGETRequest request = new GatewayGETRequest(gatewayId);
        request.setPriority(50);
        if (fromCache) {
            // cached result is kept for one day
            HomeSysApplication.spiceManager.getFromCacheAndLoadFromNetworkIfExpired(request, request.createCacheKey(), DurationInMillis.ONE_DAY, new GatewayRequestListener());
        } else {
            // Both branches use the request's own cache key, so the cached and network paths share
            // one cache entry.
            HomeSysApplication.spiceManager.execute(request, request.createCacheKey(), -1L, new GatewayRequestListener());
        }
    }
    
    @Override
    protected ArrayAdapter<Device> initListAdapter(List<Device> itemsList) { 
        // Passing this activity as the callback routes mute and rename taps from rows back here.
        return new SystemDevicesListAdapter(SystemActivity.this, itemsList,this);
    }

	@Override
	protected ListView initListView() {
		devicesListView = (ListView) findViewById(R.id.devices_list);
		// A null divider removes the separator lines between rows.
		devicesListView.setDivider(null);
		return devicesListView;
	}
	
    /**
     * Optional extras are added only when present: pwd_valid when non-null, the p2p pair when the
     * account is non-null, and the four thermostat values when the eco temperature is non-null;
     * voice is always added.
     */
    private void moveToDeviceDetail(Device device) {
        Intent intent = new Intent(this, DeviceDetailsActivity.class);
        intent.putExtra("deviceId", device.getDeviceId());
        intent.putExtra("deviceType", device.getDeviceType());
        if(device.getDeviceSettings().getPwd_valid()!=null) intent.putExtra("pwd_valid", device.getDeviceSettings().getPwd_valid());
        if(device.getDeviceSettings().getP2p_account()!=null)
        {
        	intent.putExtra("p2p_account",device.getDeviceSettings().getP2p_account());
        	intent.putExtra("p2p_password",device.getDeviceSettings().getP2p_passwd());
        }
        if(device.getDeviceState().getEco_temperature()!=null)
        {
        	intent.putExtra("ECO_temp",device.getDeviceState().getEco_temperature());
        	intent.putExtra("COM_temp",device.getDeviceState().getComfort_temperature());
        	intent.putExtra("Open_window",device.getDeviceState().getOpen_window_setting());
        	intent.putExtra("key_lock",device.getDeviceState().getKey_lock());
        }
        intent.putExtra("voice",device.getDeviceState().getVoiceRecordMaxLength());
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
 
    @Override
    protected void onPostRequestSuccess(Devices response) {
		// The gateway listener picks the header picture by scanning listItems, so it runs again
		// after each new list.
		performGatewayRequest(true);
    	// An empty list shows the no-devices text; any other size hides it.
    	if(response.getDevices().size()==0)
    	{
    		noSystemDevices.setVisibility(View.VISIBLE);
    	}
    	else 
    	{
    		noSystemDevices.setVisibility(View.GONE);
    	}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.setting_action_bar, menu);
        item = menu.findItem(R.id.action_settings);
        qr_item= menu.findItem(R.id.action_qrcode);
    	// The settings item is shown unless the hide_setting_system flag is true.
    	if(!getResources().getBoolean(R.bool.hide_setting_system))
    	{
    		this.item.setVisible(true);
    	}else{
    		this.item.setVisible(false);
    	}
    	// The QR item is only hidden here; when the flag is false it keeps the visibility the menu
    	// resource gives it.
    	if(getResources().getBoolean(R.bool.hide_QRCode))
    	{
    		qr_item.setVisible(false);
        }
    	// Both add items appear for any level other than "1" and "2", so level "3" shows them and
    	// level "1" does not.
    	if(!userLevel.equals("1")&&!userLevel.equals("2"))
    	{
    		MenuItem item =  menu.findItem(R.id.action_add);
    		item.setVisible(true);	
    		menu.findItem(R.id.action_add_device).setVisible(true);
    	}
	    return super.onCreateOptionsMenu(menu);
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		Intent intent;
		// Each handled item returns true; any other id goes to the base class.
		switch (menuItem.getItemId()) {
		case R.id.action_settings:
			intent = new Intent(SystemActivity.this, SystemSettingsActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			return true;	
		case R.id.action_qrcode:
			intent = new Intent(SystemActivity.this, QRCodeGenActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			return true;	
		case R.id.action_add:
			openWebView();
			return true;	
		case R.id.action_add_device:
			startActivity(new Intent(SystemActivity.this, AddDeviceActivity.class));
			return true;
    	}
    	return super.onOptionsItemSelected(menuItem);
	}
    
	
    @Override
    public void updateMuteSiren(final Device device) {
		// The dialog stays up until the update listener dismisses it on success or failure.
		mDialog1.show();
	    DeviceSettingsData deviceSettingsData = new DeviceSettingsData();
	    final DeviceSettings deviceSettings = new DeviceSettings();
	    // A value of 0 is sent as 1 and any other value as 0, so 1 becomes 0 and 2 also becomes 0.
	    deviceSettings.setMute_siren((device.getDeviceSettings().getMute_siren()==0)?1:0);
	    deviceSettingsData.setDeviceSettings(deviceSettings);
	    // Only the mute flag is set in the settings object that is sent for this device.
	    DeviceUPDATERequest putRequest = new DeviceUPDATERequest(gatewayId, device.getDeviceId(), deviceSettingsData);
        HomeSysApplication.spiceManager.execute(putRequest, new DeviceUPDATERequestListener(false) {
            @Override
            public void onRequestSuccess(GenericResponse genericResponse) {
                // The shown siren takes the sent state, so its row shows it and the next tap
                // sends the opposite.
                device.getDeviceSettings().setMute_siren(deviceSettings.getMute_siren());
                // The device is updated before this call because it calls notifyDataSetChanged, so
                // the redraw sees the new value.
                super.onRequestSuccess(genericResponse);
            }
        });
    }
    
    /**
     * Closes the progress dialog, then shows a result dialog: the exception message on failure, a
     * success message plus a list refresh on success.
     */
    private class DeviceUPDATERequestListener implements RequestListener<GenericResponse> {
        private boolean goBack;
       
        public DeviceUPDATERequestListener(boolean goBack) {
            this.goBack = goBack;
        }
        @Override
        public void onRequestFailure(SpiceException exception) {
        	mDialog1.dismiss();
            // A failure gives both a toast and an error dialog that carries the exception message.
            displayErrorToaster(exception);
            SVPDialog successDialog = new SVPDialog(SystemActivity.this, true, null);
            successDialog.showDialogTheme(getResources().getDrawable(R.drawable.picto_error),exception.getMessage());
        }
        
        @Override
        public void onRequestSuccess(GenericResponse genericResponse) {
        	mDialog1.dismiss();
        	SVPDialog successDialog = new SVPDialog(SystemActivity.this, true, null);
            successDialog.showDialogTheme(getResources().getDrawable(R.drawable.picto_gateway_ok),"Success");
            // Redraws rows from the adapter's data, which the mute override has already changed.
            listAdapter.notifyDataSetChanged();
        }
    }
	@Override
	public void changeDeviceName(Device device) {
		// The rename callback opens the device detail screen instead of renaming in the row.
		moveToDeviceDetail(device);		
	}
	
    /**
     * Fills the header texts and icons from a gateway response; failures only show a toast.
     */
    private class GatewayRequestListener implements RequestListener<Gateway> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            displayErrorToaster(spiceException);
        }

        @Override
        public void onRequestSuccess(final Gateway result) {
        	Utils.debugger.logDebug(TAG, "Gateway get request succeded");
            // A null result leaves the header as it was.
            if (result == null) {
                return;
            }
            shortStatus.setText(result.getGatewayStatusDesc());
            longStatus.setText(result.getGatewayStatusLongDesc());
            int gatewaystatus=result.getGatewayStatus();
            // The left icon shows the siren picture if any listed device is a siren; the loop
            // stops at the first one.
            for(Device device:listItems)
            {
            	if(device.getDeviceType().equals(Device.DEVICE_TYPE_ENUM.SIREN.toString()))
            	{
            		drawableLeft.setImageResource(R.drawable.picto_hsc05);
            		break;
            	}
            }
            // The gateway picture is used only when no image has been set on the left icon yet.
            if(drawableLeft.getDrawable()== null)
            	drawableLeft.setImageResource(R.drawable.picto_centrale);
            
            // Status 1 shows OK, 0 a minor issue and -2 a major issue; any other value leaves the
            // right icon unchanged.
            if(gatewaystatus==1)
            	drawableRight.setImageResource(R.drawable.picto_gateway_ok); 
            else if(gatewaystatus==0)
            	drawableRight.setImageResource(R.drawable.picto_gateway_minor_issue);
            else if(gatewaystatus==-2)
                drawableRight.setImageResource(R.drawable.picto_gateway_major_issue);
        }
    }
    
	@Override
	protected int getContentViewId() {
		return R.layout.system;
	}

}
