/*
 * Builds and installs a custom action bar whose title comes from a string resource id. The bar
 * gets a grey background, or a transparent one in HomeActivity. Except for the login layout, its
 * back button triggers the activity's back handling. The returned layout can later be passed to
 * updateTitle to change the title in place.
 */
package com.brinonix.homesys.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinonix.homesys.HomeActivity;
import com.brinonix.homesys.R;

public class ActionBarUtils{
	public static RelativeLayout setActionBar(final Activity activity, int layout,
			int callSource){

		RelativeLayout actionBar = (RelativeLayout) activity.getLayoutInflater().inflate(layout, null);
		TextView title  = (TextView)actionBar.findViewById(R.id.action_bar_title);
		// callSource is used as a string resource id, e.g. R.string.addDevices, so setText(int)
		// looks it up; an int that is not a string resource throws Resources.NotFoundException.
		title.setText(callSource);
		// Requires an activity with an action bar, since the result is dereferenced at once.
		ActionBar ab = activity.getActionBar();
		ab.setCustomView(actionBar);

		if(!(activity instanceof HomeActivity)){
			ab.setBackgroundDrawable(new ColorDrawable(Color.rgb(220,219, 208)));
		}else{
			ab.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		if(layout != R.layout.action_bar_login) {
			// Back button
			ImageButton backButton = (ImageButton) actionBar.findViewById(R.id.action_bar_back_btn);
			backButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.onBackPressed();
				}
			});
		}
		return actionBar;
	}
	/**
	 * Expects the layout returned by setActionBar, or any view holding action_bar_title;
	 * callSource must again be a string resource id.
	 */
	public static void updateTitle(RelativeLayout actionBar, int callSource){
		TextView title  = (TextView)actionBar.findViewById(R.id.action_bar_title);
		title.setText(callSource);
	}
}
