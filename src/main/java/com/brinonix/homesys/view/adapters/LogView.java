/*
 * Row view for one log entry. It inflates list_log_row into itself, keeps the icon, time and
 * description views, and implements RoboSpice's SpiceListItemView so spice list code can read the
 * bound Log and its single image view. update stores the log and sets time and description; the
 * icon is set by LogListAdapter, not here.
 */
package com.brinonix.homesys.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.logs.Log;
import com.octo.android.robospice.spicelist.SpiceListItemView;

public class LogView extends RelativeLayout implements SpiceListItemView<Log>{
    ImageView logIcon;
    TextView description;
    TextView time;
    
    private Log log;
    
    public LogView(Context context) {
        super(context);
        inflateView(context);
    }
    
    private void inflateView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.list_log_row, this);
        logIcon = (ImageView) findViewById(R.id.log_icon);
        time = (TextView) findViewById(R.id.log_time);
        description = (TextView) findViewById(R.id.log_description);
    }
    
    @Override
    public void update(Log log) {
    	// Kept so getData returns the log last bound to this row, which may be recycled.
    	this.log = log;
        time.setText(log.getLogTimeString());
        description.setText(log.getDesc());
    }
    
	@Override
	public Log getData() {
		return log;
	}

	@Override
	public ImageView getImageView(int position) {
		return this.logIcon;
	}

	@Override
	public int getImageViewCount() {
		return 1;
	}
}
