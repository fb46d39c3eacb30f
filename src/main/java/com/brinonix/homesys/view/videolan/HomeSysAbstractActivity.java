/*
 * Shared base for the app's activities: it signs in to the backend, turns REST failures into
 * toasts, picks a gateway and preloads its data into the RoboSpice cache, and builds a
 * diamond-shaped camera snapshot for a home button. A successful login from performLoginRequest
 * fetches the gateway list, and that list either leads to a single-gateway lookup that opens
 * HomeActivity or opens GatewayActivity when there are several. Subclasses supply the layout and
 * performRequest, which runs again after each successful login and on matching XMPP broadcasts.
 * The static gatewayId is shared by all instances and must be set before the gateway, snapshot and
 * preload requests run. The parent's mDialog1 is shown and dismissed across these asynchronous
 * callbacks.
 */
package com.brinonix.homesys.view.videolan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.brinonix.homesys.HomeActivity;
import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.HomeSysBaseVideolanActivity;
import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.devices.Device;
import com.brinonix.homesys.datav2.devices.Devices;
import com.brinonix.homesys.datav2.gateway.Gateway;
import com.brinonix.homesys.datav2.gateway.Gateways;
import com.brinonix.homesys.datav2.gcm.PushData;
import com.brinonix.homesys.datav2.login.Login;
import com.brinonix.homesys.datav2.login.LoginResponse;
import com.brinonix.homesys.datav2.response.GenericResponse;
import com.brinonix.homesys.rest.AlertsGETRequest;
import com.brinonix.homesys.rest.ConnectXmpp;
import com.brinonix.homesys.rest.DevicesGETRequest;
import com.brinonix.homesys.rest.GatewayGETRequest;
import com.brinonix.homesys.rest.GatewaysGETRequest;
import com.brinonix.homesys.rest.LoginPostRequest;
import com.brinonix.homesys.rest.LogsGETRequest;
import com.brinonix.homesys.rest.PushPostRequest;
import com.brinonix.homesys.rest.ScenesGETRequest;
import com.brinonix.homesys.rest.VideosGETRequest;
import com.brinonix.homesys.service.HomesysBitmapRequest;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.Utils;
import com.brinonix.homesys.view.GatewayActivity;
import com.brinonix.homesys.view.LivePortraitNewActivity;
import com.brinonix.homesys.view.LoginActivity;
import com.brinonix.homesys.view.widgets.HomeButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;

public abstract class HomeSysAbstractActivity extends HomeSysBaseVideolanActivity {
	protected static String TAG = HomeSysAbstractActivity.class.getSimpleName();
	/**
	 * Category string a device must contain to count as a camera when a snapshot is chosen.
	 */
	private static final String LIVE_FILTER = "video";
	protected NewXMPPBroadcastReceiver XMPPReceiver;
	/**
	 * Static, so one value is shared by every activity built on this class. The gateway list sets
	 * it when the account has exactly one gateway, and the gateway, device and snapshot requests
	 * read it.
	 */
	protected static Integer gatewayId;
	/**
	 * When true, the jump to HomeActivity after the gateway lookup runs with no transition
	 * animation.
	 */
	protected boolean noAnim = false;
	protected boolean refreshXMPP = false;
	private Random mRandom;
	/**
	 * Masked snapshot drawn as the home button background; it is null when no camera snapshot is
	 * in use.
	 */
	protected Bitmap mSnapshot;
	protected Bitmap mSnapshotResult;
	/**
	 * Masked snapshot with the half-transparent "on" diamond drawn over it, for a highlighted
	 * look.
	 */
	protected Bitmap mSnapshotGreen;
	/**
	 * Set from the intent that started this screen, or set to true once an expired session opens
	 * LoginActivity. When it is true, a later gateway-list success only closes this screen instead
	 * of navigating.
	 */
	private boolean fromExpired = false;
	/**
	 * Side length in pixels of every snapshot bitmap, taken from the height of the "off" diamond
	 * background so the snapshot matches the button size.
	 */
	protected int mHeight = 0;
	protected BaseAdapter listAdapter;
	/**
	 * Reset to false only after a login succeeds with error id 0.
	 */
	protected boolean islogging = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentViewId());

		mRandom = new Random();
		// The same extra is put by the login failure handler below when an expired session sends
		// the user back to LoginActivity.
		fromExpired = getIntent().getBooleanExtra("fromExpired", false);
		XMPPReceiver = new NewXMPPBroadcastReceiver();
		// The cast requires this drawable resource to be a plain bitmap and not a vector or a
		// state list.
		BitmapDrawable d = (BitmapDrawable) getResources().getDrawable(R.drawable.btn_bg_home_losange_off);
		Bitmap b = d.getBitmap();
		mHeight = b.getHeight();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	protected abstract int getContentViewId();

	/**
	 * Subclass reload hook. Login success and XMPP broadcasts call it through
	 * performRequestFromOutside with no extra params.
	 */
	protected abstract void performRequest(boolean isFromOutside, Object... params);

	/**
	 * Logs the failure, shows a toast when R.bool.toast_display is set, and returns an error id.
	 * For an HTTP 4xx cause the id is parsed from the JSON body. A 5xx cause returns 500, and any
	 * other cause returns null. Ids 101 and 103 also clear the stored password. Id 305 cancels
	 * every pending request and signs in again with the saved account.
	 */
	protected Integer displayErrorToaster(SpiceException e) {
		Utils.debugger.logError(getClass().getSimpleName(), e.getMessage(), e);
		Integer errId = null;
		if (e.getCause() instanceof HttpClientErrorException) {
			try {
				HttpClientErrorException cause = (HttpClientErrorException) e.getCause();
				String mess = cause.getResponseBodyAsString();
				ObjectMapper mapper = new ObjectMapper();
				GenericResponse rp = mapper.readValue(mess, GenericResponse.class);
				Utils.debugger.logWarning(TAG, "getErrorId=" + rp.getErrorId());
				errId =  rp.getErrorId();
				// Switching on the boxed id unboxes it, so a body without an error id throws here
				// and falls into the catch below, which returns null.
				switch (errId) {
				case 101:
				case 103:
					if (getResources().getBoolean(R.bool.toast_display))
						Toast.makeText(HomeSysAbstractActivity.this, rp.getErrorDesc(), Toast.LENGTH_LONG).show();
					HomeSysSettings.setAccountPwd(HomeSysAbstractActivity.this, "");
					LoginActivity.clearPassword();
					break;
				case 305: // log in again
					if (getResources().getBoolean(R.bool.toast_display)) {
						Toast.makeText(HomeSysAbstractActivity.this, rp.getErrorDesc() + " Reconnecting...", Toast.LENGTH_LONG).show();
					}
					// Pending requests are dropped before the new login so they do not complete
					// with the stale session.
					HomeSysApplication.spiceManager.cancelAllRequests();
					performLoginRequest();
					break;
				default:
					if (getResources().getBoolean(R.bool.toast_display))
						Toast.makeText(HomeSysAbstractActivity.this, rp.getErrorDesc(), Toast.LENGTH_LONG).show();
					break;
				}
			} catch (Exception e1) {
				// Body parsing or the switch failed, so null is returned and the raw exception
				// message is shown instead of a backend description.
				errId = null;
				Utils.debugger.logError(getClass().getSimpleName(), "generic msg=" + e.getMessage(), e1);
				if (getResources().getBoolean(R.bool.toast_display))
					Toast.makeText(HomeSysAbstractActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
			}
		} else {
			if (e.getCause() instanceof HttpServerErrorException) {
				errId = 500;
			}

			Utils.debugger.logDebug(getClass().getSimpleName(), "not HttpClientErrorException generic msg=" + e.getMessage());
			if (getResources().getBoolean(R.bool.toast_display))
				Toast.makeText(HomeSysAbstractActivity.this, getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
		}
		return errId;
	}

	/**
	 * Forwards to the subclass's performRequest with no params.
	 */
	protected void performRequestFromOutside(boolean paramBoolean) {
		performRequest(paramBoolean);
	}

	/**
	 * Signs in again with the login and password saved in settings, with isLoginActivity false. A
	 * failure therefore opens LoginActivity instead of showing a toast.
	 */
	private void performLoginRequest() {
		String login = HomeSysSettings.getAccountLogin(HomeSysAbstractActivity.this);
		String pwd = HomeSysSettings.getAccountPwd(HomeSysAbstractActivity.this);
		performLoginRequest(login, pwd, noAnim, HomeSysSettings.getRememberMe(HomeSysAbstractActivity.this), false);
	}

	private void performGatewaysRequest() {
		// retrieve gateway list
		GatewaysGETRequest request = new GatewaysGETRequest();
		// ask for a cached result if not expired based on expire duration
		HomeSysApplication.spiceManager.getFromCacheAndLoadFromNetworkIfExpired(request, request.createCacheKey(), -1L,
				new GatewaysRequestListener());
	}

	/**
	 * Warms the cache for a gateway. A device fetch with no button only clears the snapshot fields
	 * once it returns. A background thread then queues alerts, videos, scenes and logs with no
	 * listeners, so their results only fill the cache. Scenes and logs get priority 100, while the
	 * device and login requests use 0.
	 */
	protected void preloadDataInCache(final Integer gatewayIdP) {
		performSnapshotRequest(false, null);
		Runnable preload = new Runnable() {
			@Override
			public void run() {
				AlertsGETRequest request = new AlertsGETRequest(gatewayIdP);
				HomeSysApplication.spiceManager.execute(request, request.createCacheKey(), -1L, null);

				VideosGETRequest requestVideo = new VideosGETRequest(gatewayIdP);
				HomeSysApplication.spiceManager.execute(requestVideo, requestVideo.createCacheKey(), -1L, null);

				ScenesGETRequest requestScene = new ScenesGETRequest(gatewayIdP, ScenesGETRequest.TYPE.ALL);
				requestScene.setPriority(100);
				HomeSysApplication.spiceManager.execute(requestScene, requestScene.createCacheKey(), -1L, null);

				LogsGETRequest requestLogs = new LogsGETRequest(gatewayIdP);
				requestLogs.setPriority(100);
				HomeSysApplication.spiceManager.execute(requestLogs, requestLogs.createCacheKey(), -1L, null);
			}
		};
		new Thread(preload).start();
	}

	/**
	 * Fetches the single gateway in the static gatewayId. A null result just closes the dialog.
	 * Any other result preloads that gateway's data and opens HomeActivity with request code 3,
	 * animated unless noAnim is set.
	 */
	private void performGatewayRequest() {
		GatewayGETRequest request = new GatewayGETRequest(gatewayId);
		HomeSysApplication.spiceManager.execute(request, request.createCacheKey(), -1L, new RequestListener<Gateway>() {

			@Override
			public void onRequestFailure(SpiceException spiceException) {
				mDialog1.dismiss();
				displayErrorToaster(spiceException);
			}

			@Override
			public void onRequestSuccess(Gateway result) {
				// The content view is made visible again before either branch, because the login
				// error paths also restore its visibility.
				findViewById(android.R.id.content).setVisibility(View.VISIBLE);
				if (result == null) {
					mDialog1.dismiss();
					return;
				} else {
					HomeSysAbstractActivity.this.preloadDataInCache(gatewayId);
					Intent intent = new Intent(HomeSysAbstractActivity.this, HomeActivity.class);
					startActivityForResult(intent, 3);
					if (noAnim)
						overridePendingTransition(0, 0);
					else
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
	}

	/**
	 * Posts the credentials and handles the reply. isLoginActivity picks the path: true means the
	 * call comes from the login screen, so errors are shown in place and the account details are
	 * saved. False means a silent re-login, so a failure sends the user to LoginActivity. A reply
	 * with error id 0 stores the session cookies, user level and XMPP details, and then calls the
	 * subclass reload.
	 */
	protected void performLoginRequest(final String login, final String pwd, final boolean rememberMe, boolean unusedFlag, final boolean isLoginActivity) {
		Utils.debugger.logInfo(TAG, "performLoginRequest isLoginActivity=" + isLoginActivity);
		mDialog1.show();
		Login l = new Login();
		l.setL(login);
		l.setP(pwd);
		LoginPostRequest request = new LoginPostRequest(l);
		request.setPriority(0);
		HomeSysApplication.spiceManager.execute(request, new RequestListener<LoginResponse>() {

			@Override
			public void onRequestFailure(final SpiceException spiceException) {
				findViewById(android.R.id.content).setVisibility(View.VISIBLE);
				// Marks the session as logged out in settings before either branch runs.
				HomeSysSettings.setLoggedIn(HomeSysAbstractActivity.this, false);
				mDialog1.dismiss();
				if (!isLoginActivity) {
					Intent intent = new Intent(HomeSysAbstractActivity.this, LoginActivity.class);
					intent.putExtra("fromExpired", true);
					fromExpired = true;
					startActivity(intent);
					return;
				} else {
					displayErrorToaster(spiceException);
				}
			}

			@Override
			public void onRequestSuccess(final LoginResponse result) {
				// A missing reply or missing error id only closes the dialog. Nothing is stored
				// and no reload runs.
				if (result == null || result.getErrorId() == null) {
					mDialog1.dismiss();
					findViewById(android.R.id.content).setVisibility(View.VISIBLE);
					return;
				}
				if (result.getErrorId() == 0) {
					String cookie = result.getCookie();
					HomeSysSettings.setSessionCookie(HomeSysAbstractActivity.this, cookie);
					// Keeps only the value of the LKS cookie. For example, "LKS=abc123; Path=/"
					// becomes "abc123; Path=/" after the replace, and taking the first part of the
					// split gives "abc123".
					String cookieLKS = cookie.replace("LKS=", "").split(";")[0];
					HomeSysSettings.setSessionCookieLKS(HomeSysAbstractActivity.this, cookieLKS);

					if (isLoginActivity) {
						// On different user's HomeSys, close connection before reconnecting
						if (!HomeSysSettings.getAccountLogin(HomeSysAbstractActivity.this).equals(login)) {
							HomeSysApplication.getInstance().setXmppConnection(null);
						}
						// The gateway list request is queued here, and its listener does the
						// navigation once the account settings below are saved.
						performGatewaysRequest();
						HomeSysSettings.setRememberMe(HomeSysAbstractActivity.this, rememberMe);
						HomeSysSettings.setAccountLogin(HomeSysAbstractActivity.this, login);
						if (rememberMe) {
							HomeSysSettings.setAccountPwd(HomeSysAbstractActivity.this, pwd);
						} else {
							HomeSysSettings.setAccountPwd(HomeSysAbstractActivity.this, "");
						}
					} else {
						if (getResources().getBoolean(R.bool.toast_display))
							Toast.makeText(HomeSysAbstractActivity.this, "Logged in", Toast.LENGTH_LONG).show();
					}

					// Compares the stored XMPP login with the one in the reply. It must be
					// computed before setXmppLogin overwrites the stored value.
					final boolean xmppServerChanged = !HomeSysSettings.getXmppLogin(HomeSysAbstractActivity.this).equals(result.getXLogin());

					// always update user level
					HomeSysSettings.setUserLevel(HomeSysAbstractActivity.this, result.getUserLevel());
					HomeSysSettings.setLoggedIn(HomeSysAbstractActivity.this, true);
					HomeSysSettings.setXmppLogin(HomeSysAbstractActivity.this, result.getXLogin());
					HomeSysSettings.setXmppServer(HomeSysAbstractActivity.this, result.getXServer());

					// The XMPP connection is started on a plain thread. The push token is
					// requested only when Play Services is usable and no registration id has been
					// stored yet.
					if (isLoginActivity || xmppServerChanged) {
						// Make the xmpp connection asynchronously if we changed
						// server or with another id
						ConnectXmpp connect = new ConnectXmpp(getApplicationContext());
						Thread t = new Thread(connect);
						t.start();
						// Registered GCM async
						if (checkPlayServices()) {
							String regid = HomeSysSettings.getRegistrationId(HomeSysAbstractActivity.this);
							if (regid.isEmpty()) {
								registerInBackground();
							}
						} else {
							Utils.debugger.logInfo(TAG, "No valid Google Play Services APK found.");
						}
					}

					if (mDialog1 != null && mDialog1.isShowing()) {
						mDialog1.dismiss();
					}

					// The subclass reload runs last, once the new session cookie and settings are
					// in place.
					islogging = false;
					performRequestFromOutside(false);

				} else {
					mDialog1.dismiss();
					findViewById(android.R.id.content).setVisibility(View.VISIBLE);
					if (getResources().getBoolean(R.bool.toast_display))
						Toast.makeText(HomeSysAbstractActivity.this, result.getErrorDesc(), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	protected boolean checkPlayServices() {
		// For a recoverable problem the returned code shows the Play Services dialog with request
		// code 9000. Otherwise this activity finishes. Either way the method returns false.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
			} else {
				Utils.debugger.logInfo(TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Sends the stored registration ID to the backend to register for push.
	 */
	private void sendRegistrationIdToBackend() {
		final String regid = HomeSysSettings.getRegistrationId(this);
		PushData data = new PushData();
		data.setDeviceToken(regid);
		data.setDeviceType("Android");
		// An empty remove value asks the backend to register this token for push, while "1" asks
		// it to remove the registration when the user has turned push off.
		data.setRemoveValue((HomeSysSettings.isPushWanted(this))?null:"1");
		Utils.debugger.logDebug(TAG, "send DeviceToken=" + data.getDeviceToken()+" type"+data.getDeviceType()+ "to register to push");
		PushPostRequest request = new PushPostRequest(data);
		HomeSysApplication.spiceManager.execute(request, new PushPostRequestListener());
	}

	/**
	 * Fetches the Firebase token off the main thread into the task's regid field, and the string
	 * returned by doInBackground is ignored. onPostExecute runs on the main thread and stops if no
	 * token was obtained. Otherwise it stores the token and posts it to the backend.
	 */
	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			String regid;

			@Override
			protected String doInBackground(Void... params) {
				try {
					regid = FirebaseInstanceId.getInstance().getToken();
				} catch (Exception ex) {
					Utils.debugger.logError(TAG, ex.getMessage(), ex);
				}
				return "";
			}

			@Override
			protected void onPostExecute(String msg) {
				if (regid == null || regid.isEmpty()) {
					return;
				}
				String str = "Device registered, registration ID=" + regid;
				Utils.debugger.logInfo(TAG, str + "\n");

				// Persist the regID - no need to register again.
				HomeSysSettings.storeRegistrationId(HomeSysAbstractActivity.this, regid);
				
				// Send the registration ID to the backend so it can push
				// messages to the app.
				sendRegistrationIdToBackend();
			}
		}.execute();
	}

	/**
	 * Reacts to XMPP notifications only when the receiving context is the foreground activity,
	 * checked by comparing their classes. Gateway changes reload any screen. Device changes reload
	 * only LivePortraitNewActivity, and any other type is ignored.
	 */
	protected class NewXMPPBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String type = intent.getStringExtra("type");
			if (context != null) {
				HomeSysBaseVideolanActivity foregroungActivity = (HomeSysBaseVideolanActivity) ((HomeSysApplication) context.getApplicationContext())
						.getCurrentActivity();
				// Several activities may receive the same broadcast, and this check ensures only
				// the one on screen reloads.
				if (foregroungActivity.getClass() != context.getClass()) {
					return;
				}
				Utils.debugger.logInfo("NewXMPPBroadcastReceiver", "type=" + type + " Activity=" + context.getClass().getSimpleName());
				switch (type) {
				case "gateway":
				case "gateways":
					performRequestFromOutside(true);
					break;
				case "device":
					if (foregroungActivity instanceof LivePortraitNewActivity) {
						performRequestFromOutside(true);
					}
					break;
				case "devices":
					if (foregroungActivity instanceof LivePortraitNewActivity) {
						performRequestFromOutside(true);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Handles the push registration reply. On success it records whether this device is
	 * registered, using the push preference that was current when the reply arrived.
	 */
	private class PushPostRequestListener implements RequestListener<GenericResponse> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			Utils.debugger.logError(TAG, spiceException.getMessage(), spiceException);
		}

		@Override
		public void onRequestSuccess(final GenericResponse result) {
			Integer errorId = result == null ? null : result.getErrorId();
			if (result == null || errorId == null) {
				Utils.debugger.logDebug(TAG, "sendRegistrationIdToBackend failed");
				return;
			}

			// Any nonzero errorId is a backend refusal; only 0 records the registration state
			// matching the user's push choice.
			if (errorId != 0) {
				Utils.debugger.logDebug(TAG, "sendRegistrationIdToBackend failed, cause : " + result.getErrorDesc());
				return;
			}
			Utils.debugger.logDebug(TAG, "sendRegistrationIdToBackend success");
			boolean wanted = HomeSysSettings.isPushWanted(HomeSysAbstractActivity.this);
			HomeSysSettings.setRegisteredForPush(HomeSysAbstractActivity.this, wanted);
			HomeSysSettings.setPushWanted(HomeSysAbstractActivity.this, wanted);
		}

	}

	/**
	 * Stores the gateway count and the set of gateway ids, then chooses where to go. A screen
	 * reopened after an expired session just finishes. With no gateways a toast is shown. With one
	 * gateway its id is saved and looked up. With more than one the user picks in GatewayActivity.
	 */
	private class GatewaysRequestListener implements RequestListener<Gateways> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			mDialog1.dismiss();
			displayErrorToaster(spiceException);
		}

		@Override
		public void onRequestSuccess(Gateways result) {
			if (result == null) {
				mDialog1.dismiss();
				return;
			}
			List<Gateway> gws = result.getGateways();
			int nbGateways = gws.size();
			HomeSysSettings.setGatewaysAvailable(HomeSysAbstractActivity.this, nbGateways);

			HashSet<String> idList = new HashSet<String>();
			for (Gateway gw : gws) {
				// A HashSet keeps each id once even if the list repeats a gateway.
				idList.add(gw.getId().toString());
			}
			HomeSysSettings.setAccountGateways(HomeSysAbstractActivity.this, idList);

			mDialog1.dismiss();
			if (fromExpired) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				if (nbGateways == 0) {
					if (getResources().getBoolean(R.bool.toast_display))
						Toast.makeText(HomeSysAbstractActivity.this, "No gateways available: ", Toast.LENGTH_LONG).show();
				} else if (nbGateways == 1) {
					// go on home screen
					gatewayId = gws.get(0).getGatewayId();
					HomeSysSettings.setGatewayId(HomeSysAbstractActivity.this, gatewayId);
					performGatewayRequest();
				} else {
					Intent intent = new Intent(HomeSysAbstractActivity.this, GatewayActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		}
	}

	/**
	 * Loads the gateway's devices. With isFromCache true it shows the dialog and accepts a cached
	 * list up to one hour old (3600 * 1000 ms), and a video device then yields a snapshot for img.
	 * With false it runs the request with -1L as the expiry and the listener never fetches a
	 * snapshot.
	 */
	protected void performSnapshotRequest(boolean isFromCache, HomeButton img) {
		DevicesGETRequest request = new DevicesGETRequest(gatewayId);
		request.setPriority(0);
		if (isFromCache) {
			mDialog1.show();
			HomeSysApplication.spiceManager.getFromCacheAndLoadFromNetworkIfExpired(request, request.createCacheKey(), 3600 * 1000, new DevicesListener(img, isFromCache));
		} else {
			HomeSysApplication.spiceManager.execute(request, request.createCacheKey(), -1L, new DevicesListener(img, isFromCache));
		}
	}

	/**
	 * Remembers the target button and the cache flag so the async result can update the right
	 * view.
	 */
	private class DevicesListener implements RequestListener<Devices> {
		private HomeButton button = null;
		private boolean fromCache = false;

		public DevicesListener(HomeButton img, boolean isFromcache) {
			button = img;
			fromCache = isFromcache;
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			mDialog1.dismiss();
			Utils.debugger.logError(TAG, spiceException.getMessage(), spiceException);
		}

		@Override
		public void onRequestSuccess(Devices result) {
			// Assumes a non-null result, because the device list is read without a null check.
			List<Device> videoDevices = new ArrayList<Device>();
			for (Device dev : result.getDevices()) {
				if (dev.getDeviceCategories().contains(LIVE_FILTER)) {
					videoDevices.add(dev);
				}
			}

			// Only the cached path with at least one camera fetches a snapshot. For example, with
			// three cameras nextInt(3) picks index 0, 1 or 2 at random.
			if (videoDevices.size() > 0 && fromCache) {
				// One random
				int rand = mRandom.nextInt(videoDevices.size());
				Device camRandom = videoDevices.get(rand);
				final int cameraId = camRandom.getDeviceId();
				// One file per gateway, so each new random camera overwrites the previous snapshot
				// in the cache directory.
				final String fileName = "THUMB_IMAGE_TEMP_" + gatewayId + "_SNAPSHOT_HOME";
				Utils.debugger.logInfo(TAG, "onResume gatewayId=" + gatewayId + " cameraId=" + cameraId);
				HomesysBitmapRequest bitmapRequest = new HomesysBitmapRequest(HomeSysApplication.baseUri + "/gateway/" + gatewayId + "/device/" + cameraId
						+ "/snapshot/2/diamond", new File(getCacheDir(), fileName));
				bitmapRequest.setPriority(0);
				// The snapshot file is reused for up to 60000 ms, which is one minute, before the
				// network is asked again.
				HomeSysApplication.spiceManager.getFromCacheAndLoadFromNetworkIfExpired(bitmapRequest, fileName, 60000, new RequestListener<Bitmap>() {
					@Override
					public void onRequestFailure(SpiceException spiceException) {
						mDialog1.dismiss();
						Utils.debugger.logError(TAG, spiceException.getMessage(), spiceException);
					}

					@Override
					public void onRequestSuccess(Bitmap result) {
						mDialog1.dismiss();
						if (result == null) {
							return;
						} else {
							// Scaled to mHeight by mHeight so that the mask, the overlay and the
							// button background all line up at the top-left corner.
							mSnapshotResult = Bitmap.createScaledBitmap(result, mHeight, mHeight, true);
							Bitmap overlay = BitmapFactory.decodeResource(getResources(), R.drawable.btn_bg_home_losange_mask);
							Bitmap overlayGreen = BitmapFactory.decodeResource(getResources(), R.drawable.btn_bg_home_losange_on);

							mSnapshot = mask(mSnapshotResult, overlay);
							mSnapshotGreen = merge(mSnapshot, overlayGreen);

							if (button != null) {
								// setBackground exists only from JELLY_BEAN onward, and older
								// devices use the older method.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
									button.setBackground(new BitmapDrawable(getResources(), mSnapshot));
								} else {
									button.setBackgroundDrawable(new BitmapDrawable(getResources(), mSnapshot));
								}
								button.invalidate();
							}
						}
					}
				});
			} else {
				// default cache drawable background
				mSnapshot = null;
				mSnapshotGreen = null;
				if (button!=null) {
					button.setBackgroundResource(R.drawable.bt_home_bg_selector);
					button.invalidate();
				}
				mDialog1.dismiss();
			}
		}

		/**
		 * Returns a new mHeight square with the bitmap drawn first and the overlay drawn on top at
		 * alpha 128 out of 255, so the overlay shows about half through.
		 */
		private Bitmap merge(Bitmap bitmap, Bitmap overlay) {

			Bitmap finalBitmap = Bitmap.createBitmap(mHeight, mHeight, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(finalBitmap);
			canvas.drawBitmap(bitmap, 0, 0, null);

			Paint paint = new Paint();
			paint.setAlpha(128);
			canvas.drawBitmap(overlay, 0, 0, paint);

			return finalBitmap;
		}

		/**
		 * Draws the overlay first. The SRC_IN paint then keeps the bitmap's pixels only where the
		 * overlay is opaque, so the result takes the overlay's diamond shape and stays transparent
		 * elsewhere.
		 */
		private Bitmap mask(Bitmap bitmap, Bitmap overlay) {
			Bitmap finalBitmap = Bitmap.createBitmap(mHeight, mHeight, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(finalBitmap);

			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			paint.setDither(true);

			canvas.drawBitmap(overlay, 0, 0, null);
			canvas.drawBitmap(bitmap, 0, 0, paint);

			return finalBitmap;
		}
	}
}
