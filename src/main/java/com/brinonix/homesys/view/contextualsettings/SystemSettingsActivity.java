/*
 * Edits a gateway's name, activation delay and alert delay and sends them back to the gateway.
 * onResume loads the Gateway for the stored gateway id, and onRequestSuccess copies its name and
 * timers into the text field and the two radio groups. A click on any delay option sends an update
 * at once with the current name. A name edit only sets dataChanged, so the name is sent when back
 * is pressed. Each update reports to GatewayUPDATERequestListener, which merges an accepted update
 * into the cached gateway and, for a back press, then leaves the screen.
 */
package com.brinonix.homesys.view.contextualsettings;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.gateway.Gateway;
import com.brinonix.homesys.datav2.gateway.GatewaySettings;
import com.brinonix.homesys.datav2.gateway.GatewaySettingsData;
import com.brinonix.homesys.datav2.response.GenericResponse;
import com.brinonix.homesys.rest.GatewayGETRequest;
import com.brinonix.homesys.rest.GatewayUPDATERequest;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.brinonix.homesys.utils.Utils;
import com.brinonix.homesys.view.HomeSysAbstractRequestActivity;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class SystemSettingsActivity extends
		HomeSysAbstractRequestActivity<GatewayGETRequest, Gateway> {

	private static final String TAG = SystemSettingsActivity.class.getSimpleName();

	private EditText gatewayNameEdit;
	private RadioGroup activationDelayRG;
	private RadioGroup alertDelayRG;
	
	/**
	 * Level string read at creation; "1" and "2" disable every input in manageUserLevelDisplay,
	 * while "0" keeps them enabled.
	 */
	private String userLevel;
	
	/**
	 * Set only by the name field's text watcher. Radio clicks send their own update directly and
	 * leave it untouched. When true, onBackPressed sends the settings before leaving.
	 */
	private boolean dataChanged = false;
	
	/**
	 * Handles the reply to one gateway update. It keeps the id and the exact settings sent, so the
	 * cache can be merged with them. goBack marks an update started by a back press, whose
	 * navigation is finished here by calling the superclass onBackPressed directly. Calling this
	 * class's override instead would send the update again, since dataChanged is still true.
	 */
	private class GatewayUPDATERequestListener implements
			RequestListener<GenericResponse> {

		private Integer gatewayId;
		private GatewaySettingsData dataSent;
		private boolean goBack;

		GatewayUPDATERequestListener(Integer gatewayId,
				GatewaySettingsData dataSent, boolean goBack) {
			this.gatewayId = gatewayId;
			this.dataSent = dataSent;
			this.goBack = goBack;
		}

		@Override
		public void onRequestFailure(SpiceException exception) {
			// The progress dialog shown in performGatewayUpdateRequest is closed on both outcomes,
			// and a failed update still lets a back press complete.
			mDialog1.dismiss();
			displayErrorToaster(exception);
			if (goBack)
				SystemSettingsActivity.super.onBackPressed();
		}

		@Override
		public void onRequestSuccess(GenericResponse response) {

			// The cache below is merged only when the response carries no non-zero error id.
			if (response != null && response.getErrorId() != 0) {
				if (getResources().getBoolean(R.bool.toast_display))
					Toast.makeText(SystemSettingsActivity.this,
							response.getErrorDesc(), Toast.LENGTH_LONG).show();
			} else {
				// A null response also takes this branch, so the cache is merged even when no
				// response body arrives.
				updateGatewayCache(gatewayId, dataSent);
			}

			mDialog1.dismiss();

			if (goBack)
				SystemSettingsActivity.super.onBackPressed();
		}
	}

	public SystemSettingsActivity() {
		super(GatewayGETRequest.class);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The background is redrawn for the new configuration.
		BackgroundUtils.displayBackground(getApplicationContext(),
				SystemSettingsActivity.this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, and super.onCreate sets the
		// content, as the findViewById calls just after it rely on; moving this line below it
		// makes requestFeature throw.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		
		
		// Resource flags can hide the zero-delay option of either group. A hidden option can still
		// be checked by onRequestSuccess when a timer of 0 arrives.
		if (getResources().getBoolean(R.bool.hide_activation_delay_level_0)) {
            findViewById(R.id.activation_delay_level0).setVisibility(View.GONE);
		}
		if (getResources().getBoolean(R.bool.hide_alert_delay_level_0)) {
			findViewById(R.id.alert_delay_level0).setVisibility(View.GONE);
		}
		gatewayId = HomeSysSettings.getGatewayId(this);
		userLevel = HomeSysSettings.getUserLevel(this);
		BackgroundUtils.displayBackground(getApplicationContext(),
				SystemSettingsActivity.this);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		ActionBarUtils.setActionBar(SystemSettingsActivity.this,
				R.layout.action_bar, R.string.actionbar_settings_system);
		
		gatewayNameEdit = (EditText) findViewById(R.id.system_settings_gateway_name_edit);
		gatewayNameEdit
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
						    Utils.debugger.logDebug(SystemSettingsActivity.TAG, "got the focus");
						} else   {   
							Utils.debugger.logDebug(SystemSettingsActivity.TAG, "lost the focus");
						}
						
					}
				});
		// The watcher fires for every change, including the setText done while loading, which the
		// tag check filters out.
		gatewayNameEdit.addTextChangedListener(new TextWatcher()	{

			@Override
			public void afterTextChanged(Editable arg0) {
				// a tag is set while the text is filled in programmatically
				if (gatewayNameEdit.getTag() == null)
				  dataChanged = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) { }
		});

		activationDelayRG = (RadioGroup) findViewById(R.id.activation_delay_level_radiogroup);
		alertDelayRG = (RadioGroup) findViewById(R.id.alert_delay_level_radiogroup);
		
		// Must run after the three views are looked up, since it disables them for restricted user
		// levels.
		manageUserLevelDisplay();

		// Each option gets its own click listener, so only a user's click sends an update;
		// RadioGroup.check in onRequestSuccess fires no click and sends nothing. Each click sends
		// the name and both delays as they stand, with goBack false.
		for (int i = 0; i < activationDelayRG.getChildCount(); i++) {
			activationDelayRG.getChildAt(i).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							performGatewayUpdateRequest(
									gatewayNameEdit.getText().toString(),
									getSelectedValueForRadioGroup(activationDelayRG),
									getSelectedValueForRadioGroup(alertDelayRG), 
									false);
						}
					});
		}

		for (int i = 0; i < alertDelayRG.getChildCount(); i++) {
			alertDelayRG.getChildAt(i).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							performGatewayUpdateRequest(
									gatewayNameEdit.getText().toString(),
									getSelectedValueForRadioGroup(activationDelayRG),
									getSelectedValueForRadioGroup(alertDelayRG), 
									false);
						}
					});
		}
	}

	@Override
	protected void onResume() {
		// Orientation is locked before super.onResume when the portrait_only flag is set.
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		super.onResume();
		// Each resume reloads the gateway, passing true for fromCache, and onRequestSuccess
		// refills the form from the result.
		performRequestFromOutside(true);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.system_settings;
	}
	
	@Override
	protected void performRequestFromOutside(boolean fromCache) {
		performRequest(fromCache, gatewayId);
	}
	
	/**
	 * Returns the checked option's label parsed as an integer, or -1 when nothing is checked; a
	 * checked button labelled "30" gives 30. Labels must be plain integers, since Integer.valueOf
	 * throws NumberFormatException otherwise.
	 */
	private int getSelectedValueForRadioGroup(RadioGroup radioGroup) {
		
		int checkedId = radioGroup.getCheckedRadioButtonId();
		if (checkedId == -1) {
			return -1;
		}
		RadioButton button = (RadioButton) radioGroup.findViewById(checkedId);
		return Integer.valueOf(button.getText().toString());
	}

	private void performGatewayUpdateRequest(String gatewayName,
			int activationDelay, int alertDelay, boolean goBack) {

		// If either group has nothing checked, nothing is sent, but a back press still leaves, so
		// an incomplete selection never blocks navigation.
		if (activationDelay == -1 || alertDelay == -1) {
			if (goBack)
				super.onBackPressed();
			return;
		}

		setProgressBarIndeterminateVisibility(true);
		mDialog1.show();

		GatewaySettingsData data = new GatewaySettingsData();
		GatewaySettings settings = new GatewaySettings();
		settings.setGatewayName(gatewayName);
		settings.setActivationTimer(activationDelay);
		settings.setAlertTimer(alertDelay);
		data.setGatewaySettings(settings);

		GatewayUPDATERequest updateRequest = new GatewayUPDATERequest(
				gatewayId, data);
		updateRequest.setPriority(50);
		// -1: the cached result is always considered expired
		HomeSysApplication.spiceManager.execute(updateRequest,
				updateRequest.createCacheKey(), -1L, 
				new GatewayUPDATERequestListener(gatewayId, data, goBack));
	}
	
	private void manageUserLevelDisplay() {
		
    	// Level "0" keeps everything editable. Levels "1" and "2" disable the name field, both
    	// groups and each RadioButton child; the children are disabled one by one because
    	// disabling a RadioGroup does not disable them. Any other level leaves the controls as
    	// they are.
    	if (userLevel.equals("0")) {
    		
    	} else if (userLevel.equals("1")
    			|| userLevel.equals("2")) {
    		
    		gatewayNameEdit.setEnabled(false);
    		activationDelayRG.setEnabled(false);
    		
			int optionsSize = activationDelayRG.getChildCount();
			for (int i = 0; i < optionsSize; i++) {
				View option = activationDelayRG.getChildAt(i);
				if (option instanceof RadioButton) {
					option.setEnabled(false);
				}
			}
			optionsSize = alertDelayRG.getChildCount();
			alertDelayRG.setEnabled(false);
			for (int i = 0; i < optionsSize; i++) {
				View option = alertDelayRG.getChildAt(i);
				if (option instanceof RadioButton) {
					option.setEnabled(false);
				}
			}
    	}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Focus is read before dispatch to decide whether an EditText held it, then read again
		// afterwards because the touch may have moved focus.
		View localView = getCurrentFocus();
		boolean res = super.dispatchTouchEvent(ev);
		if ((localView instanceof EditText)) {
			localView = getCurrentFocus();
			int coords[] = { 0, 0 };
			localView.getLocationOnScreen(coords);
			// The raw screen point is moved into the coordinates of getLeft/getTop. For a field at
			// screen x 100 with left 20, a touch at raw x 90 gives 90 + 20 - 100 = 10. That is
			// below left 20, so the touch lies outside and the keyboard is hidden on ACTION_UP.
			float x = ev.getRawX() + localView.getLeft() - coords[0];
			float y = ev.getRawY() + localView.getTop() - coords[1];
			// hide the keyboard when the touch ends outside the focused field
			if ((ev.getAction() == MotionEvent.ACTION_UP)
					&& ((x < localView.getLeft())
							|| (x >= localView.getRight())
							|| (y < localView.getTop()) || (y > localView.getBottom()))) {

				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(getWindow().getCurrentFocus()
								.getWindowToken(), 0);
			}
		}

		return res;
	}
	
	/**
	 * Timers of 10, 20, 30, 40, 50 and 60 check options level1 to level6, and 0 checks level0. Any
	 * other value, such as 25, leaves that group's selection as it was. The name is set only when
	 * present.
	 */
	@Override
	protected void onRequestSuccess(Gateway response,
			@SuppressWarnings("unchecked") Object... params) {
        GatewaySettings gwSettings = response.getGatewaySettings();
        if (gwSettings != null) {
        	String gatewayName = gwSettings.getGatewayName();
        	if (gatewayName != null) {
        		gatewayNameEdit.setTag("programmatically");
        		gatewayNameEdit.setText(gatewayName);
        		gatewayNameEdit.setTag(null);
        	}
			int activationTimer = gwSettings.getActivationTimer();
            if ( activationTimer != 0) {
            	switch (activationTimer) {
				case 10:
					activationDelayRG.check(R.id.activation_delay_level1);
					break;
				case 20:
					activationDelayRG.check(R.id.activation_delay_level2);
					break;
				case 30:
					activationDelayRG.check(R.id.activation_delay_level3);
					break;
				case 40:
					activationDelayRG.check(R.id.activation_delay_level4);
					break;
				case 50:
					activationDelayRG.check(R.id.activation_delay_level5);
					break;
				case 60:
					activationDelayRG.check(R.id.activation_delay_level6);
					break;
				}
            } else {
            	activationDelayRG.check(R.id.activation_delay_level0);
            }
            
            int alertTimer=gwSettings.getAlertTimer();
            if ( alertTimer!=0){
            	switch (alertTimer) {
				case 10:
					alertDelayRG.check(R.id.alert_delay_level1);
					break;
				case 20:
					alertDelayRG.check(R.id.alert_delay_level2);
					break;
				case 30:
					alertDelayRG.check(R.id.alert_delay_level3);
					break;
				case 40:
					alertDelayRG.check(R.id.alert_delay_level4);
					break;
				case 50:
					alertDelayRG.check(R.id.alert_delay_level5);
					break;
				case 60:
					alertDelayRG.check(R.id.alert_delay_level6);
					break;
				}
            } else {
            	alertDelayRG.check(R.id.alert_delay_level0);
            }
        }
	}
	
	@Override
	public void onBackPressed() {
		
		// Only name edits reach this branch, as radio changes were sent when clicked. The update
		// carries goBack true, and the actual back navigation happens in the listener once the
		// request ends.
		if (dataChanged) {
			final String gatewayName = gatewayNameEdit.getText().toString();
			final int activationDelay = getSelectedValueForRadioGroup(activationDelayRG);
			final int alertDelay = getSelectedValueForRadioGroup(alertDelayRG);

			performGatewayUpdateRequest(gatewayName, activationDelay, 
					alertDelay, true);
		} else {
		    super.onBackPressed();
		}
	}
	
	/**
	 * Reads the cached Gateway under "gateway-<id>", merges into it only the settings that were
	 * sent and writes it back, so later cached loads show the new values. A failed cache read is
	 * only logged.
	 */
	private void updateGatewayCache(final Integer gatewayId,
			final GatewaySettingsData dataSent) {

		HomeSysApplication.spiceManager.getFromCache(Gateway.class,
				"gateway-" + String.valueOf(gatewayId),
				0L,
				new RequestListener<Gateway>() {

					@Override
					public void onRequestFailure(SpiceException exception) {
						Utils.debugger.logError(TAG,
								exception.getMessage(), exception);

					}

					@Override
					public void onRequestSuccess(final Gateway gateway) {
						gateway.getGatewaySettings().merge(dataSent.getGatewaySettings());
						HomeSysApplication.spiceManager.putInCache("gateway-"
								+ String.valueOf(gatewayId), gateway);
					}
				});
	}
}
