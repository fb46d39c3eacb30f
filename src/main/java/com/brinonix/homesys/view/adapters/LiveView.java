/*
 * Row view for the live camera list. It inflates live_item into itself and keeps the snapshot
 * image, the name label and the play icon for the adapter to fill. update copies only the device's
 * name; the play icon starts hidden and is shown by the adapter once a snapshot is displayed.
 */
package com.brinonix.homesys.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.devices.Device;
import com.brinonix.homesys.datav2.devices.DeviceSettings;

public class LiveView extends RelativeLayout{
    ImageView snapshot;
    TextView name;
    ImageView play;
    
    public LiveView(Context context) {
        super(context);
        inflateView(context);
        
        // Stays hidden until the adapter takes its display branch for this row.
        play.setVisibility(View.GONE);
    }
    
    private void inflateView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.live_item, this);
        snapshot = (ImageView) findViewById(R.id.live_item_snapshot);
        name = (TextView) findViewById(R.id.live_item_name);
        play = (ImageView) findViewById(R.id.live_retry_play);
    }
    
    public void update(Device live) {
    	DeviceSettings settings = live.getDeviceSettings();
    	 // With no settings or no name, the label keeps its previous text, which on a recycled row
    	 // is the name of the device it showed before.
    	 if (settings != null) {
    	        String title = settings.getName();
    	        if (title != null) {
    	            name.setText(title);
    	        }
    	    }
        
    }

}
