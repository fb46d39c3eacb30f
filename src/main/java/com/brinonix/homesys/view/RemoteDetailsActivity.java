/*
 * Shows one remote's icon and editable name, loading it with a GET request for the current gateway
 * and the remote id passed in the intent. onRequestSuccess stores the result in currentRemote and
 * sets dataLoaded, and a name change is only sent after that. A changed name is sent with a PUT
 * request when the user submits it from the keyboard, and sent again on back if a submitted edit
 * set dataChanged. On success the PUT listener caches the updated remote under a key built from
 * gateway and remote id.
 */
package com.brinonix.homesys.view;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.devices.Remote;
import com.brinonix.homesys.datav2.response.GenericResponse;
import com.brinonix.homesys.rest.RemoteGETRequest;
import com.brinonix.homesys.rest.RemotesPUTRequest;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.brinonix.homesys.utils.Utils;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class RemoteDetailsActivity extends HomeSysAbstractRequestActivity<RemoteGETRequest, Remote> {

	private static final String TAG = RemoteDetailsActivity.class.getSimpleName();
	/**
	 * Set on each successful load and renamed in place before a PUT, so the cached object carries
	 * the new name.
	 */
	Remote currentRemote;
	private int remoteId;
	private EditText remoteName;
	/**
	 * The name as last loaded, compared against the field to tell whether the user changed it.
	 */
	private String remoteNameString;
	private Button remoteTypeIcon;
	/**
	 * Set when a keyboard-submitted name differs from the loaded one; onBackPressed then sends the
	 * name again and clears it.
	 */
	private boolean dataChanged;
	/**
	 * Guards against sending an update before currentRemote has been loaded.
	 */
	private boolean dataLoaded;

	public RemoteDetailsActivity() {
		super(RemoteGETRequest.class);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		BackgroundUtils.displayBackground(getApplicationContext(), RemoteDetailsActivity.this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both flags are reset before any request can complete.
		dataChanged = false;
		dataLoaded = false;
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.remote);
		BackgroundUtils.displayBackground(getApplicationContext(), RemoteDetailsActivity.this);

		Utils.debugger.logDebug(TAG, "onCreate");

		gatewayId = HomeSysSettings.getGatewayId(this);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The launching intent must carry an int extra "remoteId"; it selects which remote is
		// requested.
		remoteId = getIntent().getExtras().getInt("remoteId");
		remoteTypeIcon = (Button) findViewById(R.id.remote_type_icon);
		remoteName = (EditText) findViewById(R.id.remote_name);

		remoteName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Capture soft enters in a single line EditText that is the
				// last entry field on
				// your form.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_DONE)
						|| (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// Shift with Enter is left to the system and never saves.
					if(event != null && event.isShiftPressed()) {
						return false;  // let system handle this
					}
					else {
						// Only a real change is sent, e.g. loaded "TV" and typed "TV" sends
						// nothing, while "TV2" marks dataChanged and sends a PUT.
						if (dataLoaded && v.getText().toString().compareTo(remoteNameString) != 0) {
							Log.e("Remote Details", "notShoftPressed " + v.getText().toString());
							dataChanged = true;
							performRemoteUpdateRequest(v.getText().toString(), false);
						}
					}
				}
				// Returning false lets the editor's default action still run.
				return false;
			}


		});
	}

	@Override
	protected void onResume() {
		// The orientation is locked before super.onResume when the portrait_only resource is true.
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
		// Every resume reloads the remote, so the field and remoteNameString are reset to the
		// fetched values.
		performRequestFromOutside(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mDialog1.dismiss();
	}

	@Override
	protected void performRequestFromOutside(boolean forceRefresh) {
		performRequest(forceRefresh, gatewayId, remoteId);
	}

	@Override
	public final void onBackPressed() {
		if (dataChanged) {
			Log.e("Remote Details", "onBackPressed");
			// Passes false so the listener does not go back a second time, since
			// super.onBackPressed below leaves right away.
			performRemoteUpdateRequest(remoteName.getText().toString(), false);
			dataChanged = false;
		}
		super.onBackPressed();
	}

	private void performRemoteUpdateRequest(String newRemoteName, boolean backBtnPressed) {
		Log.e("Remote Details", "performRemoteUpdateRequest");
		// Progress and the dialog stay up until the listener dismisses the dialog.
		setProgressBarIndeterminateVisibility(true);
		mDialog1.show();
		// currentRemote is changed in place before the PUT, and the same object is later put in
		// the cache.
		currentRemote.setName(newRemoteName);
		RemotesPUTRequest request = new RemotesPUTRequest(gatewayId, currentRemote);
		HomeSysApplication.spiceManager.execute(request, new RemotesPUTRequestListener(backBtnPressed));
	}

	@Override
	protected void onRequestSuccess(Remote data, Object... parameters) {
		currentRemote = data;
		// The remote's detail id is used directly as a drawable resource id for the icon.
		remoteTypeIcon.setBackground(getResources().getDrawable(data.getDetailId()));
		remoteNameString = data.getName();
		remoteName.setText(remoteNameString);
		// dataLoaded is set last, after the field holds the loaded name; setText does not fire the
		// editor-action listener.
		dataLoaded = true;
	}

	@Override
	protected int getContentViewId() {
		return R.layout.remote_details;
	}


	/**
	 * Handles the PUT result; goBack decides whether a successful update also closes the screen.
	 */
	private class RemotesPUTRequestListener implements RequestListener<GenericResponse> {
		private boolean goBack;

		public RemotesPUTRequestListener(boolean backBtnPressed) {
			goBack = backBtnPressed;
			Log.e("Remote Details", "RemotePUTRequestListener");
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			mDialog1.dismiss();
			displayErrorToaster(spiceException);
			// Any failure leaves the screen through the base class's back handling, bypassing this
			// class's final override so no second update is sent.
			RemoteDetailsActivity.super.onBackPressed();
		}

		@Override
		public void onRequestSuccess(GenericResponse result) {
			Log.e("Remote Details", "RemotePUTRequestListener Success");
			mDialog1.dismiss();
			if (result != null)
				if (result.getErrorId() != 0) {//response error
					if (getResources().getBoolean(R.bool.toast_display))
						Toast.makeText(RemoteDetailsActivity.this, result.getErrorDesc(), Toast.LENGTH_LONG).show();
				} else {
					// The key joins gateway and remote id, e.g. gateway 3 and remote 12 give
					// "remote-3-12".
					HomeSysApplication.spiceManager.putInCache("remote-" + gatewayId + "-" + currentRemote.getId(), currentRemote);
				}
			// Leaves only if the request was started with backBtnPressed set.
			if (goBack) RemoteDetailsActivity.super.onBackPressed();
		}
	}
}
