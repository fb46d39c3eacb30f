/*
 * Renders each Device as a row with an icon, a name, a status text and indicator images for SD
 * card, Ethernet, battery and signal, plus a mute toggle that only sirens get. getView decides
 * what to show from the device type and its reported levels, and it sets each indicator's
 * visibility again on every bind because rows are recycled. Taps are not handled here: a row tap
 * and a mute button tap are passed on to the MuteSirenCallback, which may be null.
 */
package com.brinonix.homesys.view.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.devices.Battery;
import com.brinonix.homesys.datav2.devices.Device;
import com.brinonix.homesys.datav2.devices.DeviceSettings;
import com.brinonix.homesys.datav2.devices.Signal;
import com.brinonix.homesys.utils.Utils;

import java.util.List;

public class SystemDevicesListAdapter extends ArrayAdapter<Device> {
    private static final String TAG = SystemDevicesListAdapter.class.getSimpleName();

    private List<Device> devicesList;
    private MuteSirenCallback callback;
    private Context ctxt;

    /**
     * Interface definition for a callback to be invoked
     */
    public interface MuteSirenCallback {

        /**
         * Mute/unmute the siren
         *
         * @param device
         *         the siren to mute/unmute
         */
        void updateMuteSiren(Device device);

        /**
         * Change device name
         *
         * @param device
         *         the device to rename
         */
        void changeDeviceName(Device device);

    }

    /**
     * Passes resource id 0 to the superclass because getView inflates system_device_row itself;
     * the same list is also kept in devicesList so getView can read it directly.
     */
    public SystemDevicesListAdapter(Context ctxt, List<Device> devicesList, MuteSirenCallback callback) {
        super(ctxt, 0, devicesList);
        this.devicesList = devicesList;
        this.callback = callback;
        this.ctxt = ctxt;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Device device = devicesList.get(position);
        DeviceSettings ds = device.getDeviceSettings();
        DeviceHolder deviceHolder;
        View rowView;
        // Only a fresh row gets a newly inflated layout and a new DeviceHolder in its tag; a
        // recycled row reuses the holder from its tag, so every view state below must be assigned
        // on each call.
        if (convertView == null) {
            rowView = LayoutInflater.from(ctxt).inflate(R.layout.system_device_row, parent, false);
            deviceHolder = new DeviceHolder(rowView);
            rowView.setTag(deviceHolder);
        } else {
            deviceHolder = (DeviceHolder) convertView.getTag();
            rowView = convertView;
        }
        final ImageView icon = deviceHolder.icon;
        TextView name = deviceHolder.name;
        TextView isMute = deviceHolder.active;
        ImageButton mute_btn = deviceHolder.mute_btn;
        TextView status = deviceHolder.status;

        ImageView sdCard = deviceHolder.sdCard;
        ImageView batteryLevel = deviceHolder.batteryLevel;
        ImageView batteryNo = deviceHolder.batteryNo;
        ImageView ethIcon = deviceHolder.ethIcon;
        ImageView signalLevel = deviceHolder.signalLevel;

        // The listener is replaced on each bind so that it holds the device now at this position,
        // not the one a recycled row showed before.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback != null) {
                    callback.changeDeviceName(device);
                }
            }
        });

        // device icon
        int picto = device.getPictoResId();
        // A picto id of -5 is replaced with 0 before use.
        if (picto == -5) {
            picto = 0;
        }
        // When the app's package name differs from the one written here, a CAMERA with a channel
        // id other than "0" gets a camera picto: the alert variant when its status is 0, and the
        // plain one otherwise.
        if (!ctxt.getPackageName().equals("com.evsp.worldtrend")) {

            if (device.getDeviceType().toString().equals("CAMERA") && device.getDeviceSettings().getChannel_id() != null) {
                if (!device.getDeviceSettings().getChannel_id().toString().equals("0")) {
                    if (device.getDeviceStatus() == 0) {
                        picto = R.drawable.picto_ivrcamera_alert;
                    } else {
                        picto = R.drawable.picto_ivrcamera;
                    }

                }
            }

        }
        icon.setImageResource(picto);

        String deviceName;
        // If reading the name throws, the error is logged and the row shows an empty name instead.
        try {
            deviceName = device.getDeviceSettings().getName();
        } catch (Exception e) {
            Utils.debugger.logError(TAG, e.getMessage(), e);
            deviceName = "";
        }
        name.setText(deviceName);

        // SD card status and ETH
        if (device.getDeviceType().equals(Device.DEVICE_TYPE_ENUM.CAMERA.toString())
                || device.getDeviceType().equals(Device.DEVICE_TYPE_ENUM.IVR.toString())) {

            // Both indicators start hidden so that a recycled row does not keep them. For CAMERA
            // or IVR, a non-null sdstatus decides the SD icon, which shows only for 1, and the
            // Ethernet icon stays hidden; without an sdstatus, a signal type of ETH shows the
            // Ethernet icon and hides the signal level.
            sdCard.setVisibility(View.GONE);
            ethIcon.setVisibility(View.GONE);
            if (ds.getSdstatus() != null) {
                Log.e(TAG, " Device : " + ds.getName() + " : " + ds.getSdstatus());
                if (ds.getSdstatus() == 1) {
                    sdCard.setVisibility(View.VISIBLE);
                } else {
                    sdCard.setVisibility(View.GONE);
                }

            } else {

                if (device.getSignal().getType() != null) {
                    Log.e(TAG, " device.getSignal().getType() " + device.getSignal().getType().toString());
                    if (device.getSignal().getType().toString().equals("ETH")) {
                        Log.e(TAG, device.getDeviceSettings().getName());
                        ethIcon.setVisibility(View.VISIBLE);
                        // The signal block further down can make this view visible again, because
                        // it runs whenever hide_system_battery is false.
                        signalLevel.setVisibility(View.GONE);
                    } else {
                        ethIcon.setVisibility(View.GONE);
                    }
                }

            }
        } else {
            sdCard.setVisibility(View.GONE);
            ethIcon.setVisibility(View.GONE);
        }

        // Battery and signal
        if (device.getDeviceType().equals(Device.DEVICE_TYPE_ENUM.REMOTE.toString())) {
            batteryLevel.setVisibility(View.GONE);
            signalLevel.setVisibility(View.GONE);
            batteryNo.setVisibility(View.GONE);
        } else {

            batteryNo.setVisibility(View.GONE);
            // When the hide_system_battery resource is true, the battery gauge and signal views of
            // non-remote devices are not changed here.
            if (!ctxt.getResources().getBoolean(R.bool.hide_system_battery)) {
                int bLevel = device.getBattery().getLevel();
                // Battery levels: -1 (unknown) logs a warning and hides the gauge, -2 and 255 hide
                // it, 128 swaps it for the batteryNo image, and any other value is turned into a
                // gauge icon by Battery.getBatteryIconResId; the IR_CONTROLER branch ends the same
                // way as the general one.
                if (bLevel == -1) {
                    // on n'a pas pu récupérer le niveau de batterie
                    Utils.debugger.logWarning(TAG, "Unknown device battery level");
                    batteryLevel.setVisibility(View.GONE);
                } else if (bLevel == -2 || bLevel == 255) {
                    batteryLevel.setVisibility(View.GONE);
                } else if (bLevel == 128) {
                    // power plugin
                    batteryLevel.setVisibility(View.GONE);
                    batteryNo.setVisibility(View.VISIBLE);
                } else if (device.getDeviceType().equals(Device.DEVICE_TYPE_ENUM.IR_CONTROLER.toString())) {
                    batteryLevel.setVisibility(View.VISIBLE);
                    int id = Battery.getBatteryIconResId(bLevel);
                    batteryLevel.setImageResource(id);
                } else {
                    // on a une valeur
                    int id = Battery.getBatteryIconResId(bLevel);
                    batteryLevel.setVisibility(View.VISIBLE);
                    batteryLevel.setImageResource(id);
                }
                int cLevel = device.getSignal().getLevel();
                // Signal follows the same pattern: it is always hidden for IVR, hidden for -1, -2
                // and 255, and otherwise shown with the icon that Signal.getSignalIconResId gives
                // for the level.
                if (device.getDeviceType().equals("IVR")) {
                    signalLevel.setVisibility(View.GONE);
                } else if (cLevel == -1) {
                    // on n'a pas pu récupérer le niveau de signal
                    signalLevel.setVisibility(View.GONE);
                } else if (cLevel == -2 || cLevel == 255) {
                    signalLevel.setVisibility(View.GONE);
                } else {
                    // on a une valeur
                    int id = Signal.getSignalIconResId(cLevel);

                    signalLevel.setVisibility(View.VISIBLE);
                    signalLevel.setImageResource(id);
                }
            }
        }


        // Manage mute/unmute for the siren
        if (device.getDeviceType().equals(Device.DEVICE_TYPE_ENUM.SIREN.toString())) {

            // Sirens replace the icon chosen above with picto_hsc05, so this must stay after the
            // picto logic.
            icon.setImageDrawable(ctxt.getResources().getDrawable(
                    R.drawable.picto_hsc05));
            isMute.setVisibility(View.VISIBLE);
            mute_btn.setVisibility(View.VISIBLE);
            // A mute_siren value of 0 shows Active with the checked button image; any other value
            // shows Mute with the unchecked one.
            isMute.setText(device.getDeviceSettings().getMute_siren() == 0 ? "Active" : "Mute");

            mute_btn.setBackground(device.getDeviceSettings().getMute_siren() == 0 ? ctxt.getResources().getDrawable(R.drawable.btn_check_on) : ctxt.getResources().getDrawable(R.drawable.btn_check_off));
            // The click only notifies the callback; the adapter does not change mute_siren itself,
            // so the row shows a new state only after the data changes and the list is redrawn.
            mute_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if(callback != null) {
                        callback.updateMuteSiren(device);
                    }
                }
            });

        } else {
            // Rows that are not sirens hide both controls, so a recycled siren row does not keep
            // showing them.
            isMute.setVisibility(View.GONE);
            mute_btn.setVisibility(View.GONE);
        }

        // manage status
        status.setText(device.getDeviceStatusDesc());

        Utils.debugger.logDebug(TAG, "Device name=" + device.getDeviceSettings().getName() + " " +
                "batterie lvl =" + device.getBattery().getLevel()
                + " signalLevel=" + device.getSignal().getLevel() + " desc=" + device.getDeviceStatusDesc()
                + " longDesc=" + device.getDeviceStatusLongDesc());

        return rowView;
    }

    /**
     * Caches the row's view lookups so that findViewById runs once per inflated row; the holder is
     * stored in the row's tag.
     */
    private class DeviceHolder {

        ImageView icon;
        ImageView sdCard, ethIcon, batteryLevel, signalLevel, batteryNo;
        TextView name;
        TextView status;
        TextView active;
        ImageButton mute_btn;


        public DeviceHolder(View rowView) {
            icon = (ImageView) rowView.findViewById(R.id.iconDevice);
            name = (TextView) rowView.findViewById(R.id.device_name);
            status = (TextView) rowView.findViewById(R.id.device_info);

            sdCard = (ImageView) rowView.findViewById(R.id.deviceSD);
            ethIcon = (ImageView) rowView.findViewById(R.id.deviceETH);
            batteryLevel = (ImageView) rowView.findViewById(R.id.deviceBattery);
            signalLevel = (ImageView) rowView.findViewById(R.id.deviceConnec);
            batteryNo = (ImageView) rowView.findViewById(R.id.deviceBatteryNo);

            active = (TextView) rowView.findViewById(R.id.active_mute);
            mute_btn = (ImageButton) rowView.findViewById(R.id.mute_check_box);

        }
    }

}
