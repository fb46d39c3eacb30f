/*
 * Inflates a custom action bar layout, writes the given nickname into its title view and installs
 * it as the activity's action bar. The bar gets a light grey background, except in HomeActivity,
 * where it is transparent. For any layout other than the login one, the back button calls the
 * activity's back handling. The inflated layout is returned so the caller can reach its views
 * later.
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

public class ActionBarGateWayUtils {
	
	public static RelativeLayout setActionBar(final Activity activity, int layout,
			int callSource, String nickName) {
		
		// Inflated with a null parent, so no parent layout params apply; the view is attached by
		// setCustomView below.
		RelativeLayout actionBar = (RelativeLayout) activity.getLayoutInflater().inflate(layout, null);
		String className = ActionBarGateWayUtils.class.getSimpleName();
		TextView title  = (TextView)actionBar.findViewById(R.id.action_bar_title);
		TextView tv_gateway  = (TextView)actionBar.findViewById(R.id.tv_gateway);
		title.setText(nickName);
		
		// The activity must already have an action bar (callers request FEATURE_ACTION_BAR before
		// super.onCreate), since the result is used without a null check.
		ActionBar ab = activity.getActionBar();
		ab.setCustomView(actionBar);
		if(!(activity instanceof HomeActivity)){
			ab.setBackgroundDrawable(new ColorDrawable(Color.rgb(220,219, 208)));
		}else{
			ab.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		// Setting the options to this single flag shows only the custom view and clears the
		// default title and home icon.
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		// Every layout except the login one must contain action_bar_back_btn, because the lookup
		// result is used directly.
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
}
