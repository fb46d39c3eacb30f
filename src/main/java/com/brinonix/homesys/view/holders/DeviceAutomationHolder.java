/*
 * Caches the views of one device row, each found once in the constructor from an inflated view.
 * The row has an icon, a title and a description, a dimmer seek bar, a shutter block with up, stop
 * and down buttons, and a plug on/off button, so one holder covers any of these device kinds.
 */
package com.brinonix.homesys.view.holders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinonix.homesys.R;

public class DeviceAutomationHolder {
    public ImageView icon;
    public TextView title;
    public TextView description;
    public SeekBar intensityDimmerSeekbar;
    public RelativeLayout shutterLayout;
    public ImageButton upShutterButton;
    public ImageButton stopShutterButton;
    public ImageButton downShutterButton;
    public ImageButton plugButton;

    public DeviceAutomationHolder(View inflatedView){

        icon = (ImageView) inflatedView.findViewById(R.id.device_icon);
        title = (TextView) inflatedView.findViewById(R.id.device_title);
        description = (TextView) inflatedView.findViewById(R.id.device_description);
        intensityDimmerSeekbar = (SeekBar) inflatedView.findViewById(R.id.dimmer_intensity_sb);
        // The dimmer bar runs from 0 to 100, so its progress reads directly as a percentage.
        intensityDimmerSeekbar.setMax(100);
        shutterLayout = (RelativeLayout) inflatedView.findViewById(R.id.shutter_layout);
        upShutterButton = (ImageButton) inflatedView.findViewById(R.id.shutter_up_btn);
        stopShutterButton = (ImageButton) inflatedView.findViewById(R.id.shutter_stop_btn);
        downShutterButton = (ImageButton) inflatedView.findViewById(R.id.shutter_down_btn);
        plugButton = (ImageButton) inflatedView.findViewById(R.id.plug_on_off_btn);

    }
}
