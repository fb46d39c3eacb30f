/*
 * Binds each camera Device to one settings row, with controls for name, PIR detection, continuous
 * recording, pet immunity and sensitivity. A control is shown only when the device settings carry
 * a value for it. getView gets or creates a CamerasSettingsHolder kept in the row's tag, detaches
 * the previous listeners, writes the values, and then attaches fresh listeners through
 * initCallbacks. Because of that order, values set by code never reach the activity; only user
 * edits do. Every edit passes the device and holder to
 * VideosSettingsActivity.performDeviceUpdateRequest. The context given to the constructor must be
 * that activity, since getView casts it for the callbacks and for the Enter key handling.
 */
package com.brinonix.homesys.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.devices.Device;
import com.brinonix.homesys.datav2.devices.DeviceSettings;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.Utils;
import com.brinonix.homesys.view.contextualsettings.VideosSettingsActivity;
import com.brinonix.homesys.view.holders.CamerasSettingsHolder;

import java.util.List;

public class CameraListAdapter extends ArrayAdapter<Device> {
    private static final String TAG = CameraListAdapter.class.getSimpleName();

    private List<Device> devicesList;
    private Context ctxt;
    /**
     * Scratch fields overwritten by each getView call that has a settings object; they keep no
     * per-row state between calls.
     */
    String name = "";
    String cameraString = "";



    public CameraListAdapter(Context ctxt, List<Device> objects) {
        super(ctxt, 0, objects);
        this.devicesList = objects;
        this.ctxt = ctxt;
    }


    /**
     * Sends every editable control of the row to the activity. The checked-change listeners are
     * set, so each call replaces the previous one on a recycled row. The text watcher is added and
     * kept in the name field's tag, from which getView removes it before the row is bound again.
     */
    public void initCallbacks(final VideosSettingsActivity activity, final Device device, final CamerasSettingsHolder holder){

        // Fires on every sensitivity change, whichever level the user picks.
        holder.pirLevelRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                performDeviceUpdateRequest(activity, device, holder);
            }
        });

        holder.continuousCB.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                performDeviceUpdateRequest(activity, device, holder);
            }


        });

        holder.pirCB.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                performDeviceUpdateRequest(activity, device, holder);
            }


        });

        holder.petCB.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                performDeviceUpdateRequest(activity, device, holder);
            }


        });


        // afterTextChanged runs after every edit, so typing a five-letter name sends five update
        // requests, each carrying the text as it stands at that moment.
        TextWatcher nameWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                performDeviceUpdateRequest(activity, device, holder);
            }


        };
        holder.cameraEditName.addTextChangedListener(nameWatcher);
        holder.cameraEditName.setTag(nameWatcher);

    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Indexes the same list handed to the ArrayAdapter superclass, so positions line up with
        // the count the list view uses.
        Device camera = devicesList.get(position);

        CamerasSettingsHolder holder;

        // A new row is inflated against the parent for its layout params but not attached; its
        // holder goes into the view tag so recycled rows skip the view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(ctxt).inflate(R.layout.video_settings_row, parent, false);
            holder = new CamerasSettingsHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CamerasSettingsHolder) convertView.getTag();
        }

        // Detaches the listeners of the previously bound device before new values are set.
        holder.pirLevelRG.setOnCheckedChangeListener(null);
        holder.continuousCB.setOnCheckedChangeListener(null);
        holder.pirCB.setOnCheckedChangeListener(null);
        holder.petCB.setOnCheckedChangeListener(null);
        if (holder.cameraEditName.getTag() instanceof TextWatcher) {
            holder.cameraEditName.removeTextChangedListener((TextWatcher) holder.cameraEditName.getTag());
        }

        // Runs on every bind, so a recycled row gets the user-level restrictions again before it
        // shows values.
        manageUserLevelDisplay(holder);


        DeviceSettings deviceSettings = camera.getDeviceSettings();
        if(deviceSettings != null){

            //Camera name
            cameraString = ctxt.getResources().getString(R.string.device_camera);
            // A null name hides both the label and the editor. For a name "Garage", the label
            // reads the device_camera string, a space, then "Garage", while the editor holds
            // "Garage" alone.
            if((name = deviceSettings.getName()) != null){
                Utils.debugger.logDebug(TAG, "camera name : " + name );
                holder.cameraName.setVisibility(View.VISIBLE);
                holder.cameraEditName.setVisibility(View.VISIBLE);
                holder.cameraName.setText(cameraString + " " + name);
                holder.cameraEditName.setText(name);
            }else {
                holder.cameraName.setVisibility(View.GONE);
                holder.cameraEditName.setVisibility(View.GONE);
            }

            // Only the key-down of Enter is handled; it calls onBackPressed on the context cast to
            // Activity and returns true, which consumes the event. Every other key returns false
            // and gets default handling.
            holder.cameraEditName.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                            (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        ((Activity) ctxt).onBackPressed();
                        return true;
                    }
                    return false;
                }
            });


            //PIR detection - active/inactive
            Integer enableDetection = deviceSettings.getEnableDetection();
            // Both null and -1 hide the PIR section. Values other than 0 and 1 leave the section
            // visible with the checkbox in whatever state the recycled row last had.
            if((enableDetection != null) &&
                    (enableDetection != -1)){
                holder.pirLayout.setVisibility(View.VISIBLE);
                if(enableDetection == 1) holder.pirCB.setChecked(true);
                if(enableDetection == 0) holder.pirCB.setChecked(false);
            }else {
                holder.pirLayout.setVisibility(View.GONE);
            }

            //CONTINUOUS recording
            Integer continuousRecording = deviceSettings.getContinuousRecording();
            // Null hides the section; any value other than 0 or 1 leaves the checkbox in its
            // recycled state.
            if(continuousRecording != null){
                holder.continuousLayout.setVisibility(View.VISIBLE);
                if(continuousRecording == 1) holder.continuousCB.setChecked(true);
                if(continuousRecording == 0) holder.continuousCB.setChecked(false);
            }else {
                holder.continuousLayout.setVisibility(View.GONE);
            }

            //PET immune - Detection mode
            Integer detectionMode = deviceSettings.getDetectionMode();
            // The mapping differs from the others: mode 2 checks the pet box and mode 1 clears it.
            // Any other value leaves the recycled state.
            if(detectionMode != null){
                holder.petImmuneLayout.setVisibility(View.VISIBLE);
                if(detectionMode == 2) holder.petCB.setChecked(true);
                if(detectionMode == 1) holder.petCB.setChecked(false);
            }else {
                holder.petImmuneLayout.setVisibility(View.GONE);
            }

            //sensitivity level: valid values are 1 to 5
            Integer sensitivity = deviceSettings.getSensitivity();

            if(sensitivity != null){

                holder.pirSensitivity.setVisibility(View.VISIBLE);
                holder.pirLevelRG.setVisibility(View.VISIBLE);

                // For example, 3 checks R.id.level3, while 0 or 6 is logged and hides both the
                // label and the group.
                switch (sensitivity){
                    case 1: holder.pirLevelRG.check(R.id.level1); break;
                    case 2: holder.pirLevelRG.check(R.id.level2); break;
                    case 3: holder.pirLevelRG.check(R.id.level3); break;
                    case 4: holder.pirLevelRG.check(R.id.level4); break;
                    case 5: holder.pirLevelRG.check(R.id.level5); break;
                    default:
                        Utils.debugger.logDebug(TAG, sensitivity + " is an illegal value for the sensitivity level");
                        holder.pirSensitivity.setVisibility(View.GONE);
                        holder.pirLevelRG.setVisibility(View.GONE);
                        break;
                }

            }else {
                holder.pirSensitivity.setVisibility(View.GONE);
                holder.pirLevelRG.setVisibility(View.GONE);
            }



        }else {
            // Without a settings object, every section of the row is hidden.
            holder.cameraName.setVisibility(View.GONE);
            holder.cameraEditName.setVisibility(View.GONE);

            holder.pirLayout.setVisibility(View.GONE);
            holder.continuousLayout.setVisibility(View.GONE);
            holder.petImmuneLayout.setVisibility(View.GONE);
            holder.pirSensitivity.setVisibility(View.GONE);
            holder.pirLevelRG.setVisibility(View.GONE);
        }



        // Called last, so none of the programmatic setChecked, check or setText calls above reach
        // the activity.
        initCallbacks((VideosSettingsActivity) ctxt, camera, holder);   //Specify all the possible actions

        return convertView;
    }

    /**
     * Single point where each control's listener hands the bound device and the row's holder to
     * the activity.
     */
    private void performDeviceUpdateRequest(VideosSettingsActivity activity, Device camera, CamerasSettingsHolder holder){

        activity.performDeviceUpdateRequest(camera, holder);

    }


    /**
     * Level "0" leaves the controls untouched. Levels "1" and "2" disable the editor, the
     * checkboxes and the group. Any other value changes nothing.
     */
    private void manageUserLevelDisplay(CamerasSettingsHolder holder){

        String userLevel = HomeSysSettings.getUserLevel(ctxt);


        if(userLevel.equals("0")){
            //visualisation
        }else if (userLevel.equals("1") || userLevel.equals("2")){

            //interaction
            holder.cameraEditName.setEnabled(false);

            holder.pirCB.setEnabled(false);
            holder.continuousCB.setEnabled(false);
            holder.petCB.setEnabled(false);
            holder.pirLevelRG.setEnabled(false);

            // Disabling a RadioGroup does not disable its children, so each RadioButton inside is
            // disabled one by one.
            int count = holder.pirLevelRG.getChildCount();
            for (int i=0;i<count;i++){
                View o = holder.pirLevelRG.getChildAt(i);
                if (o instanceof RadioButton){
                    o.setEnabled(false);
                }
            }


        }
    }


}
