/*
 * Keeps the icon, title and on/off check box of a sensor row, each looked up once from the
 * inflated view given to the constructor.
 */
package com.brinonix.homesys.view.holders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinonix.homesys.R;

public class SensorHolder {
    public ImageView icon;
    public TextView title;
    public CheckBox onOff;

    public SensorHolder(View inflateView){
        icon = (ImageView) inflateView.findViewById(R.id.sensor_icon);
        title = (TextView) inflateView.findViewById(R.id.sensor_title);
        onOff = (CheckBox) inflateView.findViewById(R.id.sensor_checkbox);
    }
}
