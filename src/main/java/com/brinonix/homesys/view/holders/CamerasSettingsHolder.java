/*
 * Holds references to the camera settings row's views, each looked up once when the holder is
 * built from an inflated view, so the owner can read or change them directly. The row has a camera
 * name shown both as text and as an editable field, and three option blocks, PIR detector,
 * continuous recording and pet immune, each with its own layout and check box. It also has a PIR
 * sensitivity label with a radio group of levels.
 */
package com.brinonix.homesys.view.holders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinonix.homesys.R;

public class CamerasSettingsHolder {
    public TextView cameraName;
    public EditText cameraEditName;
    public RelativeLayout pirLayout;
    public RelativeLayout continuousLayout;
    public RelativeLayout petImmuneLayout;
    public CheckBox pirCB;
    public CheckBox continuousCB;
    public CheckBox petCB;
    public RadioGroup pirLevelRG;
    public TextView pirSensitivity;

    public CamerasSettingsHolder(View inflatedView){
        cameraName = (TextView) inflatedView.findViewById(R.id.videos_settings_camera_name);
        cameraEditName = (EditText) inflatedView.findViewById(R.id.videos_settings_camera_name_edit);
        pirLayout = (RelativeLayout) inflatedView.findViewById(R.id.videos_settings_pir_detector);
        continuousLayout = (RelativeLayout) inflatedView.findViewById(R.id.videos_settings_continuous_recording);
        petImmuneLayout = (RelativeLayout) inflatedView.findViewById(R.id.videos_settings_pet_immune);
        pirCB = (CheckBox) inflatedView.findViewById(R.id.videos_settings_pir_detector_cb);
        continuousCB = (CheckBox) inflatedView.findViewById(R.id.videos_settings_continuous_recording_cb);
        petCB = (CheckBox) inflatedView.findViewById(R.id.videos_settings_pet_immune_cb);
        pirSensitivity = (TextView) inflatedView.findViewById(R.id.pirsensitiv);
        pirLevelRG = (RadioGroup) inflatedView.findViewById(R.id.videos_settings_sensitivity_level_radiogroup);
    }
}
