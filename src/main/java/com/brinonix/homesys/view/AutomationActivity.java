/*
 * Shows the gateway's automation devices as a list whose rows carry a control suited to each
 * device type (plug toggle, dimmer or curtain seek bar, shutter buttons), and lets the user play a
 * scene picked from a dialog. On resume it requests both the device list, through the superclass
 * and filtered to the "automation" category, and the scene list, using cached data unless it is
 * older than a day. Most commands go through the shared spice manager, and their listeners update
 * the row and the cached Device on success. Curtain commands instead call
 * HttpUtils.doCurtainControll on a new thread. The inherited progress dialog mDialog1 is shown
 * before each request and dismissed on every completion path of these listeners and callbacks,
 * while curtainLevel and allScenesList are activity-wide state shared by the dialogs and
 * listeners.
 */
package com.brinonix.homesys.view;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.devices.DEVICECOMMAND;
import com.brinonix.homesys.datav2.devices.Device;
import com.brinonix.homesys.datav2.devices.DeviceCmdParameters;
import com.brinonix.homesys.datav2.devices.DeviceSettings;
import com.brinonix.homesys.datav2.devices.DeviceState;
import com.brinonix.homesys.datav2.devices.Devices;
import com.brinonix.homesys.datav2.response.GenericResponse;
import com.brinonix.homesys.datav2.scenes.Scene;
import com.brinonix.homesys.datav2.scenes.Scenes;
import com.brinonix.homesys.rest.DeviceCMDRequest;
import com.brinonix.homesys.rest.DevicesGETRequest;
import com.brinonix.homesys.rest.HttpUtils;
import com.brinonix.homesys.rest.SceneCMDRequest;
import com.brinonix.homesys.rest.ScenesGETRequest;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.brinonix.homesys.utils.Utils;
import com.brinonix.homesys.view.contextualsettings.AutomationSettingsActivity;
import com.brinonix.homesys.view.holders.DeviceAutomationHolder;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The type arguments bind the superclass to the devices GET request, to Device list items and to a
 * Devices response, which fixes the types seen by initListAdapter, filterItems and
 * onPostRequestSuccess.
 */
public class AutomationActivity extends HomeSysAbstractListActivity<DevicesGETRequest, Device, Devices> {

    private final static String TAG = AutomationActivity.class.getSimpleName();

    /**
     * Category value that filterItems looks up with contains in each device's categories; devices
     * without it never reach the list.
     */
    private static final String AUTOMATION_FILTER = "automation";


    /**
     * Scenes from the last successful scene response. It is created empty in onCreate, refilled in
     * place by ScenesRequestListener and read by the scene picker, whose wheel position is an
     * index into this list.
     */
    private List<Scene> allScenesList;

    private RelativeLayout automationScenesLayout;

    /**
     * Made visible only when the filtered device list comes back empty.
     */
    private TextView noAutomationDevices;

    /**
     * Last blind slat level confirmed in the level picker; -1 means none yet, so the first picker
     * seeds it from the device's own slat value. It is a single field for the whole activity, so
     * after a confirm, the next picker opened starts at that value whatever the device.
     */
    private int curtainLevel = -1;
    /**
     * Default constructor
     */
    public AutomationActivity() {
        // Hands the request class to the superclass, matching the first type argument.
        super(DevicesGETRequest.class);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-applies the background after a configuration change such as a rotation, which this
        // callback reports instead of recreating the activity.
        BackgroundUtils.displayBackground(this.getApplicationContext(), this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added to the window, which
        // Android rejects afterwards, so these two calls come before super.onCreate.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        super.onCreate(savedInstanceState);

        // Must exist before any scene response or picker tap can reach it.
        allScenesList = new ArrayList<Scene>();

        // retrieve the id of the gateway
        gatewayId = HomeSysSettings.getGatewayId(this);

        // Must run before initViewElements, which attaches a listener to automationScenesLayout
        // and would otherwise dereference null.
        findViewElements();

        initViewElements();

        ActionBarUtils.setActionBar(this,  R.layout.action_bar_home,  R.string.actionbar_automation);

        BackgroundUtils.displayBackground(this.getApplicationContext(), this);
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Closes the progress dialog so it does not stay attached to a paused window; a request
        // still running will call dismiss again on completion, which has no effect on a hidden
        // dialog.
        mDialog1.dismiss();
    }


    @Override
    protected void onResume() {
        // When the resource flag is set, the portrait lock is applied on every resume, before data
        // is loaded.
        if (getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onResume();

        // true selects cached data with a network reload only once it has expired; for scenes that
        // means older than one day.
        performRequestFromOutside(true);
    }

    /** {@inheritDoc} */
    @Override
    protected void performRequestFromOutside(boolean isAutoLoad) {
        // Device list first, scoped by the gateway id, then scenes; both are started without
        // waiting for each other.
        performRequest(isAutoLoad, gatewayId);
        performSceneRequest(isAutoLoad);
    }


    /**
     * Retrieve references to Views
     */
    private void findViewElements() {

        automationScenesLayout = (RelativeLayout) findViewById(R.id.automation_scenes_layout);

        noAutomationDevices = (TextView) findViewById(R.id.noautomationdevices);
    }


    /**
     * Initialize view elements
     */
    private void initViewElements() {
        Log.e(TAG, "initViewElements :");
        // A tap anywhere on the scene area opens the picker, which only reflects scenes already
        // loaded.
        automationScenesLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showScenesPickerDialog();
            }
        });
    }


    /**
     * Displays a Dialog showing a list of scene names that can be played
     */
    private void showScenesPickerDialog() {

        // To string array
        if(allScenesList!=null && !allScenesList.isEmpty()) {
            // Names are copied in list order, so wheel position i shows the name of
            // allScenesList.get(i); for example, three scenes give picker values 0 to 2.
            final int numOfScenes = allScenesList.size();

            final String[] scenesNamesTab = new String[numOfScenes];

            int i = 0;
            for(Scene scene : allScenesList) {
                scenesNamesTab[i] = scene.getSceneName();
                i++;
            }

            final Dialog dialog = new Dialog(this);
            dialog.setTitle(getString(R.string.select_a_scene));
            dialog.setContentView(R.layout.scenes_picker_dialog);
            Button cancelButton = (Button) dialog.findViewById(R.id.scene_cancel);
            Button playButton = (Button) dialog.findViewById(R.id.scene_play);

            final NumberPicker np = (NumberPicker) dialog.findViewById(R.id.scene_picker); // type in xml

            // The upper bound is the last index; NumberPicker needs the displayed values array to
            // cover max minus min plus one entries, which numOfScenes does exactly.
            np.setMaxValue(numOfScenes -1 ); // maxValue
            np.setMinValue(0); // minValue
            // No wrapping, so scrolling stops at the first and last scene.
            np.setWrapSelectorWheel(false);
            np.setDisplayedValues(scenesNamesTab);
            // Keeps the picker's inner text field from taking focus, so the choice is made by
            // scrolling only.
            np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            // The listener does nothing; the selection is read from np only when play is tapped.
            np.setOnValueChangedListener(new OnValueChangeListener() {

                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Utils.debugger.logDebug(TAG, "Clic on cancel");
                    dialog.dismiss();
                }
            });

            playButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // np.getValue() indexes both the captured names array and the live scene list.
                    // The dialog closes right after the command is sent, and the result arrives in
                    // SceneCMDPostRequestListener.
                    Utils.debugger.logDebug(TAG, "Clic on play of "+scenesNamesTab[np.getValue()]);

                    performSceneCMDPostRequest(allScenesList.get(np.getValue()));
                    dialog.dismiss();
                }
            });
            dialog.show();
        }else {
            // Shown when no scene response has filled the list yet, or when the last one was
            // empty.
            Toast.makeText(this, "No scene to show !", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Lets the user pick one of six slat positions for a blind and sends it with
     * doCurtainControll, reusing the scene picker layout with relabelled buttons.
     */
    private void showBlindsLevelPickerDialog(final Device device) {

        // To string array
        final Dialog dialog = new Dialog(this);

        // Six labels for values 0 to 5; the array length must match the picker range set below.
        final String[] scenesNamesTab = {"level0","level1","level2","level3","level4","level5"};

        dialog.setTitle("Select level");
        dialog.setContentView(R.layout.scenes_picker_dialog);
        Button cancelButton = (Button) dialog.findViewById(R.id.scene_cancel);
        Button playButton = (Button) dialog.findViewById(R.id.scene_play);

        cancelButton.setText(R.string.cancel);
        playButton.setText(R.string.confirm);
        final NumberPicker np = (NumberPicker) dialog.findViewById(R.id.scene_picker); // type in xml

        np.setMaxValue(5); // maxValue
        np.setMinValue(0); // minValue
        np.setWrapSelectorWheel(false);
        np.setDisplayedValues(scenesNamesTab);
        // Seeds curtainLevel from the device only while it is still -1; once set, it keeps the
        // last confirmed value.
        if (curtainLevel<0)
            curtainLevel = device.getDeviceState().getSlat();
        np.setValue(curtainLevel);
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np.setOnValueChangedListener(new OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Sends only when the pick differs from the device's stored slat. This path never
                // changes the stored state, so the comparison stays against the slat from the last
                // device list load.
                if (np.getValue() != device.getDeviceState().getSlat()){
                    // Stored before the thread starts so the runnable reads the picked value.
                    AutomationActivity.this.curtainLevel = np.getValue();
                    showDialog();
                    // The HTTP call runs off the UI thread; each callback posts back with
                    // runOnUiThread because dialogs and toasts must be touched on the UI thread.
                    new Thread( new Runnable() {
                        @Override
                        public void run() {
                            // The fourth argument is the literal "-1" and the fifth is the chosen
                            // slat; the curtain seek bar does the reverse, sending its level
                            // fourth and "-1" fifth.
                            HttpUtils.doCurtainControll( AutomationActivity.this,
                                    String.valueOf(HomeSysAbstractActivity.gatewayId),
                                    String.valueOf(device.getDeviceId()),
                                    "-1",
                                    String.valueOf(AutomationActivity.this.curtainLevel),
                                    new HttpUtils.HttpUtilCallback() {
                                        @Override
                                        public void onSuccess(JSONObject response) {
                                            AutomationActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mDialog1.dismiss();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFail(final String errMsg) {
                                            AutomationActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mDialog1.dismiss();
                                                    Toast.makeText(AutomationActivity.this,errMsg,Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    });
                        }
                    }).start();
                }

                // The picker closes at once whether or not a command was sent; mDialog1 shows the
                // progress instead.
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * update the cache and the UI with the values of the PostRequest
     *
     * @param deviceId the device ID
     * @param cmd the command to apply
     * @param cmdParameters the command parameters
     */
    private void updateCacheAndUI(int deviceId, DEVICECOMMAND cmd, DeviceCmdParameters cmdParameters) {

        // Linear search for the first row with this id; idx stays -1 when the device is not in the
        // current list.
        int idx=-1;
        for (int i=0; i<listItems.size(); i++) {
            if (listItems.get(i).getDeviceId() == deviceId) {
                idx=i;
                break;
            }
        }

        // the device is no longer in the UI list
        if(idx == -1) {
            Utils.debugger.logWarning(TAG, "Device à mettre à jour non trouvé dans la liste UI");
            listAdapter.notifyDataSetChanged();
            return;
        }

        Device device = listItems.get(idx);
        DeviceState deviceState = device.getDeviceState();


        // Only plug and dimmer commands change the local state; any other command leaves it as is,
        // but the device is still re-cached below. Example: DIMMER_SWITCH_LEVEL with param1 "55"
        // sets level 55, reversing performLevelRequest's Integer.toString.
        switch (cmd) {
            case PLUG_ON:
                deviceState.setOnoff(1);
                break;
            case PLUG_OFF:
                deviceState.setOnoff(0);
                break;
            case DIMMER_SWITCH_LEVEL:
                deviceState.setLevel(Integer.parseInt(cmdParameters.getParam1()));
                break;
            default:
                break;
        }

        // The state object was changed in place, so these two calls store the same instances back.
        device.setDeviceState(deviceState);

        // update the corresponding device in the UI list
        listItems.set(idx, device);


        // Rebinds the rows so the plug image or seek bar shows the new state.
        listAdapter.notifyDataSetChanged();

        // The key is "device-" + gateway + "-" + device id; for example, gateway 12 and device 7
        // give "device-12-7". A cache failure is only logged, and the list already shows the new
        // state.
        try {
            // Update in cache
            HomeSysApplication.spiceManager.putInCache(Device.class, "device-" + gatewayId + "-" + deviceId, device);

        } catch (Exception e) {
            Utils.debugger.logError(TAG, e.getMessage(), e);
        }
    }

    /**
     * Loads all scenes for the gateway; only ScenesRequestListener handles the result, and it also
     * dismisses the progress dialog.
     */
    protected void performSceneRequest(boolean isAutoload) {
        Utils.debugger.logDebug(TAG, "performSceneRequest fromCache="+isAutoload);


        // show the progressbar
        setProgressBarIndeterminateVisibility(true);
        showDialog();

        // With isAutoload, the cached scenes are used unless they are older than ONE_DAY;
        // otherwise ALWAYS_EXPIRED forces a network load. Both paths use the request's own cache
        // key.
        ScenesGETRequest request = new ScenesGETRequest(gatewayId, ScenesGETRequest.TYPE.ALL);


        // autoload
        if(isAutoload) {
            // request in cache and in server if expired (24H)
            HomeSysApplication.spiceManager.getFromCacheAndLoadFromNetworkIfExpired(request,
                    request.createCacheKey(),
                    DurationInMillis.ONE_DAY,
                    new ScenesRequestListener());

        } else {
            // request in server
            HomeSysApplication.spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ALWAYS_EXPIRED ,new ScenesRequestListener());
        }

    }

    /**
     * Plays one scene with the fixed command word "play"; no cache key is passed, so the response
     * is not stored in the cache.
     */
    protected void performSceneCMDPostRequest(Scene scene) {
        Utils.debugger.logDebug(TAG, "performScenePlayRequest");

        // show the progressbar
        setProgressBarIndeterminateVisibility(true);
        showDialog();

        String command = "play";

        // perform the request on selected scene
        SceneCMDRequest request = new SceneCMDRequest(gatewayId, scene.getSceneId(), command);

        // The listener keeps the scene and command only for its log line.
        HomeSysApplication.spiceManager.execute(request, new SceneCMDPostRequestListener(scene, command));
    }

    /**
     * Perform a request to the server to change the light level
     *
     * @param device the device which has been selected by the user
     * @param level the level of light as set by the user on the seekbar
     */
    private void performLevelRequest(Device device, int level) {

        // The level travels as a decimal string in param1, so 55 becomes "55", which
        // updateCacheAndUI parses back on success.
        DeviceCmdParameters parameters = new DeviceCmdParameters();
        parameters.setParam1(Integer.toString(level));
        performCDMpostRequest(device, DEVICECOMMAND.DIMMER_SWITCH_LEVEL, parameters);
    }

    /**
     * Method used when the On/Off button is pressed by the user
     *
     * @param onOffState the requested state
     * @param device the device to switch
     */
    private void performOnOffRequest(final boolean onOffState, final Device device) {

        // No parameters are needed, since updateCacheAndUI uses only the command for plug on and
        // off.
        DEVICECOMMAND cmd = onOffState ?  DEVICECOMMAND.PLUG_ON : DEVICECOMMAND.PLUG_OFF;
        performCDMpostRequest(device, cmd, null);
    }

    /**
     * Perform the POST request by setting all the state of the current state of the device
     * concerned from the Devices request
     *
     * @param device the device which has been affected
     * @param cmdParameters the parameters related to commands
     * @param cmd the current command to apply
     */
    private void performCDMpostRequest(final Device device, final DEVICECOMMAND cmd, final DeviceCmdParameters cmdParameters) {

        // show the progressbar
        setProgressBarIndeterminateVisibility(true);
        // The progress dialog stays up until DeviceCMDPostRequestListener dismisses it on any
        // outcome.
        showDialog();

        // perform the request on selected device
        DeviceCMDRequest request = new DeviceCMDRequest(gatewayId, device.getDeviceId(), cmd, cmdParameters);

        // The listener keeps the device, command and parameters so that a success can apply the
        // same change locally through updateCacheAndUI.
        HomeSysApplication.spiceManager.execute(request, new DeviceCMDPostRequestListener(device, cmd, cmdParameters));


    }

    private void showDialog(){
        // Shows only when hidden, so back-to-back requests never stack a second show, and a single
        // dismiss closes it for all of them.
        if( !mDialog1.isShowing() ){
            mDialog1.show();
        }
    }

    /**
     * Build the adapter for the automation device list
     */
    @Override
    protected BaseAdapter initListAdapter(List<Device> listItems) {
        return new AutomationListAdapter(listItems);
    }

    @Override
    protected ListView initListView() {
        return (ListView) findViewById(R.id.automation_devices_list);
    }

    /**
     * Filter given devices by their category
     */
    @Override
    protected List<Device> filterItems(List<Device> devices) {
        // Keeps, in their original order, only the devices whose categories contain "automation".
        List<Device> filteredDevices = new ArrayList<Device>();
        for (Device device : devices) {
            if (device.getDeviceCategories().contains(AUTOMATION_FILTER))
                filteredDevices.add(device);
        }
        return filteredDevices;
    }

    @Override
    protected void onPostRequestSuccess(Devices devices) {
        // Re-filters the response just to count it: zero automation devices shows the empty label,
        // and any other count hides it.
        if (filterItems(devices.getDevices()).size()==0)
            noAutomationDevices.setVisibility(View.VISIBLE);
        else
            noAutomationDevices.setVisibility(View.GONE);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Only the settings action is handled here; other items fall through to the
            // superclass.
            case R.id.action_settings:
                startActivity(new Intent(this, AutomationSettingsActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // get the action bar menu
        getMenuInflater().inflate(R.menu.general_action_bar, menu);

        // hide all the buttons and display only the settings
        menu.getItem(0).setVisible(false);
        // Together with the line above, this leaves only the third item visible; the indexes
        // assume general_action_bar holds at least three items in that order.
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(true);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is skipped; finish followed by overridePendingTransition gives the
        // slide-right exit animation.
        finish();
        overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.automation;
    }

    /**
     * Adapter to handle final list view in UI
     *
     */
    private class AutomationListAdapter extends ArrayAdapter<Device> {

        /**
         * @param items the fetched list of Device objects
         */
        public AutomationListAdapter(List<Device> items) {
            // Resource id 0 is never inflated by ArrayAdapter here, because getView is overridden
            // and inflates automation_item itself.
            super(AutomationActivity.this, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            String desc = "", user_level = "";

            // Read on every bind; the value "2" disables the plug, dimmer and shutter controls
            // below.
            user_level = HomeSysSettings.getUserLevel(AutomationActivity.this);

            final Device device = getItem(position);
            DeviceAutomationHolder holder;

            // if no reusable view has been found, then build a new one
            if (convertView == null) {
                convertView = LayoutInflater.from(AutomationActivity.this).inflate(R.layout.automation_item, parent, false);

                holder = new DeviceAutomationHolder(convertView);

                // The holder is stored on the row so a recycled row reuses its looked-up children.
                convertView.setTag(holder);

            } else {
                holder = (DeviceAutomationHolder) convertView.getTag();
            }

            // Bind data to UI elements
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row taps route by type. Heater, TRV and temp/hum open their detail screens
                    // with deviceId and deviceMode extras, and TRV also passes scheduleType. A
                    // curtain whose settings mark it as a blind opens the level picker, and any
                    // other type does nothing. The listener is replaced on every bind so a
                    // recycled row never keeps another device's handler.
                    if (device.getDeviceType().equals(Device.DEVICE_TYPE_ENUM.HEATER_CONTROL.getValue())){
                        Intent iDetails = new Intent(AutomationActivity.this, HeaterControllerActivity.class);
                        Bundle b = new Bundle();
                        b.putInt("deviceId", device.getDeviceId());
                        b.putString("deviceMode", device.getDeviceState().getMode());
                        iDetails.putExtras(b);
                        startActivity(iDetails);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else if (device.getDeviceType().equals(Device.DEVICE_TYPE_ENUM.TRV_CONTROL.getValue())){
                        Intent iDetails = new Intent(AutomationActivity.this, TRVControllerActivity.class);
                        Bundle b = new Bundle();
                        b.putInt("deviceId", device.getDeviceId());
                        b.putString("deviceMode", device.getDeviceState().getMode());
                        b.putString("scheduleType", device.getDeviceState().getSchedule());
                        iDetails.putExtras(b);
                        startActivity(iDetails);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else if ( device.getDeviceType().equals(Device.DEVICE_TYPE_ENUM.TEMP_HUM.getValue())){
                        Intent iDetails = new Intent(AutomationActivity.this, STTemptureActivity.class);
                        Bundle b = new Bundle();
                        b.putInt("deviceId", device.getDeviceId());
                        b.putString("deviceMode", device.getDeviceState().getMode());
                        iDetails.putExtras(b);
                        startActivity(iDetails);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else if (device.getDeviceType().equals(Device.DEVICE_TYPE_ENUM.CURTAIN_SWITCH.getValue()) && device.getDeviceSettings().getCurtain_type()==Device.CURTAIN_TYPE_ENUM.BLIND.getValue()){
                        showBlindsLevelPickerDialog(device);
                    }
                }
            });

            // hide views
            if ( device.getDeviceType().equals(Device.DEVICE_TYPE_ENUM.ON_OFF_PLUG.getValue())
                    || device.getDeviceType().equals(Device.DEVICE_TYPE_ENUM.MINI_PLUG.getValue())
                    || device.getDeviceType().equals(Device.DEVICE_TYPE_ENUM.IN_WALL_SWITCH.getValue())
                    || device.getDeviceType().equals(Device.DEVICE_TYPE_ENUM.LED_BULB.getValue())
                    || device.getDeviceType().equals(Device.DEVICE_TYPE_ENUM.SLIGHT.getValue()) ){

                // Plug-like types show only the toggle button. Every branch sets all three
                // controls' visibility because a recycled row may still carry the previous
                // device's layout.
                holder.intensityDimmerSeekbar.setVisibility(View.GONE);
                holder.shutterLayout.setVisibility(View.GONE);
                holder.plugButton.setVisibility(View.VISIBLE);

                // define button with the correct image
                int on_off=0;
                // A null on/off value is treated as off.
                if (device.getDeviceState().getOnoff() != null)
                    on_off = device.getDeviceState().getOnoff();
                switchPlugButtonSkin(holder.plugButton,
                        on_off);

                if(user_level.equals("2")) {
                    holder.plugButton.setEnabled(false);
                }

                // When clicking switch between on and off states
                holder.plugButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // get state of the button (on=1 or off=0)
                        int state = device.getDeviceState().getOnoff() != null ? device.getDeviceState().getOnoff() : 0;
                        Utils.debugger.logDebug(TAG, "device"+device.getDeviceId()+" previous state :"+state);
                        boolean onOffState;
                        // Toggle: a stored 1 asks for off, and anything else, including null, asks
                        // for on; for example, onoff 1 gives performOnOffRequest(false) and
                        // PLUG_OFF. The image changes only when a successful response updates the
                        // state and rebinds the row.
                        if(state==1) {
                            onOffState = true;
                        } else {
                            onOffState = false;
                        }
                        Utils.debugger.logDebug(TAG, "device"+device.getDeviceId()+" requested state :"+(!onOffState));

                        // Switch the state of the plug button and perform the on/off request
                        performOnOffRequest(!onOffState, device);

                    }
                });

            }
            else if ( device.getDeviceType().equals(Device.DEVICE_TYPE_ENUM.DIMMER_SWITCH.getValue()) || device.getDeviceType().equals(Device.DEVICE_TYPE_ENUM.CURTAIN_SWITCH.getValue()) ){

                // Dimmers and curtains share the seek bar; the two cases below then set its
                // progress and listener differently.
                holder.intensityDimmerSeekbar.setVisibility(View.VISIBLE);
                holder.shutterLayout.setVisibility(View.GONE);
                holder.plugButton.setVisibility(View.GONE);

                /***
                 * Dimmer case
                 */
                if ( device.getDeviceType().equals(Device.DEVICE_TYPE_ENUM.DIMMER_SWITCH.getValue()) ){

                    DeviceState deviceState = device.getDeviceState();

                    if (deviceState!=null) {

                        // Set progress of the seekbar
                        if (deviceState.getOnoff()!=null && deviceState.getOnoff()==1) {
                            // A dimmer that is off shows 0 whatever its stored level.
                            holder.intensityDimmerSeekbar.setProgress(deviceState.getLevel());
                        } else {
                            holder.intensityDimmerSeekbar.setProgress(0);
                        }
                    }

                    // Set the listener for seekbar
                    holder.intensityDimmerSeekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                        // Progress at touch start; the local level in onStopTrackingTouch shadows
                        // this field, so the comparison reaches it through this.level.
                        int level = 0;



                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // get selected level
                            int level = seekBar.getProgress();
                            Utils.debugger.logDebug(TAG, "On STOP tracking touch seek bar- level : "+level);

                            // Sends only on a real change: a bar touched at 30 and released at 30
                            // sends nothing, while one released at 55 sends DIMMER_SWITCH_LEVEL
                            // with "55".
                            if(level!=this.level) {
                                // perform Post Request on level
                                performLevelRequest(device, level);
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            // get selected level
                            level = seekBar.getProgress();
                            Utils.debugger.logDebug(TAG, "On START tracking touch seek bar- level : "+level);

                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress,
                                                      boolean fromUser) {
                        }
                    });

                    if(user_level.equals("2")) {
                        holder.intensityDimmerSeekbar.setEnabled(false);
                    }
                }
                /*
                 * Curtain cover case
                 */
                else if (device.getDeviceType().equals(Device.DEVICE_TYPE_ENUM.CURTAIN_SWITCH.getValue()) ){

                    // Curtain progress comes straight from the stored level, with no on/off check.
                    holder.intensityDimmerSeekbar.setProgress(device.getDeviceState().getLevel());
                    
                    holder.intensityDimmerSeekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                        
                        @Override
                        public void onStopTrackingTouch(final SeekBar seekBar) {
                            // get selected level
                            final int level = seekBar.getProgress();

                            // Compared with the stored level, which this path does not update, so
                            // later releases are still compared with the level from the last list
                            // load.
                            if (device.getDeviceState().getLevel() != level){
                                seekBar.setProgress(level);
                                showDialog();
                                
                                new Thread( new Runnable() {
                                    @Override
                                    public void run() {
                                        // The level is the fourth argument and "-1" the fifth, the
                                        // opposite of the blind level picker.
                                        HttpUtils.doCurtainControll( AutomationActivity.this,
                                                                     String.valueOf(HomeSysAbstractActivity.gatewayId),
                                                                     String.valueOf(device.getDeviceId()),
                                                                     String.valueOf(level),
                                                                     "-1",
                                                                     new HttpUtils.HttpUtilCallback() {

                                            @Override
                                            public void onSuccess(JSONObject response) {
                                            	AutomationActivity.this.runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														mDialog1.dismiss();
													}
												});
                                            }

                                            @Override
                                            public void onFail(final String errMsg) {
                                            	AutomationActivity.this.runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														mDialog1.dismiss();
														Toast.makeText(AutomationActivity.this,errMsg,Toast.LENGTH_SHORT).show();
													}
												});
                                            }
                                        });
                                    }
                                } ).start(); 
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {}

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // Only logs each progress step; nothing is sent until the touch ends.
                            Log.i("roll",String.valueOf(progress));
                        }
                    });
                }
                
            }else if ( device.getDeviceType().equals(Device.DEVICE_TYPE_ENUM.SHUTTER_SWITCH.getValue())){

                holder.intensityDimmerSeekbar.setVisibility(View.GONE);
                holder.shutterLayout.setVisibility(View.VISIBLE);
                holder.plugButton.setVisibility(View.GONE);

                // Shutter commands carry no parameters, and their success leaves local state and
                // cache untouched.
                holder.downShutterButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // perform POST request
                        performCDMpostRequest(device, DEVICECOMMAND.SHUTTER_SWITCH_DOWN, null);

                    }
                });

                holder.stopShutterButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // perform POST request
                        performCDMpostRequest(device, DEVICECOMMAND.SHUTTER_SWITCH_STOP, null);

                    }
                });

                holder.upShutterButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // perform POST request
                        performCDMpostRequest(device, DEVICECOMMAND.SHUTTER_SWITCH_UP, null);

                    }
                });

                if(user_level.equals("2")) {
                    holder.downShutterButton.setEnabled(false);
                    holder.stopShutterButton.setEnabled(false);
                    holder.upShutterButton.setEnabled(false);
                }


            }else if ( device.getDeviceType().equals(Device.DEVICE_TYPE_ENUM.HEATER_CONTROL.getValue())){
                // Heater and TRV rows have no inline control; the row tap above opens their detail
                // screens.
                holder.intensityDimmerSeekbar.setVisibility(View.GONE);
                holder.shutterLayout.setVisibility(View.GONE);
                holder.plugButton.setVisibility(View.GONE);
            }else if ( device.getDeviceType().equals(Device.DEVICE_TYPE_ENUM.TRV_CONTROL.getValue())){
                holder.intensityDimmerSeekbar.setVisibility(View.GONE);
                holder.shutterLayout.setVisibility(View.GONE);
                holder.plugButton.setVisibility(View.GONE);
            }else {
                // Any other type also shows no control.
                holder.intensityDimmerSeekbar.setVisibility(View.GONE);
                holder.shutterLayout.setVisibility(View.GONE);
                holder.plugButton.setVisibility(View.GONE);
            }

            String name = "";

            try {
                // Maps the English type titles to localized strings; for example, "Dimmer" becomes
                // R.string.device_dimmer. A title not listed is shown as returned, and an
                // exception leaves the name empty.
                name = device.get_device_title(device.getDeviceType());
                if ( name.equals("PIR Detector"))
                    name = getString(R.string.device_pir);
                else if (name.equals("Magnetic"))
                    name = getString(R.string.device_magnetic);
                else if (name.equals("Magnetic Bottom"))
                    name = getString(R.string.device_magnetic_bt);
                else if (name.equals("Magnetic Up"))
                    name = getString(R.string.device_magnetic_up);
                else if (name.equals("Keypad"))
                    name = getString(R.string.device_keypad);
                else if (name.equals("Remote"))
                    name = getString(R.string.device_remote);
                else if (name.equals("Voice Siren"))
                    name = getString(R.string.device_vsiren);
                else if (name.equals("Siren"))
                    name = getString(R.string.device_siren);
                else if (name.equals("Solar Siren"))
                    name = getString(R.string.device_ssiren);
                else if (name.equals("Smoke"))
                    name = getString(R.string.device_smoke);
                else if (name.equals("Flood"))
                    name = getString(R.string.device_flood);
                else if (name.equals("On/Off Plug"))
                    name = getString(R.string.device_plug);
                else if (name.equals("Dimmer"))
                    name = getString(R.string.device_dimmer);
                else if (name.equals("Temp/Hum Sensor"))
                    name = getString(R.string.device_thsensor);
                else if (name.equals("Shutter"))
                    name = getString(R.string.device_shutter);
                else if (name.equals("Wall Switch"))
                    name = getString(R.string.device_wall);
                else if (name.equals("LED Bulb"))
                    name = getString(R.string.device_led);
                else if (name.equals("Power Meter"))
                    name = getString(R.string.device_meter);
                else if (name.equals("Camera"))
                    name = getString(R.string.device_camera);

            } catch (Exception e) {
                Utils.debugger.logError(TAG, e.getMessage(), e);
            }

            holder.title.setText(name);
            holder.icon.setImageResource( device.getPictoResId() );

            // get settings from the current item
            DeviceSettings deviceSettings = device.getDeviceSettings();
            if (deviceSettings != null) {
                if (deviceSettings.getName() != null)
                    desc = deviceSettings.getName();
            }

            // get state from the current item
            DeviceState deviceState = device.getDeviceState();
            // The description is the settings name plus the power in watts when a power level is
            // present and is not -2, -1 or 0; for example, name "Lamp" with 60 gives "Lamp - 60W".
            if (deviceState != null) {
                if (deviceState.getPowerLevel() != null) {
                    int powerLevel = deviceState.getPowerLevel();
                    if ( (powerLevel != -2) && (powerLevel != -1) && (powerLevel != 0) )
                        desc += " - "+powerLevel+"W";
                }
            }
            
            // For curtains the description is replaced outright by "Blinds" or "Shade", dropping
            // the name and power.
            if(device.getDeviceType().equals(Device.DEVICE_TYPE_ENUM.CURTAIN_SWITCH.getValue())){
            	desc = device.getDeviceSettings().getCurtain_type()==Device.CURTAIN_TYPE_ENUM.BLIND.getValue()? "Blinds" : "Shade";
            }

            holder.description.setText( desc );

            return convertView;
        }

        private void switchPlugButtonSkin(ImageButton plugButton,
                                          int state) {

            // Only 0 and 1 set an image; any other value leaves whatever image the recycled button
            // already had.
            switch (state) {
                case 0:
                    plugButton.setImageResource(R.drawable.btn_automation_off);
                    break;
                case 1:
                    plugButton.setImageResource(R.drawable.btn_automation_on);
                    break;
            }

        }
    }



    /**
     * Handle the scene response coming back from the server.
     */
    private class ScenesRequestListener implements RequestListener<Scenes> {

        public ScenesRequestListener() {
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failure dismisses the progress dialog and reports the error; the previous scene
            // list is kept.
            mDialog1.dismiss();

            displayErrorToaster(spiceException);
        }

        @Override
        public void onRequestSuccess(Scenes response) {
            Utils.debugger.logDebug(TAG, "onRequestSuccess ScenesRequestListener");
            // A null body only dismisses the dialog, and the old list is kept.
            if (response == null) {
                Utils.debugger.logDebug(TAG, "onRequestSuccess ScenesRequestListener response=null");
                mDialog1.dismiss();
                return;
            }

            // update the list of scenes
            allScenesList.clear();
            // Refilled in place so the list reference created in onCreate stays the one the picker
            // reads.
            allScenesList.addAll(response.getScenes());

            Utils.debugger.logDebug(TAG, "Scenes retrieved : "+allScenesList.size());

            mDialog1.dismiss();
        }
    }

    /**
     * Handle the scene command response coming back from the server
     */
    private class SceneCMDPostRequestListener implements RequestListener<GenericResponse> {
        /**
         * Kept only for the success log line.
         */
        Scene scene;
        String cmd;
        SceneCMDPostRequestListener(Scene scene, String cmd) {
            this.scene = scene;
            this.cmd = cmd;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            mDialog1.dismiss();

            displayErrorToaster(spiceException);
        }

        @Override
        public void onRequestSuccess(GenericResponse response) {
            if (response == null) {
                mDialog1.dismiss();
                return;
            }

            // get error ID
            int errId=0;
            // If reading the error id throws, the generic automation error is shown when toasts
            // are enabled, and the handler ends.
            try {
                errId = response.getErrorId();

            } catch (Exception e) {
                Utils.debugger.logError(TAG, e.getMessage(), e);

                if (getResources().getBoolean(R.bool.toast_display)){
                    Toast.makeText(AutomationActivity.this, getString(R.string.automation_error), Toast.LENGTH_LONG).show();
                }

                mDialog1.dismiss();

                return;
            }

            int sceneId = scene.getSceneId();
            Utils.debugger.logDebug(TAG, "CMD "+cmd+" success:" +
                    "\non scene : "+sceneId);

            // Got an error
            if (errId > 0) {

                // Only positive ids count as errors here, whereas the device listener treats any
                // non-zero id as one; zero or a negative id ends without a message.
                if (getResources().getBoolean(R.bool.toast_display)){
                    Toast.makeText(AutomationActivity.this, response.getErrorDesc(), Toast.LENGTH_LONG).show();
                }

                mDialog1.dismiss();

                return;
            }


            mDialog1.dismiss();

        }
    }

    /**
     * Handle the device command response coming back from the server
     */
    private class DeviceCMDPostRequestListener implements RequestListener<GenericResponse> {
        /**
         * Captured at send time so a success can replay the same change on the row and the cache.
         */
        Device device;
        DEVICECOMMAND cmd;
        DeviceCmdParameters cmdParameters;
        DeviceCMDPostRequestListener(Device device, DEVICECOMMAND cmd, DeviceCmdParameters cmdParameters) {
            this.device = device;
            this.cmdParameters = cmdParameters;
            this.cmd = cmd;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Rebinding after a failure resets the row's controls to the stored state; for
            // example, a dimmer bar dragged to 55 goes back to its previous level.
            mDialog1.dismiss();

            displayErrorToaster(spiceException);
            // Refresh the device list
            listAdapter.notifyDataSetChanged();
        }

        @Override
        public void onRequestSuccess(GenericResponse response) {
            if (response == null) {
                // A null body is handled like a failure without a message: dismiss, then rebind to
                // the stored state.
                mDialog1.dismiss();
                // Refresh the device list
                listAdapter.notifyDataSetChanged();
                return;
            }

            // get error ID
            int errId = response.getErrorId();

            int deviceId = device.getDeviceId();
            Utils.debugger.logDebug(TAG, "CMD "+cmd.getValue()+" success:" +
                    "\non device : "+deviceId);

            // Got an error
            if (errId != 0) {

                // Any non-zero error id shows the server's description when toasts are enabled,
                // then rebinds the rows to the stored state.
                if (getResources().getBoolean(R.bool.toast_display)){
                    Toast.makeText(AutomationActivity.this, response.getErrorDesc(), Toast.LENGTH_LONG).show();
                }

                // Refresh the device list
                listAdapter.notifyDataSetChanged();
                mDialog1.dismiss();
                return;
            }

            // If the request has been executed with success -> then update the UI and cache
            if (cmd==DEVICECOMMAND.SHUTTER_SWITCH_DOWN || cmd==DEVICECOMMAND.SHUTTER_SWITCH_STOP  || cmd==DEVICECOMMAND.SHUTTER_SWITCH_UP )
            {
                // do nothing
            }else
            {
                // Shutter commands leave state and cache untouched; every other successful command
                // updates the row and the cached Device before the dialog closes.
                updateCacheAndUI(deviceId,cmd,cmdParameters);
            }
            mDialog1.dismiss();

        }
    }
}
