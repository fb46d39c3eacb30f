/*
 * Base for screens that load their data through a RoboSpice request whose type the subclass fixes.
 * performRequest shows the wait dialog, builds a new request by reflection from the request class
 * and the call's parameters, and lets requestDatas adjust it. It then hands the request to the
 * shared spice manager. The listener from getRequestListener dismisses the dialog, stops any
 * pull-to-refresh spinner and reveals the content that onCreate hid. An XMPP broadcast receiver is
 * registered while the screen is resumed.
 */
package com.brinonix.homesys.view.videolan;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.HomeSysBaseVideolanActivity;
import com.brinonix.homesys.R;
import com.brinonix.homesys.rest.HomeSysAbstractRequest;
import com.brinonix.homesys.utils.Utils;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public abstract class HomeSysAbstractRequestActivity<REQUEST extends HomeSysAbstractRequest<RESPONSE>, RESPONSE>
		extends HomeSysAbstractActivity implements SwipeRefreshLayout.OnRefreshListener{

	protected SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Must name a class with a public constructor taking a single Object[], because
	 * getInstanceOfRequest looks up exactly that constructor.
	 */
	private Class<REQUEST> requestClass = null;

	public HomeSysAbstractRequestActivity(Class<REQUEST> sr){
		super();
		requestClass = sr;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content stays invisible until a listener callback, on success or failure, makes it
		// visible again.
		findViewById(android.R.id.content).setVisibility(View.INVISIBLE);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Holds the request last built by performRequest; resetRequest clears it.
	 */
	private HomeSysAbstractRequest<RESPONSE> request = null;

	/**
	 * Override this method to decide whether a null response only dismisses
	 * the wait dialog instead of being passed to onRequestSuccess.
	 * 
	 * @return true if a null response stops the handling.
	 */
	protected boolean doReturn() {
		return true;
	}

	@Override
	public void onRefresh() {
		// A screen without a swipe_container has no spinner, so a refresh is ignored.
		if (swipeRefreshLayout == null) {
			return;
		}
		
		swipeRefreshLayout.setRefreshing(true);
		performRequestFromOutside(false);
	}

	protected void initPullToRefresh(){
		//Can be overridden if necessary
		swipeRefreshLayout = (SwipeRefreshLayout) (this).findViewById(R.id.swipe_container);
		if (swipeRefreshLayout == null) {
			return;
		}

		swipeRefreshLayout.setOnRefreshListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		initPullToRefresh();

		// The current activity is read only for the log message, but the cast requires it to be a
		// HomeSysBaseVideolanActivity.
		HomeSysBaseVideolanActivity current = (HomeSysBaseVideolanActivity) ((HomeSysApplication)getApplicationContext()).getCurrentActivity();
		Utils.debugger.logInfo("NewXMPPBroadcastReceiver", current+" registerReceiver "+ XMPPReceiver.getClass().getSimpleName());
		// Registered on each resume and unregistered in onPause, so the two calls must stay
		// paired; unregistering a receiver that is not registered throws IllegalArgumentException.
		registerReceiver(XMPPReceiver, new IntentFilter("com.brinonix.homesys.NEW_XMPP"));
	}

	@Override
	protected void onPause() {
		HomeSysBaseVideolanActivity current = (HomeSysBaseVideolanActivity) ((HomeSysApplication)getApplicationContext()).getCurrentActivity();
		Utils.debugger.logInfo("NewXMPPBroadcastReceiver", current+" unregisterReceiver "+ XMPPReceiver.getClass().getSimpleName());
		super.onPause();
		unregisterReceiver(XMPPReceiver);
	}
	
	/**
	 * On request success, do something with the refreshed datas.
	 * 
	 * @param result
	 */
	protected abstract void onRequestSuccess(RESPONSE result, Object... parameters);

	protected void onRequestFailure(SpiceException spiceException, Object... parameters){}

	protected final RequestListener<RESPONSE> getRequestListener(final Object... parameters) {

		return new RequestListener<RESPONSE>() {
			@Override
			public void onRequestFailure(final SpiceException spiceException) {
				mDialog1.dismiss();
				displayErrorToaster(spiceException);
				if (swipeRefreshLayout != null) {
					swipeRefreshLayout.setRefreshing(false);
				}

				// The subclass hook runs after the error toast and spinner reset, but before the
				// content is revealed.
				HomeSysAbstractRequestActivity.this.onRequestFailure(spiceException, parameters);

				findViewById(android.R.id.content).setVisibility(View.VISIBLE);
			}

			@Override
			public void onRequestSuccess(RESPONSE result) {
				// When doReturn is true, a null result only resets the UI and onRequestSuccess is
				// never called; a subclass returning false gets the null passed through.
				if (result == null && doReturn()) {
					mDialog1.dismiss();
					if (swipeRefreshLayout != null) {
						swipeRefreshLayout.setRefreshing(false);
					}
					findViewById(android.R.id.content).setVisibility(View.VISIBLE);
					return;
				}
				// The subclass fills its views while the content is still hidden; the dialog is
				// dismissed and the content shown only afterwards.
				HomeSysAbstractRequestActivity.this.onRequestSuccess(result, parameters);
				mDialog1.dismiss();
				
				if (swipeRefreshLayout != null) {
					swipeRefreshLayout.setRefreshing(false);
				}

				findViewById(android.R.id.content).setVisibility(View.VISIBLE);
			}
		};
	}

	@Override
	protected final void performRequest(boolean cache, Object... parameters){
		setProgressBarIndeterminateVisibility(true);
		showDialogSafe();
		request = getInstanceOfRequest(parameters);
		request = requestDatas(request);

		// With cache, a cached result up to one day old is used before the network; without it,
		// the request goes through execute with a cache duration of -1.
		if (cache) {
			HomeSysApplication.spiceManager.getFromCacheAndLoadFromNetworkIfExpired(request, request.createCacheKey(), DurationInMillis.ONE_DAY,
					getRequestListener(parameters));
		} else {
			HomeSysApplication.spiceManager.execute(request, request.createCacheKey(), -1L, getRequestListener(parameters));
		}
	}

	/**
	 * Any exception from showing the dialog is logged instead of being thrown, so the request
	 * still proceeds.
	 */
	protected void showDialogSafe() {
		try{
			mDialog1.show();
		} catch (Exception e){
			Utils.debugger.logError(getClass().getSimpleName(), e.getMessage(), e);
		}
	}


	@SuppressWarnings("unchecked")
	private HomeSysAbstractRequest<RESPONSE> getInstanceOfRequest(Object... parameters){
		try {

			// Copies the arguments one element at a time into a plain Object[].
			Object[] parametersCopy = new Object[parameters.length];
			for (int i =0; i<parameters.length; i++){
				parametersCopy[i] = parameters[i];
			}

			// The copy is wrapped in an outer array so that newInstance receives it as the single
			// Object[] argument, instead of spreading it out as separate arguments.
			request = (HomeSysAbstractRequest<RESPONSE>) requestClass.getConstructor(Object[].class)
					.newInstance(new Object[] { parametersCopy });
		} catch (final Exception e) {
			// Any reflection failure, such as a missing matching constructor, is rethrown as an
			// unchecked RuntimeException.
			throw new RuntimeException(e);
		}

		request.setPriority(50);
		return request;
	}
	
	/**
	 * Hook for subclasses to configure or replace the newly built request; by default it is
	 * returned unchanged.
	 */
	protected HomeSysAbstractRequest<RESPONSE> requestDatas(HomeSysAbstractRequest<RESPONSE> request){
		return request;
	}

	protected void resetRequest(){
		request = null;
	}
}
