/*
 * Shows an on-screen remote control for one remote and turns button taps into gateway requests.
 * onCreate reads the remote id and type from the launching intent, which choose the layout and
 * which buttons are wired, and each onResume fetches the remote through the inherited request
 * flow. When that fetch succeeds, onRequestSuccess stores the Remote and reruns initView, so only
 * buttons whose tag matches one of its commands get a click listener and the selected state. Taps
 * become CommandGETRequest or KeyGETRequest calls whose listeners close the progress dialog and
 * report errors. If the has_tempHum resource is set, a read-only list of temperature and humidity
 * devices is also filled in.
 */
package com.brinonix.homesys.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.devices.Device;
import com.brinonix.homesys.datav2.devices.Devices;
import com.brinonix.homesys.datav2.devices.Remote;
import com.brinonix.homesys.datav2.devices.RemoteCommand;
import com.brinonix.homesys.datav2.gateway.Gateway;
import com.brinonix.homesys.datav2.response.GenericResponse;
import com.brinonix.homesys.rest.CommandGETRequest;
import com.brinonix.homesys.rest.DevicesGETRequest;
import com.brinonix.homesys.rest.KeyGETRequest;
import com.brinonix.homesys.rest.RemoteGETRequest;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.brinonix.homesys.utils.Utils;
import com.brinonix.homesys.view.adapters.RemoteItem;
import com.brinonix.homesys.view.adapters.RemoteTempAdapter;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The base class is given RemoteGETRequest.class, and onRequestSuccess receives its Remote result.
 * The activity itself is the click listener for every wired button, and onClick dispatches on view
 * id.
 */
public class RemoteActivity extends HomeSysAbstractRequestActivity<RemoteGETRequest, Remote> implements View.OnClickListener{
	
	/**
	 * Remote ID
	 */
	private int remoteId;
	 /**
	  * Remote Device type
	  */
	 private String remoteType;
	 /**
	  * Subdevice ID
	  */
	 private String subdevice_id;

	 private ImageButton btn_power;
	 private ImageButton btn_power_off;

	 private ImageButton btn_recall;
	 private ImageButton btn_input;

	 private ImageButton btn_up;
	 private ImageButton btn_down;


	 private ImageButton btn_left;
	 private ImageButton btn_right;

	 private ImageButton btn_ok;

	 private ImageButton btn_up_down;
	 private ImageButton btn_left_right;


	 private ImageButton btn_reduce;
	 private ImageButton btn_increase;


	 private ImageButton btn_mute;
	 private ImageButton btn_heat;

	 private ImageButton btn_cold;
	 private ImageButton btn_dry;
	 private ImageButton btn_fan;
	 private ImageButton btn_sleep;
	 private ImageButton btn_number;

	 private ImageButton btn_number_1;
	 private ImageButton btn_number_2;
	 private ImageButton btn_number_3;
	 private ImageButton btn_number_4;
	 private ImageButton btn_number_5;
	 private ImageButton btn_number_6;
	 private ImageButton btn_number_7;
	 private ImageButton btn_number_8;
	 private ImageButton btn_number_9;
	 private ImageButton btn_number_0;

	 private ImageButton btn_number_plus;

	 private ImageButton btn_number_return;
	 
	 /**
	  * Ids of devices whose type is TEMP_HUM, added in the order the devices response lists them.
	  */
	 private ArrayList<Integer> tempId = new ArrayList<Integer>();
	 private ListView lsview;
	 /**
	  * Built once the devices response arrives, over tempList, so the list view shows whatever
	  * getTempIDInfo has added by then.
	  */
	 RemoteTempAdapter remoteTempAdapter;
	 
	 /**
	  * One RemoteItem per TEMP_HUM device whose cached Device could be read; devices that throw
	  * while being read are left out.
	  */
	 ArrayList<RemoteItem> tempList = new ArrayList<RemoteItem>();
	 
	 
	 /**
     * The current Remote.
     */
    private Remote currentRemote;
    	 
	/**
	 * Passes the request class to the base class, which uses it for the remote fetch started in
	 * performRequestFromOutside.
	 */
	public RemoteActivity() {
		super(RemoteGETRequest.class);
	}

	/**
	 * Redraws the background after rotation or other configuration changes, because
	 * BackgroundUtils is otherwise called only in onCreate.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    BackgroundUtils.displayBackground(getApplicationContext(), this);
	}
	

	/**
	 * Runs twice in the normal flow: from onCreate, while currentRemote is still null, so both
	 * validity checks return false and no button is wired; and again from onRequestSuccess, when
	 * the commands are known. Each branch looks up only the ids of its own layout, so remoteType
	 * must match the layout chosen by getContentViewId, or findViewById returns null.
	 */
	private void initView(){
		// Air remote buttons carry command strings in their tags and are checked with
		// isCommandValid, which also overwrites subdevice_id as a side effect; the other branches
		// parse the tag as an integer and check it with isKeyValid.
		if(remoteType.equals(Remote.REMOTE_TYPE_ENUM.AIR_REMOTE.getValue())){
			btn_power = (ImageButton) findViewById(R.id.key_power);
	        // A button with no matching command keeps no listener and stays unselected, but its
	        // context menu is registered in either case.
	        if (this.isCommandValid((String)btn_power.getTag())) {
	        	btn_power.setOnClickListener(this);
	        	btn_power.setSelected(true);
	        }
	        this.registerForContextMenu(btn_power);
	        
	        btn_power_off = (ImageButton) findViewById(R.id.key_power_off);
	        if (this.isCommandValid((String)btn_power_off.getTag())) {
	        	btn_power_off.setOnClickListener(this);
	        	btn_power_off.setSelected(true);
	        }
	        this.registerForContextMenu(btn_power_off);
	        
	        btn_up_down = (ImageButton) findViewById(R.id.key_up_down);
	        if (this.isCommandValid((String)btn_up_down.getTag())) {
	        	btn_up_down.setOnClickListener(this);
	        	btn_up_down.setSelected(true);
	        }
	        this.registerForContextMenu(btn_up_down);
	        
	        btn_left_right = (ImageButton) findViewById(R.id.key_left_right);
	        if (this.isCommandValid((String)btn_left_right.getTag())) {
	        	btn_left_right.setOnClickListener(this);
	        	btn_left_right.setSelected(true);
	        }
	        this.registerForContextMenu(btn_left_right);
	        
	        btn_dry = (ImageButton) findViewById(R.id.key_dry);
	        if (this.isCommandValid((String)btn_dry.getTag())) {
	        	btn_dry.setOnClickListener(this);
	        	btn_dry.setSelected(true);
	        }
	        this.registerForContextMenu(btn_dry);
	        
	        btn_fan = (ImageButton) findViewById(R.id.key_fan);
	        if (this.isCommandValid((String)btn_fan.getTag())) {
	        	btn_fan.setOnClickListener(this);
	        	btn_fan.setSelected(true);
	        }
	        this.registerForContextMenu(btn_fan);
	        
	        btn_sleep = (ImageButton) findViewById(R.id.key_sleep);
	        if (this.isCommandValid((String)btn_sleep.getTag())) {
	        	btn_sleep.setOnClickListener(this);
	        	btn_sleep.setSelected(true);
	        }
	        this.registerForContextMenu(btn_sleep);
	        
	        btn_heat = (ImageButton) findViewById(R.id.key_heat);
	        if (this.isCommandValid((String)btn_heat.getTag())) {
	        	btn_heat.setOnClickListener(this);
	        	btn_heat.setSelected(true);
	        }
	        this.registerForContextMenu(btn_heat);
	        
	        btn_ok = (ImageButton) findViewById(R.id.key_ok);
	        if (this.isCommandValid((String)btn_ok.getTag())) {
	        	btn_ok.setOnClickListener(this);
	        	btn_ok.setSelected(true);
	        }
	        this.registerForContextMenu(btn_ok);
	        
	        btn_reduce = (ImageButton) findViewById(R.id.key_reduce);
	        if (this.isCommandValid((String)btn_reduce.getTag())) {
	        	btn_reduce.setOnClickListener(this);
	        	btn_reduce.setSelected(true);
	        }
	        this.registerForContextMenu(btn_reduce);
	        
	        btn_cold = (ImageButton) findViewById(R.id.key_cold);
	        if (this.isCommandValid((String)btn_cold.getTag())) {
	        	btn_cold.setOnClickListener(this);
	        	btn_cold.setSelected(true);
	        }
	        this.registerForContextMenu(btn_cold);
	        
	        btn_increase = (ImageButton) findViewById(R.id.key_increase);
	        if (this.isCommandValid((String)btn_increase.getTag())) {
	        	btn_increase.setOnClickListener(this);
	        	btn_increase.setSelected(true);
	        }
	        this.registerForContextMenu(btn_increase);
		}else if(remoteType.equals("NUMBER_REMOTE")){
			btn_number_1 = (ImageButton) findViewById(R.id.number_1);
	        // Integer.parseInt throws NumberFormatException if a tag in this layout is not a plain
	        // integer, and onCreate would then fail.
	        if (this.isKeyValid(Integer.parseInt((String)btn_number_1.getTag()))) {
	        	btn_number_1.setOnClickListener(this);
	        	btn_number_1.setSelected(true);
	        }
	        this.registerForContextMenu(btn_number_1);
	        
	        btn_number_2 = (ImageButton) findViewById(R.id.number_2);
	        if (this.isKeyValid(Integer.parseInt((String)btn_number_2.getTag()))) {
	        	btn_number_2.setOnClickListener(this);
	        	btn_number_2.setSelected(true);
	        }
	        this.registerForContextMenu(btn_number_2);
	        
	        btn_number_3 = (ImageButton) findViewById(R.id.number_3);
	        if (this.isKeyValid(Integer.parseInt((String)btn_number_3.getTag()))) {
	        	btn_number_3.setOnClickListener(this);
	        	btn_number_3.setSelected(true);
	        }
	        this.registerForContextMenu(btn_number_3);
	        
	        btn_number_4 = (ImageButton) findViewById(R.id.number_4);
	        if (this.isKeyValid(Integer.parseInt((String)btn_number_4.getTag()))) {
	        	btn_number_4.setOnClickListener(this);
	        	btn_number_4.setSelected(true);
	        }
	        this.registerForContextMenu(btn_number_4);
	        
	        btn_number_5 = (ImageButton) findViewById(R.id.number_5);
	        if (this.isKeyValid(Integer.parseInt((String)btn_number_5.getTag()))) {
	        	btn_number_5.setOnClickListener(this);
	        	btn_number_5.setSelected(true);
	        }
	        this.registerForContextMenu(btn_number_5);
	        
	        btn_number_6 = (ImageButton) findViewById(R.id.number_6);
	        if (this.isKeyValid(Integer.parseInt((String)btn_number_6.getTag()))) {
	        	btn_number_6.setOnClickListener(this);
	        	btn_number_6.setSelected(true);
	        }
	        this.registerForContextMenu(btn_number_6);
	        
	        btn_number_7 = (ImageButton) findViewById(R.id.number_7);
	        if (this.isKeyValid(Integer.parseInt((String)btn_number_7.getTag()))) {
	        	btn_number_7.setOnClickListener(this);
	        	btn_number_7.setSelected(true);
	        }
	        this.registerForContextMenu(btn_number_7);
	        
	        btn_number_8 = (ImageButton) findViewById(R.id.number_8);
	        if (this.isKeyValid(Integer.parseInt((String)btn_number_8.getTag()))) {
	        	btn_number_8.setOnClickListener(this);
	        	btn_number_8.setSelected(true);
	        }
	        this.registerForContextMenu(btn_number_8);
	        
	        btn_number_9 = (ImageButton) findViewById(R.id.number_9);
	        if (this.isKeyValid(Integer.parseInt((String)btn_number_9.getTag()))) {
	        	btn_number_9.setOnClickListener(this);
	        	btn_number_9.setSelected(true);
	        }
	        this.registerForContextMenu(btn_number_9);
	        
	        // The return key is wired without any check, so the keypad can always be closed, even
	        // before the remote has loaded.
	        btn_number_return = (ImageButton) findViewById(R.id.number_return);
			btn_number_return.setOnClickListener(this);
			btn_number_return.setSelected(true);
			
	        btn_number_0 = (ImageButton) findViewById(R.id.number_0);
	        if (this.isKeyValid(Integer.parseInt((String)btn_number_0.getTag()))) {
	        	btn_number_0.setOnClickListener(this);
	        	btn_number_0.setSelected(true);
	        }
	        this.registerForContextMenu(btn_number_0);
	        
	        btn_number_plus = (ImageButton) findViewById(R.id.number_plus);
	        if (this.isKeyValid(Integer.parseInt((String)btn_number_plus.getTag()))) {
	        	btn_number_plus.setOnClickListener(this);
	        	btn_number_plus.setSelected(true);
	        }
	        this.registerForContextMenu(btn_number_plus);
		}else{
			btn_power = (ImageButton) findViewById(R.id.key_power);
	        if (this.isKeyValid(Integer.parseInt((String)btn_power.getTag()))) {
	        	btn_power.setOnClickListener(this);
	        	btn_power.setSelected(true);
	        }
	        this.registerForContextMenu(btn_power);
	        
	        btn_recall = (ImageButton) findViewById(R.id.key_recall);
	        if (this.isKeyValid(Integer.parseInt((String)btn_recall.getTag()))) {
	        	btn_recall.setOnClickListener(this);
	        	btn_recall.setSelected(true);
	        }
	        this.registerForContextMenu(btn_recall);
	        
	        btn_input = (ImageButton) findViewById(R.id.key_input);
	        if (this.isKeyValid(Integer.parseInt((String)btn_input.getTag()))) {
	        	btn_input.setOnClickListener(this);
	        	btn_input.setSelected(true);
	        }
	        this.registerForContextMenu(btn_input);
	        
	        btn_up = (ImageButton) findViewById(R.id.key_up);
	        if (this.isKeyValid(Integer.parseInt((String)btn_up.getTag()))) {
	        	btn_up.setOnClickListener(this);
	        	btn_up.setSelected(true);
	        }
	        this.registerForContextMenu(btn_up);
	        
	        btn_down = (ImageButton) findViewById(R.id.key_down);
	        if (this.isKeyValid(Integer.parseInt((String)btn_down.getTag()))) {
	        	btn_down.setOnClickListener(this);
	        	btn_down.setSelected(true);
	        }
	        this.registerForContextMenu(btn_down);
	        
	        btn_left = (ImageButton) findViewById(R.id.key_left);
	        if (this.isKeyValid(Integer.parseInt((String)btn_left.getTag()))) {
	        	btn_left.setOnClickListener(this);
	        	btn_left.setSelected(true);
	        }
	        this.registerForContextMenu(btn_left);
	        
	        btn_right = (ImageButton) findViewById(R.id.key_right);
	        if (this.isKeyValid(Integer.parseInt((String)btn_right.getTag()))) {
	        	btn_right.setOnClickListener(this);
	        	btn_right.setSelected(true);
	        }
	        this.registerForContextMenu(btn_right);
	        
	        btn_ok = (ImageButton) findViewById(R.id.key_ok);
	        if (this.isKeyValid(Integer.parseInt((String)btn_ok.getTag()))) {
	        	btn_ok.setOnClickListener(this);
	        	btn_ok.setSelected(true);
	        }
	        this.registerForContextMenu(btn_ok);
	        
	        // Always active, because it only opens the number keypad and does not send a command.
	        btn_number = (ImageButton) findViewById(R.id.key_number);
	        btn_number.setOnClickListener(this);
	        btn_number.setSelected(true);
	        
	        btn_reduce = (ImageButton) findViewById(R.id.key_reduce);
	        if (this.isKeyValid(Integer.parseInt((String)btn_reduce.getTag()))) {
	        	btn_reduce.setOnClickListener(this);
	        	btn_reduce.setSelected(true);
	        }
	        this.registerForContextMenu(btn_reduce);
	        
	        btn_mute = (ImageButton) findViewById(R.id.key_mute);
	        if (this.isKeyValid(Integer.parseInt((String)btn_mute.getTag()))) {
	        	btn_mute.setOnClickListener(this);
	        	btn_mute.setSelected(true);
	        }
	        this.registerForContextMenu(btn_mute);
	        
	        btn_increase = (ImageButton) findViewById(R.id.key_increase);
	        if (this.isKeyValid(Integer.parseInt((String)btn_increase.getTag()))) {
	        	btn_increase.setOnClickListener(this);
	        	btn_increase.setSelected(true);
	        }
	        this.registerForContextMenu(btn_increase);
		}
		
	}
	/**
	 * Reads the gateway from the RoboSpice cache, requests the device list for it, and builds the
	 * temperature list when the response arrives. Any exception in the cache read or in building
	 * the request is logged and the list is not shown. Failures of the request itself are only
	 * logged.
	 */
	public void getTempDevices() {
		try {
			// The cache key is "gateway-" plus the id, for example "gateway-3". get() waits for
			// the cached value, and if nothing is cached, the resulting failure is caught below.
			Gateway gateway = HomeSysApplication.spiceManager.getDataFromCache(Gateway.class, "gateway-"+String.valueOf(gatewayId)).get();
			DevicesGETRequest devicesRequest = new DevicesGETRequest(gateway.getGatewayId());
			HomeSysApplication.spiceManager.execute(devicesRequest, new RequestListener<Devices>() {
				
				@Override
				public void onRequestFailure(SpiceException e) {
					Log.e(TAG, "onRequestFailure .....");
				}
	
				@Override
				public void onRequestSuccess(Devices devices) {
					Log.e(TAG, "onRequestSuccess .....");
					// Each TEMP_HUM device is read from the cache one at a time, so tempList is
					// complete before the adapter below is created.
					for (Device devicesTemp : devices.getDevices()) {
						
						if(devicesTemp.getDeviceType().equals("TEMP_HUM")) {	
							tempId.add(devicesTemp.getId());
							getTempIDInfo(devicesTemp.getId());
						}
					}
	    		    // The divider is made fully transparent, and the list is disabled so its rows
	    		    // can't be tapped.
	    		    lsview = (ListView) findViewById(R.id.lv_tempList);
	    		    lsview.getDivider().setAlpha(0);
	    		    lsview.setEnabled(false);
	    		    remoteTempAdapter = new RemoteTempAdapter(getApplicationContext(),tempList);
	        		lsview.setAdapter(remoteTempAdapter);
				}
			});

		} catch (Exception e) {
			Log.e(TAG, "Exception "+e);
		}
	}
	
	/**
	 * Reads one device from the cache under "device-<gatewayId>-<id>", for example "device-3-12",
	 * and appends its temperature, unit, humidity and name to tempList. If the entry, its state or
	 * its settings is missing, the exception is logged and nothing is added for that device.
	 */
	public void getTempIDInfo(final int temp_id) {
		try {
			Device TempDeviceData = HomeSysApplication.spiceManager.getDataFromCache(Device.class, "device-"+String.valueOf(gatewayId)+"-"+String.valueOf(temp_id)).get();
        	// Humidity is reduced to an int with intValue before it is stored in the RemoteItem.
        	tempList.add(new RemoteItem(TempDeviceData.getDeviceState().getTemperature(),TempDeviceData.getDeviceState().getTemperatureUnit(),TempDeviceData.getDeviceState().getHumidity().intValue(),TempDeviceData.getDeviceSettings().getName()));
        	Log.e(TAG, "device.getDeviceState : "+TempDeviceData.getDeviceState().getTemperature());
        	Log.e(TAG, "device.getDeviceState : "+TempDeviceData.getDeviceState().getTemperatureUnit());
        	Log.e(TAG, "device.getDeviceState : "+TempDeviceData.getDeviceState().getHumidity());
        	Log.e(TAG, "device.getDeviceState : "+TempDeviceData.getDeviceSettings().getName());
		} catch (Exception e) {
			Log.e(TAG, "Exception : "+e.toString());
		}
	}
	
	/**
	 * The order matters: remoteType must be read before anything calls getContentViewId, which
	 * dereferences it; the action bar feature must be requested before any content view is set, as
	 * Android requires; and initView needs the views that the base onCreate sets up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        remoteId = extras.getInt("remoteId");
        remoteType = extras.getString("remoteType");
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        
        gatewayId = HomeSysSettings.getGatewayId(this);
        // gatewayId must be assigned first, because getTempDevices builds its cache keys from it.
        if(getResources().getBoolean(R.bool.has_tempHum)) {
        	getTempDevices();
        }
    
        ActionBarUtils.setActionBar(this, R.layout.action_bar_home, R.string.actionbar_remote);
        
        BackgroundUtils.displayBackground(getApplicationContext(), this);
        
	    gatewayId = HomeSysSettings.getGatewayId(this);
	    
	    this.initView();
   
	}

    /**
     * Three groups: command keys send CommandGETRequest, number keys send KeyGETRequest, and
     * key_number and number_return switch between the remote and the keypad. Ids that match none
     * of these cases are ignored.
     */
    @Override
    public void onClick(View v) {
    	Log.e(TAG, "V : " + v.getId());
        String commandId;

        switch (v.getId()) {
            case R.id.key_recall:
            case R.id.key_power:
            case R.id.key_power_off:
            case R.id.key_ok:
            case R.id.key_left:
            case R.id.key_right:
            case R.id.key_up:
            case R.id.key_down:
            case R.id.key_dry:
    		case R.id.key_cold:
    		case R.id.key_heat:
    		case R.id.key_fan:
    		case R.id.key_sleep:
    		case R.id.key_up_down:
    		case R.id.key_left_right:
    		case R.id.key_input:
    		case R.id.key_reduce:
    		case R.id.key_mute:
    		case R.id.key_increase:	
    			
                commandId = (String)v.getTag();
                // This call is needed both as the check and to set subdevice_id to the subdevice
                // of the first command equal to this tag. The request below reads the field
                // straight afterwards, so the two must stay in this order.
                if (isCommandValid(commandId)) {
                	mDialog1.show();
                	Log.e("REMOTE", "REMOTE : " + subdevice_id + " KEY : " + v.getId() + " TAG : " + commandId);
                	// Both the subdevice id and the command tag are parsed as integers here, so a
                	// non-numeric value throws NumberFormatException during the click.
                	CommandGETRequest remoteRequest = new CommandGETRequest(gatewayId, Integer.parseInt(subdevice_id) , Integer.parseInt(commandId));
	                HomeSysApplication.spiceManager.execute(remoteRequest, new CommandGETRequestListener(subdevice_id, commandId));
	            } else {
	            	Log.e("REMOTE", "REMOTE : " + remoteId + " INVALID KEY : " + v.getId() + " INVALID TAG : " + commandId);
                }
                break;

            // Number keys send the tag as a key id to the remote itself, without a subdevice. No
            // progress dialog is shown, and the listener's dismiss has no effect when the dialog
            // is not showing.
            case R.id.number_1:
            case R.id.number_2:
            case R.id.number_3:
            case R.id.number_4:
            case R.id.number_5:
            case R.id.number_6:
            case R.id.number_7:
            case R.id.number_8:
            case R.id.number_9:
            case R.id.number_0:
        	case R.id.number_plus:
                commandId = (String)v.getTag();
                int key = Integer.parseInt(commandId);
                if (isKeyValid(key)) {
                	Log.e("REMOTE", "REMOTE : " + remoteId + " KEY : " + v.getId() + " TAG : " + commandId);
                	KeyGETRequest remoteRequest = new KeyGETRequest(gatewayId, remoteId , key);
	                HomeSysApplication.spiceManager.execute(remoteRequest, new KeyGETRequestListener(remoteId, key));
	            } else {
	            	Log.e("REMOTE", "REMOTE : " + remoteId + " INVALID KEY : " + v.getId() + " INVALID TAG : " + commandId);
                }
                break;
                
            // Opens a second instance of this activity for the same remoteId with type
            // NUMBER_REMOTE, which loads number_remote and the keypad branch of initView.
            case R.id.key_number:
            	Log.e("REMOTE","OPEN NUMBER KEYPAD");
				Intent intent = new Intent(v.getContext(),RemoteActivity.class);
				intent.putExtra("remoteId", remoteId);
				intent.putExtra("remoteType", "NUMBER_REMOTE");
				startActivity(intent);
                break;
                
            // Closes only the keypad instance, which returns to the remote that launched it.
            case R.id.number_return:
            	Log.e("REMOTE","RETURN TO REMOTE LIST");
				finish();
                break;
                
        }
    }
    
    /**
     * The orientation is locked before the base onResume runs. The remote is fetched on every
     * resume, so the commands and wired buttons are refreshed whenever the screen returns.
     */
    @Override
    protected void onResume() {
    	if (getResources().getBoolean(R.bool.portrait_only)) {
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
        performRequestFromOutside(true);
    }
    
    /**
     * Closes the progress dialog if the activity leaves the screen while a command request is
     * still pending.
     */
    @Override
	protected void onPause() {
		super.onPause();
		mDialog1.dismiss();
	}
    
    /**
     * Gives the base class the gateway and remote ids for the remote request.
     */
    @Override
	protected void performRequestFromOutside(boolean isDialogNeeded) {
		RemoteActivity.this.performRequest(isDialogNeeded, gatewayId, remoteId);
	}
	
    /**
     * Maps the remote type to a layout. Air remotes use the full layout or the layout with the
     * temperature list, depending on the full_airremote resource. An unrecognised type falls back
     * to tv_remote, which matches the last branch of initView.
     */
    @Override
	protected int getContentViewId() {
	    if (remoteType.equals(Remote.REMOTE_TYPE_ENUM.TV_REMOTE.getValue())) {
	    	return R.layout.tv_remote;
	    } else if (remoteType.equals(Remote.REMOTE_TYPE_ENUM.AIR_REMOTE.getValue())) {
	    	if(getResources().getBoolean(R.bool.full_airremote))
	    		return R.layout.air_remote;
	    	else
	    		return R.layout.air_remote_temp;
	    } else if (remoteType.equals(Remote.REMOTE_TYPE_ENUM.OTHER_REMOTE.getValue())) {
	    	return R.layout.other_remote;
	    } else if (remoteType.equals("NUMBER_REMOTE")) {
	    	return R.layout.number_remote;
	    } else {
	    	return R.layout.tv_remote;
	    }
	}

	/**
	 * The remote returned for the ids from performRequestFromOutside. Storing it before initView
	 * is what lets the validity checks succeed and the buttons be wired.
	 */
	@Override
	protected void onRequestSuccess(Remote remote, Object... args) {
		currentRemote = remote;
		Log.e("REMOTE", "remote request success : " + currentRemote.getId());
		initView();
	}
	
	/**
	 * Also stores the subdevice id of the matching command.
	 */
	private boolean isCommandValid(String _command) {
        // Before the first successful fetch, every command counts as invalid.
        if (currentRemote == null) {
            return false;
        }
        List<RemoteCommand> commands = currentRemote.getCommands();
        // Stops at the first match, so if two commands share a command string, the first one's
        // subdevice id is used. Commands with a null command string are skipped.
        for (int i = 0; i < commands.size(); i++) {
            if (commands.get(i).getCommand() != null && commands.get(i).getCommand().equals(_command)) {
            	subdevice_id = commands.get(i).getSubdeviceId();
                return true;
            }
        }
        return false;
    }

    /**
     * Matches a numeric tag against command ids rather than command strings, with equals on the
     * boxed values. Unlike isCommandValid, it changes no state.
     */
    private boolean isKeyValid(Integer _key) {
        if (currentRemote == null) {
            return false;
        }
        List<RemoteCommand> commands = currentRemote.getCommands();
        for (int i = 0; i < commands.size(); i++) {
            if (commands.get(i).getId() != null && commands.get(i).getId().equals(_key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Result listener for number keys. Its remoteId field shadows the activity's field, and both
     * it and key are copied at click time for logging.
     */
    private class KeyGETRequestListener implements RequestListener<GenericResponse> {
    	
    	int remoteId, key;
    	
    	KeyGETRequestListener(int _remoteId, int _key) {
    		remoteId = _remoteId;
    		key = _key;
    	}
		
		/**
		 * A transport or request failure closes the dialog and shows the base class's error toast.
		 */
		@Override
		public void onRequestFailure(SpiceException e) {
			mDialog1.dismiss();
	    	displayErrorToaster(e);
		}

		@Override
		public void onRequestSuccess(GenericResponse result) {
			// A null response closes the dialog and shows no message.
			if (result == null) {
				mDialog1.dismiss();
				return;
			}
			int errorId;
			// An exception while reading the error id is logged, a generic automation_error toast
			// is shown when toast_display is on, and the listener returns.
			try {
				errorId = result.getErrorId();
			} catch (Exception e) {
				Utils.debugger.logError(TAG, e.getMessage(), e);
	    		if (getResources().getBoolean(R.bool.toast_display)) {
	    	    	Toast.makeText(RemoteActivity.this, RemoteActivity.this.getString(R.string.automation_error), Toast.LENGTH_LONG).show();
	    	    }
	    	    mDialog1.dismiss();
				return;
			}
			Utils.debugger.logDebug(TAG, "KEY " + key + " success:\non remote : " + remoteId);
			// A positive errorId means the gateway rejected the key, and its own description is
			// shown. Zero or a negative value counts as success, and only the dialog is closed.
			if (errorId > 0) {
				if (getResources().getBoolean(R.bool.toast_display)) {
			    	Toast.makeText(RemoteActivity.this, result.getErrorDesc(), Toast.LENGTH_LONG).show();
			    }
			    mDialog1.dismiss();
			    return;
			}
			mDialog1.dismiss();
		}
    	
    }
    
    /**
     * Result listener for command keys, with the same error handling as KeyGETRequestListener. Its
     * subdevice_id field shadows the activity's, so later clicks that change the activity field
     * don't alter the value captured here.
     */
    private class CommandGETRequestListener implements RequestListener<GenericResponse> {
    	
    	String subdevice_id, command;
    	
    	CommandGETRequestListener(String _subdevice_id, String _command) {
    		subdevice_id = _subdevice_id;
    		command = _command;
    	}
		
		@Override
		public void onRequestFailure(SpiceException e) {
			mDialog1.dismiss();
	    	displayErrorToaster(e);
		}

		@Override
		public void onRequestSuccess(GenericResponse result) {
			if (result == null) {
				mDialog1.dismiss();
				return;
			}
			int errorId;
			try {
				errorId = result.getErrorId();
			} catch (Exception e) {
				Utils.debugger.logError(TAG, e.getMessage(), e);
	    		if (getResources().getBoolean(R.bool.toast_display)) {
	    	    	Toast.makeText(RemoteActivity.this, RemoteActivity.this.getString(R.string.automation_error), Toast.LENGTH_LONG).show();
	    	    }
	    	    mDialog1.dismiss();
				return;
			}
			// There is no remoteId field in this class, so this logs the activity's remoteId.
			Utils.debugger.logDebug(TAG, "KEY " + command + " success:\non remote : " + remoteId);
			if (errorId > 0) {
				if (getResources().getBoolean(R.bool.toast_display)) {
			    	Toast.makeText(RemoteActivity.this, result.getErrorDesc(), Toast.LENGTH_LONG).show();
			    }
			    mDialog1.dismiss();
			    return;
			}
			mDialog1.dismiss();
		}
    	
    }

}
