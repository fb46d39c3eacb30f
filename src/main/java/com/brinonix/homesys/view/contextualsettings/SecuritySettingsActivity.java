/*
 * Shows and edits a gateway's security settings. The screen has a header with a schedule switch
 * and a link to the schedule screen, then per-device part-arm 1 and part-arm 2 switches, and a
 * voice-siren footer for each group. onResume starts two parallel RoboSpice reads, one for the
 * device list and one for the gateway. The device answer rebuilds settingItems, which ItemAdapter
 * draws through each Item's fillView. The gateway answer fills the schedule box and the two siren
 * flags and reveals the hidden content. Each switch sends a partial update whose listener either
 * keeps the new state, updating the local model and cache, or puts the old state back.
 */
package com.brinonix.homesys.view.contextualsettings;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.HomeSysBaseActivity;
import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.devices.Device;
import com.brinonix.homesys.datav2.devices.DeviceSettings;
import com.brinonix.homesys.datav2.devices.DeviceSettingsData;
import com.brinonix.homesys.datav2.devices.Devices;
import com.brinonix.homesys.datav2.gateway.Gateway;
import com.brinonix.homesys.datav2.gateway.GatewaySettings;
import com.brinonix.homesys.datav2.gateway.GatewaySettingsData;
import com.brinonix.homesys.datav2.response.GenericResponse;
import com.brinonix.homesys.rest.DeviceUPDATERequest;
import com.brinonix.homesys.rest.DevicesGETRequest;
import com.brinonix.homesys.rest.GatewayGETRequest;
import com.brinonix.homesys.rest.GatewayUPDATERequest;
import com.brinonix.homesys.service.HomesysSpiceManager;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.brinonix.homesys.utils.Utils;
import com.brinonix.homesys.view.HomeSysAbstractActivity;
import com.brinonix.homesys.view.security_schedule;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

public class SecuritySettingsActivity extends HomeSysAbstractActivity {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this only for changes the activity is declared to handle itself, so the
        // background is redrawn here instead of by a fresh onCreate.
        BackgroundUtils.displayBackground(getApplicationContext(), this);
    }

    private static final String TAG = SecuritySettingsActivity.class.getSimpleName();

    /**
     * Role string read from settings in onCreate. "1" and "2" make the schedule header read-only,
     * and the rows and footers read the same setting again for their own switches.
     */
    private String userLevel;

    /**
     * Shared by reference with ItemAdapter and always cleared and refilled in place, so the
     * adapter never needs a new list, only notifyDataSetChanged.
     */
    private List<Item> settingItems = new ArrayList<Item>();

    private ListView settingsList;

    private CheckBox enableScheduleCheckBox;

    private TextView scheduleDetailsLayout;

    private ItemAdapter settingItemAdapter;

    /**
     * Last gateway received. The siren update listener edits its settings in place and writes it
     * back to the cache.
     */
    private Gateway gateway;
    /**
     * Null until the gateway answer arrives. The footers set their checkbox only once both are
     * known, and a value of 1 means checked.
     */
    private Integer sirenSoundPartarm1;
    private Integer sirenSoundPartarm2;

    /**
     * Values returned by getItemViewType; Android needs them to lie in 0 to getViewTypeCount() -
     * 1, which is 0 to 2 here.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ROW = 1;
    public static final int TYPE_FOOTER = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window.requestFeature must run before content is added to the window, so these window
        // calls come ahead of super.onCreate.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        // Content stays hidden until the gateway read answers, with success or failure, so the
        // schedule checkbox is not seen before its value is loaded.
        findViewById(android.R.id.content).setVisibility(View.INVISIBLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.actionbar_settings_security);

        super.onCreate(savedInstanceState);
        // gatewayId is a base-class field. Every request, cache key and the schedule URL are built
        // from it, so it is set before any view is wired or request made.
        gatewayId = HomeSysSettings.getGatewayId(this);

        userLevel = HomeSysSettings.getUserLevel(this);
        BackgroundUtils.displayBackground(this.getApplicationContext(), this);

        // Order matters: findViewElements fills the view fields that initViewElements and
        // manageUserLevelDisplay then use.
        findViewElements();

        initViewElements();

        manageUserLevelDisplay();
    }

    @Override
    protected void onResume() {
        
        // The resource flag decides per device configuration whether the screen is locked to
        // portrait.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
        HomeSysBaseActivity context = (HomeSysBaseActivity) ((HomeSysApplication)this.getApplicationContext()).getCurrentActivity();
        Utils.debugger.logInfo("NewXMPPBroadcastReceiver", context + " registerReceiver " + XMPPReceiver);
        // Registered here and unregistered in onPause, so the receiver is active only while the
        // screen is in the foreground. The two calls must stay paired, because unregisterReceiver
        // throws for a receiver that is not registered.
        registerReceiver(XMPPReceiver, new IntentFilter("com.brinonix.homesys.NEW_XMPP"));
        // Reloads devices and gateway on every resume, accepting cached copies that have not
        // expired.
        performRequestFromOutside(true);

    }

    @Override
    protected void performRequestFromOutside(boolean useCache) {
        // Both reads run at once and share mDialog1, so whichever listener finishes first
        // dismisses the dialog.
        performRequest(useCache);
        performGatewayGetRequest(useCache);
    }

    @Override
    protected void onPause() {
        super.onPause();
        HomeSysBaseActivity context = (HomeSysBaseActivity) ((HomeSysApplication)this.getApplicationContext()).getCurrentActivity();
        Utils.debugger.logInfo("NewXMPPBroadcastReceiver", context + " unregisterReceiver " + XMPPReceiver);
        unregisterReceiver(XMPPReceiver);
    }

    private void findViewElements() {

        // The header is inflated without a parent and added to the ListView itself, not to
        // settingItems, so adapter positions start at the first section row. addHeaderView runs
        // before setAdapter in initViewElements, which older ListView versions require.
        LinearLayout headerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.security_settings_header, null);
        enableScheduleCheckBox = (CheckBox) headerLayout.findViewById(R.id.security_settings_enable_schedule_cb);
        scheduleDetailsLayout = (TextView) headerLayout.findViewById(R.id.textView_security_settings_schedule_details);
        settingsList = (ListView) findViewById(R.id.security_settings_devices_list);
        settingsList.addHeaderView(headerLayout);
    }

    private void initViewElements() {
        scheduleDetailsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openWebView();
            }
        });
        enableScheduleCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isChecked already holds the toggled value when onClick runs. The box shows the
                // new state at once, and SecurityUPDATERequestListener resets it if the update
                // does not succeed.
                boolean enableSchedule = enableScheduleCheckBox.isChecked();
                performScheduleUpdateRequest(enableSchedule);

            }
        });
        // The adapter gets the same list object, so the in-place refills in DevicesRequestListener
        // show up after notifyDataSetChanged.
        settingItemAdapter = new ItemAdapter(this, settingItems);
        settingsList.setAdapter(settingItemAdapter);
    }

    /**
     * Only "1" and "2" lock the schedule controls. "0" and any other value leave them enabled.
     */
    private void manageUserLevelDisplay() {
        // Super ADMIN
        if (userLevel.equals("0")) {
        } else if (userLevel.equals("1") || userLevel.equals("2")) {
            this.scheduleDetailsLayout.setEnabled(false);
            this.enableScheduleCheckBox.setEnabled(false);
        }
    }

    private void openWebView() {

        // The native calendar (security_schedule) shows the schedules this web page shows.
        Intent webViewIntent = new Intent(SecuritySettingsActivity.this, security_schedule.class);
        // The URL is baseUri, the fixed path and the gateway id. acBarTitle carries the string
        // resource id as an int, not the text.
        webViewIntent.putExtra("webViewURL",
                String.format(HomeSysApplication.baseUri + "/mobile/sec_sched/%s", gatewayId));
        webViewIntent.putExtra("acBarTitle", R.string.actionbar_webview_secuSched);
        startActivity(webViewIntent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void performScheduleUpdateRequest(boolean enable) {
        // Sends only the securitySchedule field, 1 for on and 0 for off, in a partial gateway
        // update. The listener keeps the requested state so it can restore the opposite on
        // failure.
        setProgressBarIndeterminateVisibility(true);
        mDialog1.show();
        GatewaySettingsData gatewayData = new GatewaySettingsData();
        GatewaySettings gatewaySettings = new GatewaySettings();
        gatewaySettings.setSecuritySchedule(enable ? 1 : 0);
        gatewayData.setGatewaySettings(gatewaySettings);
        GatewayUPDATERequest updateRequest = new GatewayUPDATERequest(gatewayId, gatewayData);
        HomeSysApplication.spiceManager.execute(updateRequest, new SecurityUPDATERequestListener(enable));
    }

    /**
     * Maps a row checkbox to a device update that sets only one part-arm mode; unchecking a
     * part-arm 2 row, for example, sends partarm2Mode 0. The listener carries the device and the
     * section so checkPartAlarm can apply or revert the result.
     */
    private void performOnOffAlarmMode(boolean alarmOn, boolean isPartArm1, Device device) {
        setProgressBarIndeterminateVisibility(true);
        mDialog1.show();
        DeviceSettingsData deviceData = new DeviceSettingsData();
        DeviceSettings deviceSettings = new DeviceSettings();
        if (isPartArm1) {
            if (alarmOn) {
                deviceSettings.setPartarm1Mode(1);
            } else {
                deviceSettings.setPartarm1Mode(0);
            }
        } else {
            if (alarmOn) {
                deviceSettings.setPartarm2Mode(1);
            } else {
                deviceSettings.setPartarm2Mode(0);
            }
        }
        deviceData.setDeviceSettings(deviceSettings);
        DeviceUPDATERequest updateRequest = new DeviceUPDATERequest(gatewayId, device.getDeviceId(), deviceData);
        HomeSysApplication.spiceManager.execute(updateRequest, new DeviceUPDATERequestListener(alarmOn, device, isPartArm1));
    }

    /**
     * Same pattern for the voice-siren footers, but the flag lives on the gateway, so a gateway
     * update is sent with just one of the two siren fields set.
     */
    private void performOnOffSirenSound(boolean alarmOn, boolean isPartArm1) {
        setProgressBarIndeterminateVisibility(true);
        mDialog1.show();
        GatewaySettingsData gatewayData = new GatewaySettingsData();
        GatewaySettings gatewaySettings = new GatewaySettings();
        if (isPartArm1) {
            gatewaySettings.setPlayAlertSirenSoundPartarm1(alarmOn ? 1 : 0);
        } else {
            gatewaySettings.setPlayAlertSirenSoundPartarm2(alarmOn ? 1 : 0);
        }
        gatewayData.setGatewaySettings(gatewaySettings);
        GatewayUPDATERequest updateRequest = new GatewayUPDATERequest(gatewayId, gatewayData);
        HomeSysApplication.spiceManager.execute(updateRequest, new GatewayUPDATERequestListener(alarmOn, isPartArm1));

    }

    private void performGatewayGetRequest(boolean useCache) {
        setProgressBarIndeterminateVisibility(true);
        mDialog1.show();
        GatewayGETRequest getRequest = new GatewayGETRequest(gatewayId);
        if (useCache) {
            // cached data is considered valid for one day
            HomeSysApplication.spiceManager.getFromCacheAndLoadFromNetworkIfExpired(getRequest, getRequest.createCacheKey(),
                    86400000L, new GatewayRequestListener());
        } else {
            // An expiry of -1 makes RoboSpice treat any cached copy as expired, so this path
            // always goes to the network and stores the answer under the request's cache key.
            HomeSysApplication.spiceManager.execute(getRequest, getRequest.createCacheKey(), -1L,
                    new GatewayRequestListener());
        }
    }

    @Override
    protected void performRequest(boolean useCache, Object... params) {
        DevicesGETRequest request = new DevicesGETRequest(gatewayId);
        mDialog1.show();
        setProgressBarIndeterminateVisibility(true);
        if (useCache) {
            // cached data is considered valid for one day
            HomeSysApplication.spiceManager.getFromCacheAndLoadFromNetworkIfExpired(request, request.createCacheKey(),
                    86400000L, new DevicesRequestListener());
        } else {
            // Same forced network path as the gateway read, used when useCache is false.
            HomeSysApplication.spiceManager.execute(request, request.createCacheKey(), -1L, new DevicesRequestListener());
        }

    }

    @Override
    protected int getContentViewId() {
        // Layout for this screen. findViewElements expects it to contain
        // security_settings_devices_list.
        return R.layout.security_settings;
    }

    // ########################
    // # REQUEST LISTENERS #
    // ########################

    private class DevicesRequestListener implements RequestListener<Devices> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failed device read keeps the previous rows and, unlike the gateway read, does not
            // reveal the hidden content.
            mDialog1.dismiss();
            displayErrorToaster(spiceException);
        }

        @Override
        public void onRequestSuccess(Devices devices) {
            mDialog1.dismiss();
            // A null answer keeps the current rows.
            if (devices == null) {
                return;
            }
            // Cleared and refilled in place because the adapter holds this same list.
            settingItems.clear();
            settingItems.addAll(getItems(devices));
            settingItemAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Applies a part-arm mode to the first adapter entry whose device has the given id, then
     * redraws and re-caches that device. Both part-arm rows of a device wrap the same Device
     * object, so changing it once updates both rows, which is why the loop can return at the first
     * match.
     */
    private void checkPartAlarm(int deviceId, boolean isPartArm1, boolean alarmOn) {
        int count = settingItemAdapter.getCount();
        for (int i = 0; i < count; i++) {

            // Headers and footers fail this test. ListItem extends Device, so every row passes and
            // is unwrapped below.
            if (settingItemAdapter.getItem(i) instanceof Device) {
                Device device = null;
                if (settingItemAdapter.getItem(i) instanceof ListItem) {
                    // The row's data is the wrapped device, not the ListItem's inherited Device
                    // state.
                    device = ((ListItem) (settingItemAdapter.getItem(i))).getDevice();
                } else {
                    device = (Device) (settingItemAdapter.getItem(i));
                }

                if (device == null) {
                    Utils.debugger.logDebug(TAG, "Device is null");
                } else {
                    Utils.debugger.logDebug(TAG, "Device " + (i + 1) + " id : " + device.getDeviceId() + " desc :" + device.toString());
                    if (device.getDeviceId().intValue() == deviceId) {
                        // Settings are non-null here because getItems drops devices without
                        // settings.
                        DeviceSettings deviceSettings = device.getDeviceSettings();
                        if (isPartArm1) {
                            deviceSettings.setPartarm1Mode(alarmOn ? 1 : 0);
                        } else {
                            deviceSettings.setPartarm2Mode(alarmOn ? 1 : 0);
                        }
                        device.setDeviceSettings(deviceSettings);
                        settingItemAdapter.notifyDataSetChanged();
                        updateCache(device);
                        return;
                    }

                }
            }
        }
    }

    private void updateCache(Device device) {
        HomesysSpiceManager spiceManager = HomeSysApplication.spiceManager;
        String gatewayIdString = String.valueOf(gatewayId);
        String deviceIdString = String.valueOf(device.getDeviceId());
        // The key is "device-" plus gateway id and device id, so gateway 7 and device 12 give
        // "device-7-12".
        spiceManager.putInCache(Device.class, "device-" + gatewayIdString + "-" + deviceIdString, device);
    }

    /**
     * Builds the list as header 1, part-arm 1 rows, footer 1, header 2, part-arm 2 rows, footer 2,
     * leaving out empty parts. For example, take A, a voice siren with modes 1 and 5, and B, with
     * modes 0 and -1. The result is header 1, A, B, footer 1, header 2, B. There is no footer 2
     * because A has no valid part-arm 2 mode.
     */
    private List<Item> getItems(Devices devices) {
        List<Item> partArm1List = new ArrayList<Item>();
        List<Item> partArm2List = new ArrayList<Item>();
        List<Item> resultList = new ArrayList<Item>();

        boolean partArm1VoiceSirenAdded = false;
        boolean partArm2VoiceSirenAdded = false;

        for (Device device : devices.getDevices()) {

            // Devices of these three types never get a row.
            if (Device.DEVICE_TYPE_ENUM.PIR_DETECTOR819.getValue().equals(device.getDeviceType())
                    || Device.DEVICE_TYPE_ENUM.SLIGHT.getValue().equals(device.getDeviceType())
                    || Device.DEVICE_TYPE_ENUM.SIREN.getValue().equals(device.getDeviceType())) {
                continue;
            }
            DeviceSettings deviceSettings = device.getDeviceSettings();
            if (deviceSettings == null) {
                continue;
            }

            Integer partArmOneMode = deviceSettings.getPartarm1Mode();
            Integer partArmTwoMode;
            Log.e(TAG, "" + deviceSettings.getName());
            Log.e(TAG, "partArmOneMode ; " + partArmOneMode);
            // A null part-arm 1 mode drops the device from both sections, even when its part-arm 2
            // mode is set.
            if (partArmOneMode == null) {
                continue;
            }
            // Only modes 0, 1 and -1 get a row. handleDeviceType shows -1 as checked and locked.
            if (partArmOneMode == 0 || partArmOneMode == 1 || partArmOneMode == -1) {
                partArm1List.add(new ListItem(this, device, true));
                if (device.getDeviceType().equals(Device.DEVICE_TYPE_ENUM.VOICE_SIREN.getValue()) && !partArm1VoiceSirenAdded) {
                    partArm1VoiceSirenAdded = true;
                }
            }
            partArmTwoMode = deviceSettings.getPartarm2Mode();
            // The part-arm 2 mode is checked for null here because, unlike part-arm 1, a null
            // value only skips this section.
            if (partArmTwoMode != null && (partArmTwoMode == 0 || partArmTwoMode == 1 || partArmTwoMode == -1)) {
                partArm2List.add(new ListItem(this, device, false));
                if (device.getDeviceType().equals(Device.DEVICE_TYPE_ENUM.VOICE_SIREN.getValue()) && !partArm2VoiceSirenAdded) {
                    partArm2VoiceSirenAdded = true;
                }
            }

        }
        // Each section gets a header only when it is non-empty, and a siren footer only when it
        // holds at least one voice siren.
        if (!partArm1List.isEmpty()) {
            resultList.add(new ListHeader(getResources().getString(R.string.security_settings_schedule_partial_arm1)));
        }
        resultList.addAll(partArm1List);
        if (!partArm1List.isEmpty() && partArm1VoiceSirenAdded) {
            resultList.add(new ListFooter(this, true));
        }
        if (!partArm2List.isEmpty()) {
            resultList.add(new ListHeader(getResources().getString(R.string.security_settings_schedule_partial_arm2)));
        }
        resultList.addAll(partArm2List);

        if (!partArm2List.isEmpty() && partArm2VoiceSirenAdded) {
            resultList.add(new ListFooter(this, false));
        }
        return resultList;
    }

    /*************************************************************************************
     * 
     * SpiceRequest listener
     *************************************************************************************/

    private class GatewayRequestListener implements RequestListener<Gateway> {

        @Override
        public void onRequestFailure(SpiceException spicexp) {
            mDialog1.dismiss();
            displayErrorToaster(spicexp);
            // Content is revealed even on failure so the screen is not left blank.
            findViewById(android.R.id.content).setVisibility(View.VISIBLE);
        }

        @Override
        public void onRequestSuccess(Gateway gateway) {
            // A null gateway or null settings leaves the checkbox and siren flags as they were but
            // still reveals the content below.
            if (gateway != null) {
                SecuritySettingsActivity.this.gateway = gateway;
                GatewaySettings gatewaySettings = gateway.getGatewaySettings();
                if (gatewaySettings != null) {
                    int securitySchedule = gatewaySettings.getSecuritySchedule();

                    // The schedule counts as on only when the value is exactly 1.
                    enableScheduleCheckBox.setChecked(securitySchedule == 1);
                    sirenSoundPartarm1 = gatewaySettings.getPlayAlertSirenSoundPartarm1();
                    sirenSoundPartarm2 = gatewaySettings.getPlayAlertSirenSoundPartarm2();
                    // Redraws the footers so they read the new siren flags.
                    settingItemAdapter.notifyDataSetChanged();

                }

            }
            mDialog1.dismiss();
            findViewById(android.R.id.content).setVisibility(View.VISIBLE);
        }

    }

    private class SecurityUPDATERequestListener implements RequestListener<GenericResponse> {

        boolean enableScheduleState;

        SecurityUPDATERequestListener(boolean enableScheduleState) {
            this.enableScheduleState = enableScheduleState;
        }

        @Override
        public void onRequestFailure(SpiceException spicexp) {
            mDialog1.dismiss();
            displayErrorToaster(spicexp);
            // The checkbox toggled on click, so failure sets it back to the opposite of the
            // requested state.
            enableScheduleCheckBox.setChecked(!enableScheduleState);
        }

        @Override
        public void onRequestSuccess(GenericResponse result) {
            // Starts from the reverted state. Only a non-null answer with errorId 0 keeps the
            // requested one, so a null answer also reverts.
            boolean checked = !enableScheduleState;

            if (result != null) {
                int errorId = result.getErrorId();
                if (errorId != 0) {
                    // The server's error text is shown only where the toast_display resource is
                    // true.
                    if (getResources().getBoolean(R.bool.toast_display)) {
                        Toast.makeText(SecuritySettingsActivity.this, result.getErrorDesc(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    checked = enableScheduleState;
                }

            }
            enableScheduleCheckBox.setChecked(checked);
            mDialog1.dismiss();
        }
    }

    private class DeviceUPDATERequestListener implements RequestListener<GenericResponse> {

        boolean alarmOn;
        Device device;
        boolean isPartArm1;

        DeviceUPDATERequestListener(boolean alarmOn, Device device, boolean isPartArm1) {
            this.alarmOn = alarmOn;
            this.device = device;
            this.isPartArm1 = isPartArm1;
        }

        @Override
        public void onRequestFailure(SpiceException spicexp) {
            mDialog1.dismiss();
            displayErrorToaster(spicexp);
            // Reverts the model: the inverse of the requested mode is written into the device and
            // its cached copy, and the row is redrawn from it.
            checkPartAlarm(device.getDeviceId(), isPartArm1, !alarmOn);
        }

        @Override
        public void onRequestSuccess(GenericResponse result) {
            // Same decision as the schedule listener, applied through checkPartAlarm, which writes
            // the result into the device and the cache whether it keeps or reverts the change.
            boolean checked = !alarmOn;

            if (result != null) {
                int errorId = result.getErrorId();
                if (errorId != 0) {
                    if (getResources().getBoolean(R.bool.toast_display)) {
                        Toast.makeText(SecuritySettingsActivity.this, result.getErrorDesc(), Toast.LENGTH_LONG).show();
                    }
                } else {

                    checked = alarmOn;
                }

            }
            checkPartAlarm(device.getDeviceId(), isPartArm1, checked);

            mDialog1.dismiss();
        }
    }

    private class GatewayUPDATERequestListener implements RequestListener<GenericResponse> {

        boolean alarmOn;
        boolean isPartArm1;

        GatewayUPDATERequestListener(boolean alarmOn, boolean isPartArm1) {
            this.alarmOn = alarmOn;
            this.isPartArm1 = isPartArm1;
        }

        @Override
        public void onRequestFailure(SpiceException spicexp) {
            mDialog1.dismiss();
            displayErrorToaster(spicexp);
            // No field changed, so redrawing makes the footer read the old siren flags again and
            // undo the click, once both flags are known.
            settingItemAdapter.notifyDataSetChanged();
        }

        @Override
        public void onRequestSuccess(GenericResponse result) {
            if (result != null) {
                int errorId = result.getErrorId();
                if (errorId != 0) {
                    if (getResources().getBoolean(R.bool.toast_display)) {
                        Toast.makeText(SecuritySettingsActivity.this, result.getErrorDesc(), Toast.LENGTH_LONG).show();
                    }
                } else {

                    // The held gateway's settings are updated too, so the copy cached below
                    // matches the new flag. With no gateway or no settings, only the fields change
                    // and nothing is cached.
                    GatewaySettings cachedSettings = gateway != null ? gateway.getGatewaySettings() : null;
                    if (isPartArm1) {
                        sirenSoundPartarm1 = alarmOn ? 1 : 0;
                        if (cachedSettings != null) {
                            cachedSettings.setPlayAlertSirenSoundPartarm1(sirenSoundPartarm1);
                        }
                    } else {
                        sirenSoundPartarm2 = alarmOn ? 1 : 0;
                        if (cachedSettings != null) {
                            cachedSettings.setPlayAlertSirenSoundPartarm2(sirenSoundPartarm2);
                        }
                    }
                    HomesysSpiceManager spiceManager = HomeSysApplication.spiceManager;
                    String gatewayIdString = String.valueOf(gatewayId);

                    if (cachedSettings != null) {
                        // Stored under "gateway-" plus the id, for example "gateway-7".
                        spiceManager.putInCache(Gateway.class, "gateway-" + gatewayIdString, gateway);
                    }
                    settingItemAdapter.notifyDataSetChanged();
                }

            }
            mDialog1.dismiss();
        }
    }

    /*************************************************************************************
     * 
     * Adapter and contents
     *************************************************************************************/
    public class ItemAdapter extends BaseAdapter {
        /**
         * Same list object as settingItems. Positions here exclude the ListView header view.
         */
        List<Item> items;
        Context context;

        public ItemAdapter(Context context, List<Item> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Item getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it is not stable across refreshes.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Three types give ListView a separate recycle pool per type, so a convertView handed
            // to fillView was made for the same kind of item.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            if (getItem(position) instanceof ListHeader) {
                return TYPE_HEADER;
            } else if (getItem(position) instanceof ListFooter) {
                return TYPE_FOOTER;
            }

            return TYPE_ROW;
        }

        @SuppressWarnings("null")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Utils.debugger.logDebug(getClass().getSimpleName(), "Building view from results");

            // fillView is given a null parent, so each view is inflated without a parent and the
            // XML root's layout parameters are not applied.
            LayoutInflater inflate = LayoutInflater.from(context);

            // Fill the view
            return items.get(position).fillView(convertView, getItemViewType(position), inflate, null);
        }

    }

    /**
     * Section title row. It clears click handling so tapping a title does nothing.
     */
    class ListHeader implements Item {

        private String value;

        public ListHeader(String value) {
            this.value = value;
        }

        @Override
        public View fillView(View convertView, int viewType, LayoutInflater inflate, ViewGroup parent) {
            Utils.debugger.logDebug(getClass().getSimpleName(), "Building header view ");
            View view;
            // viewType is always this item's own type, and ListView recycles per type, so a new
            // view is inflated only when convertView is null.
            if (convertView == null || viewType == TYPE_ROW || viewType == TYPE_FOOTER) {
                // With a null parent, inflate returns the inflated layout root itself.
                view = inflate.inflate(R.layout.list_header, parent);

            } else {
                view = convertView;
            }

            TextView headerText = (TextView) view.findViewById(R.id.textView_detailHeader);
            // Guarded so a layout without this id still yields a row, just without text.
            if (headerText != null) {
                headerText.setText(this.value);
            }
            view.setClickable(false);
            view.setOnClickListener(null);
            return view;
        }

    }

    /**
     * Voice-siren switch closing a section. isPartArm1List picks which gateway flag it shows and
     * sends.
     */
    class ListFooter implements Item {
        public ImageView iconView;
        public TextView titleView;
        public CheckBox onOff;
        Context context;
        boolean isPartArm1List = false;

        public ListFooter(Context context, boolean isPartArm1List) {
            this.context = context;
            this.isPartArm1List = isPartArm1List;
        }

        @Override
        public View fillView(View convertView, int viewType, LayoutInflater inflate, ViewGroup parent) {

            Utils.debugger.logDebug(getClass().getSimpleName(), "Building footer view ");
            View view;

            if (convertView == null || viewType == TYPE_ROW || viewType == TYPE_HEADER) {
                view = inflate.inflate(R.layout.security_sensor_item, parent);
            } else {
                view = convertView;
            }

            iconView = (ImageView) view.findViewById(R.id.sensor_icon);
            titleView = (TextView) view.findViewById(R.id.sensor_title);
            onOff = (CheckBox) view.findViewById(R.id.sensor_checkbox);
            String userLevel = HomeSysSettings.getUserLevel(context);
            // Users at level "1" or "2" see the switch but cannot change it.
            if ("1".equals(userLevel) || "2".equals(userLevel)) {
                onOff.setEnabled(false);
            }
            // The listener is replaced on every bind, so a recycled view always targets this
            // footer's section.
            onOff.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    performOnOffSirenSound(onOff.isChecked(), isPartArm1List);
                }
            });

            titleView.setText(R.string.security_settings_voice_upon_detection);
            iconView.setImageResource(new Device().get_device_picto("VOICE_SIREN"));
            // Nothing is set until both siren flags are loaded, so until then the box keeps
            // whatever state the view already had. With flags 1 and 0, only the part-arm 1 footer
            // is checked.
            if (sirenSoundPartarm1 != null && sirenSoundPartarm2 != null) {
                boolean sirenChecked = isPartArm1List ? sirenSoundPartarm1 == 1 : sirenSoundPartarm2 == 1;
                onOff.setChecked(sirenChecked);
            }

            return view;
        }

    }

    /**
     * Device row for one section. Extending Device lets checkPartAlarm's instanceof Device test
     * match it, while the data shown and sent comes from the wrapped device.
     */
    class ListItem extends Device implements Item {
        public ImageView iconView;
        public TextView titleView;
        public CheckBox onOff;
        boolean isPartArm1List = false;
        Device device;
        Context context;
        private static final String TAG = "ListItem";

        public ListItem(Context context, Device device, boolean isPartArm1List) {
            this.device = device;
            this.context = context;
            this.isPartArm1List = isPartArm1List;
        }

        public Device getDevice() {
            return device;

        }

        @Override
        public View fillView(View convertView, int viewType, LayoutInflater inflate, ViewGroup parent) {

            View view;

            if (convertView == null || viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
                // With a null parent and attachToRoot false, inflate returns the new root
                // unattached.
                view = inflate.inflate(R.layout.security_sensor_item, parent, false);
            } else {
                view = convertView;
            }

            Utils.debugger.logDebug(getClass().getSimpleName(), "Building row - recycle view ");

            iconView = (ImageView) view.findViewById(R.id.sensor_icon);
            titleView = (TextView) view.findViewById(R.id.sensor_title);
            onOff = (CheckBox) view.findViewById(R.id.sensor_checkbox);

            String userLevel = HomeSysSettings.getUserLevel(context);
            if ("1".equals(userLevel) || "2".equals(userLevel)) {
                onOff.setEnabled(false);
            }

            // Rebound on every bind, so a recycled view sends the update for this row's device and
            // section.
            onOff.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    performOnOffAlarmMode(onOff.isChecked(), isPartArm1List, device);
                }
            });

            String name = "";
            // A device without settings throws here. The exception is logged and the row gets an
            // empty title.
            try {
                name = device.getDeviceSettings().getName();
            } catch (Exception e) {
                Utils.debugger.logError(TAG, e.getMessage(), e);
            }

            titleView.setText(name);
            iconView.setImageResource(device.getPictoResId());
            // Sets the checkbox from the mode of this row's own section.
            handleDeviceType(device.getDeviceSettings());

            return view;
        }

        /**
         * Sets the checkbox state from the section's mode. A null settings object or a null mode
         * leaves the box untouched.
         */
        private void handleDeviceType(DeviceSettings deviceSettings) {
            if (deviceSettings == null) {
                return;
            }

            Integer deviceMode;
            if (isPartArm1List) {
                deviceMode = deviceSettings.getPartarm1Mode();
            } else {
                deviceMode = deviceSettings.getPartarm2Mode();
            }

            if (deviceMode == null) {
                return;
            }

            switch (deviceMode) {
            // -1 is shown as on, and setClickable(false) makes the box ignore taps.
            case -1:
                onOff.setChecked(true);
                onOff.setClickable(false);
                return;
            case 0:
                onOff.setChecked(false);
                break;
            case 1:
                onOff.setChecked(true);
                break;

            // Any other value leaves the box as it was and is only logged.
            default:
                Utils.debugger.logDebug("ListItem", "PartArm" + (isPartArm1List ? " 1 " : " 2 ") + "mode has an illegal value");
                break;
            }
        }

    }
}
