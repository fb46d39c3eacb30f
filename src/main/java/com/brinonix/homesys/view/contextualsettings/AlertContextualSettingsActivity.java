/*
 * Shows and edits a gateway's alert contacts (up to two phone numbers, each with an SMS, call or
 * none choice, and up to two email addresses) plus a push notification toggle for this device.
 * Each resume fetches the gateway through the base activity, and onRequestSuccess stores its
 * settings and fills the views; only after that do the text and radio listeners start marking the
 * screen as changed. Pressing back with changes sends an update request. On success the edited
 * settings are copied into the cached gateway before leaving, and failures also leave the screen.
 * The push checkbox posts a register or unregister request and puts the box and stored preference
 * back to their old state whenever that request does not succeed.
 */
package com.brinonix.homesys.view.contextualsettings;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.gateway.AlertEmail;
import com.brinonix.homesys.datav2.gateway.AlertPhone;
import com.brinonix.homesys.datav2.gateway.Gateway;
import com.brinonix.homesys.datav2.gateway.GatewaySettings;
import com.brinonix.homesys.datav2.gateway.GatewaySettingsData;
import com.brinonix.homesys.datav2.gcm.PushData;
import com.brinonix.homesys.datav2.response.GenericResponse;
import com.brinonix.homesys.rest.GatewayGETRequest;
import com.brinonix.homesys.rest.GatewayUPDATERequest;
import com.brinonix.homesys.rest.PushPostRequest;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.brinonix.homesys.utils.Utils;
import com.brinonix.homesys.view.HomeSysAbstractRequestActivity;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The type arguments bind the base activity's load to a gateway GET request whose result arrives
 * in onRequestSuccess(Gateway, Object...). gatewayId, mDialog1 and displayErrorToaster are used
 * here but not declared here, so they come from the base activity.
 */
public class AlertContextualSettingsActivity extends HomeSysAbstractRequestActivity<GatewayGETRequest, Gateway> {

	private static final String TAG = AlertContextualSettingsActivity.class.getSimpleName();
	private String PACKAGE_NAME;

	private EditText phone1, phone2, email1, email2;
	private RadioGroup phone1TypeRG, phone2TypeRG;
	/**
	 * Read once in onCreate from stored settings. When false, the SMS buttons of both phones are
	 * greyed and disabled.
	 */
	private boolean sms_support;
	/**
	 * Same as sms_support, but for the call buttons.
	 */
	private boolean outcall_support;
	private RadioButton rb_phone1_sms, rb_phone1_outcall, rb_phone2_sms, rb_phone2_outcall;
	private TextView TextView_Mobile_number, Button_Phone_number;
	/**
	 * Settings of the last loaded gateway, null until the first load. updatePhone1, updatePhone2
	 * and updateInfoAlert change its phone and email objects in place, and updateGatewayCache
	 * writes it back into the cached gateway.
	 */
	private GatewaySettings gatewaySettings;
	/**
	 * Gate shared by all six change listeners. It is false until a first load completes, so
	 * nothing typed or checked before then is recorded as a change.
	 */
	private boolean dataLoaded = false;
	/**
	 * Only ever set to true in this class, never reset. Once set, back sends an update instead of
	 * closing, and reloads on resume are skipped.
	 */
	private boolean dataChanged = false;
	private CheckBox pushNotifCb;
	/**
	 * Stored level code. "0" and any unlisted value leave every field editable, while "1" and "2"
	 * lock the phone, radio and email inputs.
	 */
	private String userLevel;

	public AlertContextualSettingsActivity() {
		super(GatewayGETRequest.class);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Redraws the background for the new configuration, as onCreate does at start.
		BackgroundUtils.displayBackground(getApplicationContext(), this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added. So this comes ahead of
		// super.onCreate, after which the views below can be found.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);

		// on masque le clavier par defaut
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		PACKAGE_NAME = getApplicationContext().getPackageName();

		ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.actionbar_settings_alertsSettings);

		sms_support = HomeSysSettings.getSms_support(this);
		outcall_support = HomeSysSettings.getOutCall_support(this);
		gatewayId = HomeSysSettings.getGatewayId(this);
		userLevel = HomeSysSettings.getUserLevel(this);

		phone1 = (EditText) findViewById(R.id.alerts_phone1);
		phone1TypeRG = (RadioGroup) findViewById(R.id.phone_call_radiogroup);
		phone2 = (EditText) findViewById(R.id.alerts_phone2);
		phone2TypeRG = (RadioGroup) findViewById(R.id.phone_number_radiogroup);
		rb_phone1_sms = (RadioButton) findViewById(R.id.phone1_sms);
		rb_phone1_outcall = (RadioButton) findViewById(R.id.phone1_call);
		rb_phone2_sms = (RadioButton) findViewById(R.id.phone2_sms);
		rb_phone2_outcall = (RadioButton) findViewById(R.id.phone2_call);
		TextView_Mobile_number = (TextView) findViewById(R.id.TextView_Mobile_number);
		Button_Phone_number = (TextView) findViewById(R.id.Button_Phone_number);
		email1 = (EditText) findViewById(R.id.alerts_email1);
		email2 = (EditText) findViewById(R.id.alerts_email2);
		pushNotifCb = (CheckBox) findViewById(R.id.alert_push_cb);

		// The checkbox starts from the stored push-wanted preference. The else branch only
		// unchecks it if the layout left it checked.
		if (HomeSysSettings.isPushWanted(this)) {
			Log.e(TAG, "isPushWanted : setChecked(true)");
			pushNotifCb.setChecked(true);
		} else if (pushNotifCb.isChecked()) {
			pushNotifCb.setChecked(false);
			Log.e(TAG, "isPushWanted : setChecked(false)");
		}

		if (!sms_support) {
			rb_phone1_sms.setTextColor(getResources().getColor(R.color.darkGray));
			rb_phone2_sms.setTextColor(getResources().getColor(R.color.darkGray));
			rb_phone1_sms.setEnabled(false);
			rb_phone2_sms.setEnabled(false);
		}

		if (!outcall_support) {
			rb_phone1_outcall.setTextColor(getResources().getColor(R.color.darkGray));
			rb_phone2_outcall.setTextColor(getResources().getColor(R.color.darkGray));
			rb_phone1_outcall.setEnabled(false);
			rb_phone2_outcall.setEnabled(false);
		}

		BackgroundUtils.displayBackground(getApplicationContext(), this);

		// May be null. The click listener is attached only when it is not, so with null the box
		// still toggles but no request is sent.
		Boolean pushActivated = HomeSysSettings.isRegisteredForPush(this);

		Utils.debugger.logDebug(TAG, "pushActivated=" + pushActivated);

		if (pushActivated != null) {
			pushNotifCb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// By the time onClick runs the box has already toggled, so isChecked gives the
					// state the user asked for. Checking leaves the remove value unset (logged as
					// delete=0), and unchecking sets it to "1".
					String deviceToken = HomeSysSettings.getFCMRegistrationId(AlertContextualSettingsActivity.this);
					Log.e(TAG, "deviceToken= " + deviceToken);
					PushData pushData = new PushData();
					pushData.setDeviceToken(deviceToken);
					pushData.setDeviceType("Android");
					// Records the direction asked for, so the listener can restore the opposite
					// state if the request fails.
					boolean registering = false;

					if (pushNotifCb.isChecked()) {
						Utils.debugger.logDebug(TAG, "checked : PushPostRequest delete=0");
						registering = true;
					} else {
						Utils.debugger.logDebug(TAG, "not checked : PushPostRequest delete=1");
						pushData.setRemoveValue("1");
					}

					PushPostRequest pushPostRequest = new PushPostRequest(pushData);

					performUpdatePushRequest(pushPostRequest, registering);

				}
			});
		}
		// The four watchers behave the same: any text edit made after a load marks the screen as
		// changed.
		phone1.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (dataLoaded) {
					dataChanged = true;
				}
			}
		});

		phone2.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (dataLoaded) {
					dataChanged = true;
				}
			}
		});

		email1.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (dataLoaded) {
					dataChanged = true;
				}
			}
		});

		email2.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (dataLoaded) {
					dataChanged = true;
				}
			}
		});

		// Unlike the text fields, the radio groups also write the chosen type straight into the
		// loaded AlertPhone objects, so the update sends it with no further copying.
		phone1TypeRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if (dataLoaded) {
					updatePhone1(checkedId);
					dataChanged = true;
				}

			}
		});

		phone2TypeRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if (dataLoaded) {
					// The flag is set before updatePhone2 runs, so a click still counts as a
					// change even when updatePhone2 returns early for a single-phone setup.
					dataChanged = true;
					updatePhone2(checkedId);
				}

			}
		});

		// Runs after the listeners are attached; disabling views does not trigger them.
		manageUserLevelDisplay();

	}

	@Override
	protected void performRequestFromOutside(boolean ignoreCaches) {
		// A reload would overwrite unsaved edits, so there is none while they are pending.
		if (!dataChanged) {
			performRequest(ignoreCaches, gatewayId);
		}
	}

	@Override
	protected void onResume() {
		// Locks portrait before super.onResume when the resource flag asks for it.
		if (AlertContextualSettingsActivity.this.getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
		// Settings are fetched again on every resume, ignoring the cache, so changes made
		// elsewhere show up, unless unsaved edits are kept.
		performRequestFromOutside(true);
	}

	/**
	 * Reached only from onBackPressed with dataChanged true, which needs a completed load, so
	 * this.gatewaySettings is set. Example: with three loaded phones and one email, phones 0 and 1
	 * take the phone1 and phone2 text and the third is not sent, while email 0 takes email1 and
	 * the email2 text is dropped.
	 */
	private void updateInfoAlert() {
		GatewaySettings gatewaySettings = new GatewaySettings();
		// Up to two phones and two emails from the loaded settings are sent. The new object
		// carries only the alert lists, but the phone and email objects are the loaded ones
		// changed in place, so the field also holds the edits that are later written to the cache.
		List<AlertPhone> alertPhones = this.gatewaySettings.getAlertPhones();
		// subList with min(2, size) trims the list to at most two entries; an empty list stays
		// empty and no number is set.
		alertPhones = new ArrayList<AlertPhone>(alertPhones.subList(0, Math.min(2, alertPhones.size())));
		if (!alertPhones.isEmpty()) {
			alertPhones.get(0).setNumber(this.phone1.getText().toString());
		}
		if (alertPhones.size() > 1) {
			alertPhones.get(1).setNumber(this.phone2.getText().toString());
		}
		gatewaySettings.setAlertPhones(alertPhones);

		List<AlertEmail> alertEmails = this.gatewaySettings.getAlertEmails();
		alertEmails = new ArrayList<AlertEmail>(alertEmails.subList(0, Math.min(2, alertEmails.size())));
		if (!alertEmails.isEmpty()) {
			alertEmails.get(0).setAddress(this.email1.getText().toString());
		}
		if (alertEmails.size() > 1) {
			alertEmails.get(1).setAddress(this.email2.getText().toString());
		}
		gatewaySettings.setAlertEmails(alertEmails);

		GatewaySettingsData gatewaySettingsData = new GatewaySettingsData();
		gatewaySettingsData.setGatewaySettings(gatewaySettings);

		// goBack is true, so the screen is left once the update, and the cache step after it,
		// finish, whatever the outcome.
		performUpdateGatewayRequest(gatewaySettingsData, true);
	}

	// Alert type codes: 0 = SMS, 1 = call, 2 = none
	private void updatePhone1(int checkedId) {
		// Takes the first loaded phone and sets its type from the checked button. An id outside
		// the three cases leaves the type unchanged.
		AlertPhone phone = this.gatewaySettings.getAlertPhones().get(0);
		switch (checkedId) {
		case R.id.phone1_sms:
			phone.setType(0);
			break;
		case R.id.phone1_call:
			phone.setType(1);
			break;
		case R.id.phone1_none:
			phone.setType(2);
			break;
		default:
			break;
		}
	}

	private void updatePhone2(int checkedId) {
		// Settings with a single alert phone have no second phone to change.
		if (this.gatewaySettings.getAlertPhones().size() < 2) {
			return;
		}
		AlertPhone phone = this.gatewaySettings.getAlertPhones().get(1);
		switch (checkedId) {
		case R.id.phone2_sms:
			phone.setType(0);
			break;
		case R.id.phone2_call:
			phone.setType(1);
			break;
		case R.id.phone2_none:
			phone.setType(2);
			break;
		default:
			break;
		}
	}

	/**
	 * The "1" and "2" branches do the same thing. The push checkbox stays usable at every level.
	 */
	private void manageUserLevelDisplay() {
		if (userLevel.equals("0")) {
			// Toutes les fonctions disponibles
		} else if (userLevel.equals("1")) {
			phone1.setEnabled(false);
			phone1TypeRG.setEnabled(false);
			// Disabling a RadioGroup does not disable its children, so each RadioButton child is
			// disabled one by one.
			int count = phone1TypeRG.getChildCount();
			for (int i = 0; i < count; i++) {
				View o = phone1TypeRG.getChildAt(i);
				if (o instanceof RadioButton) {
					o.setEnabled(false);
				}
			}
			phone2.setEnabled(false);
			phone2TypeRG.setEnabled(false);
			count = phone2TypeRG.getChildCount();
			for (int i = 0; i < count; i++) {
				View o = phone2TypeRG.getChildAt(i);
				if (o instanceof RadioButton) {
					o.setEnabled(false);
				}
			}
			email1.setEnabled(false);
			email2.setEnabled(false);
		} else if (userLevel.equals("2")) {
			phone1.setEnabled(false);
			phone1TypeRG.setEnabled(false);
			int count = phone1TypeRG.getChildCount();
			for (int i = 0; i < count; i++) {
				View o = phone1TypeRG.getChildAt(i);
				if (o instanceof RadioButton) {
					o.setEnabled(false);
				}
			}
			phone2.setEnabled(false);
			phone2TypeRG.setEnabled(false);
			count = phone2TypeRG.getChildCount();
			for (int i = 0; i < count; i++) {
				View o = phone2TypeRG.getChildAt(i);
				if (o instanceof RadioButton) {
					o.setEnabled(false);
				}
			}
			email1.setEnabled(false);
			email2.setEnabled(false);
		}
	}

	/**
	 * Shows the progress indicator and dialog. Every outcome of the listener dismisses the dialog.
	 */
	private void performUpdatePushRequest(SpringAndroidSpiceRequest<GenericResponse> request, boolean registering) {
		setProgressBarIndeterminateVisibility(true);
		mDialog1.show();
		HomeSysApplication.spiceManager.execute(request, new PushUpdateRequestListener(registering));
	}

	private class PushUpdateRequestListener implements RequestListener<GenericResponse> {

		private boolean registering;

		public PushUpdateRequestListener(boolean registering) {
			super();
			this.registering = registering;
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {

			mDialog1.dismiss();
			Utils.debugger.logDebug(TAG, "PushUpdateRequestListener : onRequestFailure" + " registering=" + registering);

			// On failure the box goes back to its state before the click and the push-wanted
			// preference follows it. The registered-for-push flag is left as it was.
			if (registering) {
				pushNotifCb.setChecked(false);
				HomeSysSettings.setPushWanted(AlertContextualSettingsActivity.this, false);
			} else {
				pushNotifCb.setChecked(true);
				HomeSysSettings.setPushWanted(AlertContextualSettingsActivity.this, true);
			}
			displayErrorToaster(spiceException);

		}

		@Override
		public void onRequestSuccess(GenericResponse result) {

			Utils.debugger.logDebug(TAG, "PushUpdateRequestListener : onRequestSuccess" + " registering=" + registering);
			Log.e(TAG, "PushUpdateRequestListener : onRequestSuccess" + " registering= " + registering);
			mDialog1.dismiss();
			
			// A null result is handled like a failure, with no toast.
			if (result == null) {
				if (registering) {
					pushNotifCb.setChecked(false);
					HomeSysSettings.setPushWanted(AlertContextualSettingsActivity.this, false);
				} else {
					pushNotifCb.setChecked(true);
					HomeSysSettings.setPushWanted(AlertContextualSettingsActivity.this, true);
				}
				
				return;
			}

			Integer errorCode = result.getErrorId();
			String errorDesc = result.getErrorDesc();
			Utils.debugger.logDebug(TAG, "registering : " + registering + " errorCode : " + errorCode + " getErrorDesc : " + errorDesc);
			// A response can arrive and still carry a nonzero error id. The box and preference are
			// then restored as on failure, and the server's description is shown.
			if (errorCode != 0) {
				// L'appel à l'API de notifications push s'est bien passé mais la réponse est différente de "0"
				// ça veut dire que l'appel a échoué.
				Utils.debugger.logDebug(TAG, "errorCode != 0");
				if (registering) {
					pushNotifCb.setChecked(false);
					HomeSysSettings.setPushWanted(AlertContextualSettingsActivity.this, false);
				} else {
					pushNotifCb.setChecked(true);
					HomeSysSettings.setPushWanted(AlertContextualSettingsActivity.this, true);
				}
				if (getResources().getBoolean(R.bool.toast_display)) {
					Toast.makeText(AlertContextualSettingsActivity.this, result.getErrorDesc(), Toast.LENGTH_LONG).show();
				}
			} else {
				// Tout s'est bien passé ici.
				if (errorDesc.equals("")) {
					// Si le champ errorDesc est vide, on met
					// soit -> "Le périphérique a été enregistré" soit "Le périphérique a été désenregistré" suivant le cas.
					if (registering) {
						errorDesc = getResources().getString(R.string.toast_device_registered);
					} else {
						errorDesc = getResources().getString(R.string.toast_device_not_registered);
					}
				}
				if (getResources().getBoolean(R.bool.toast_display)) {
					Toast.makeText(AlertContextualSettingsActivity.this, errorDesc, Toast.LENGTH_LONG).show();
				}
				// Only a zero error id updates the registered-for-push flag, together with
				// push-wanted. Example: the user checks the box and the reply has id 0 and an
				// empty description, so the registered toast string is shown, the box stays
				// checked and both flags become true.
				if (registering) {
					pushNotifCb.setChecked(true);
					HomeSysSettings.setRegisteredForPush(AlertContextualSettingsActivity.this, true);
					HomeSysSettings.setPushWanted(AlertContextualSettingsActivity.this, true);
				} else {
					pushNotifCb.setChecked(false);
					HomeSysSettings.setRegisteredForPush(AlertContextualSettingsActivity.this, false);
					HomeSysSettings.setPushWanted(AlertContextualSettingsActivity.this, false);
				}

			}

		}

	}

	/**
	 * Type 0 checks SMS, 1 checks call, and any other value (for example 5) checks none. A null
	 * settings object changes nothing. When a second phone or email is missing, that field keeps
	 * its current text.
	 */
	private void updateSettingsViewDisplay() {

		if (gatewaySettings != null) {
			List<AlertPhone> alertPhones = gatewaySettings.getAlertPhones();
			if (alertPhones != null && !alertPhones.isEmpty()) {
				AlertPhone alertPhone = alertPhones.get(0);
				phone1.setText(alertPhone.getNumber());
				if (alertPhone.getType().intValue() == 0) {
					phone1TypeRG.check(R.id.phone1_sms);
				} else if (alertPhone.getType().intValue() == 1) {
					phone1TypeRG.check(R.id.phone1_call);
				} else {
					phone1TypeRG.check(R.id.phone1_none);
				}
				if (alertPhones.size() > 1) {
					alertPhone = alertPhones.get(1);
					phone2.setText(alertPhone.getNumber());
					if (alertPhone.getType().intValue() == 0) {
						phone2TypeRG.check(R.id.phone2_sms);
					} else if (alertPhone.getType().intValue() == 1) {
						phone2TypeRG.check(R.id.phone2_call);
					} else {
						phone2TypeRG.check(R.id.phone2_none);
					}

				}
			}
			List<AlertEmail> alertEmails = this.gatewaySettings.getAlertEmails();
			if (alertEmails != null && !alertEmails.isEmpty()) {
				AlertEmail alertEmail = alertEmails.get(0);
				email1.setText(alertEmail.getAddress());
				if (alertEmails.size() > 1) {
					alertEmail = alertEmails.get(1);
					email2.setText(alertEmail.getAddress());
				}
			}
		}
	}

	/**
	 * The parameter holds the wrapper being sent and hides the field of the same name inside this
	 * method.
	 */
	private void performUpdateGatewayRequest(GatewaySettingsData gatewaySettings, boolean goBack) {
		GatewayUPDATERequest gatewayUPDATERequest = new GatewayUPDATERequest(gatewayId, gatewaySettings);
		HomeSysApplication.spiceManager.execute(gatewayUPDATERequest, new GatewayUpdateRequestListener(goBack));
	}

	@Override
	protected void onRequestSuccess(Gateway result, Object... params) {
		// Replaces the field, so any earlier in-place edits are dropped. Reloads only happen while
		// dataChanged is false, so there are none to lose.
		gatewaySettings = result.getGatewaySettings();
		dataLoaded = false;
		updateSettingsViewDisplay();
		// This is set only after the views are filled, so the setText and check calls above, which
		// fire the text and radio listeners, do not count as user edits on any load.
		dataLoaded = true;
	}

	private void updateGatewayCache(final Integer gatewayId, final boolean goBack) {
		// The key is "gateway-" plus the id, for example "gateway-42", and the same key is used to
		// write back. The cached gateway for this id then carries the edited settings.
		HomeSysApplication.spiceManager.getFromCache(Gateway.class, "gateway-" + String.valueOf(gatewayId), 0L, new RequestListener<Gateway>() {

			@Override
			public void onRequestFailure(SpiceException spiceException) {
				// A cache miss or error still refreshes the views, dismisses the dialog and leaves
				// the screen, without writing anything.
				Utils.debugger.logError(TAG, spiceException.getMessage(), spiceException);
				updateSettingsViewDisplay();
				mDialog1.dismiss();
				if (goBack) {
					// Calls the base implementation directly. The override would otherwise send
					// the update again, because dataChanged is still true.
					AlertContextualSettingsActivity.super.onBackPressed();
				}
			}

			@Override
			public void onRequestSuccess(Gateway result) {
				// The field holds the phone and email objects that updateInfoAlert and the radio
				// listeners edited in place.
				result.setGatewaySettings(gatewaySettings);
				HomeSysApplication.spiceManager.putInCache("gateway-" + String.valueOf(gatewayId), result);
				updateSettingsViewDisplay();
				mDialog1.dismiss();
				if (goBack) {
					AlertContextualSettingsActivity.super.onBackPressed();
				}
			}

		});
	}

	/**
	 * Failure, a null result and a nonzero error id all leave the screen directly when goBack is
	 * set. Only a zero error id moves on to the cache step, which then leaves the screen itself.
	 */
	private class GatewayUpdateRequestListener implements RequestListener<GenericResponse> {

		private boolean goBack;

		public GatewayUpdateRequestListener(boolean goBack) {
			super();
			this.goBack = goBack;
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			displayErrorToaster(spiceException);
			if (goBack) {
				AlertContextualSettingsActivity.super.onBackPressed();
			}
		}

		@Override
		public void onRequestSuccess(GenericResponse result) {
			if (result == null) {
				if (goBack) {
					AlertContextualSettingsActivity.super.onBackPressed();
				}
				return;
			}
			if (result.getErrorId() != 0) {
				if (getResources().getBoolean(R.bool.toast_display)) {
					Toast.makeText(AlertContextualSettingsActivity.this, result.getErrorDesc(), Toast.LENGTH_LONG).show();
				}
				if (goBack) {
					AlertContextualSettingsActivity.super.onBackPressed();
				}
				return;
			}

			// The cache step also takes care of dismissing the dialog and going back.
			updateGatewayCache(gatewayId, goBack);
		}

	}

	/**
	 * With unsaved changes, back only starts the update; the screen closes later, when a listener
	 * calls the base back handling. Without changes it closes at once.
	 */
	@Override
	public void onBackPressed() {
		if (dataChanged) {
			updateInfoAlert();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected int getContentViewId() {
		// Layout the base activity inflates, holding every view looked up in onCreate.
		return R.layout.alerts_contextual_settings;
	}

}
