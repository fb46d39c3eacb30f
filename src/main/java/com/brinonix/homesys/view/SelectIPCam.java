/*
 * Screen for choosing how an IP camera connects, with one Wi-Fi button and one Ethernet button.
 * Both buttons open QRCodeGenActivity with the same slide-left transition, so the choice does not
 * change where the user goes. The settings action is hidden, and going back plays the reverse
 * slide.
 */
package com.brinonix.homesys.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.brinonix.homesys.R;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.brinonix.homesys.view.contextualsettings.QRCodeGenActivity;

public class SelectIPCam extends Activity{

	ImageButton img_wifi,img_eth;

	/**
	 * Re-applies the background after a configuration change delivered to this activity.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);	   
	    BackgroundUtils.displayBackground(getApplicationContext(), this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The action bar feature must be requested before setContentView adds content.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camselect);
		
		BackgroundUtils.displayBackground(getApplicationContext(), this);
		
		ActionBarUtils.setActionBar(this, R.layout.action_bar_home, R.string.actionbar_live);

		img_wifi = (ImageButton)findViewById(R.id.img_wifi);
		img_eth = (ImageButton)findViewById(R.id.imgEth);
		
		// The Wi-Fi and Ethernet listeners start the same activity with no extras.
		img_wifi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SelectIPCam.this, QRCodeGenActivity.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		img_eth.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SelectIPCam.this, QRCodeGenActivity.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				
			}
		});
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.general_action_bar, menu);
		// The shared action bar menu is reused, but its settings item is hidden on this screen.
		menu.findItem(R.id.action_settings).setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after super.onBackPressed so the slide-right animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
	
}
