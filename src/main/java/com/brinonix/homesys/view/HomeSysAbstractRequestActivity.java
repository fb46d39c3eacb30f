package com.brinonix.homesys.view;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.HomeSysBaseActivity;
import com.brinonix.homesys.R;
import com.brinonix.homesys.rest.HomeSysAbstractRequest;
import com.brinonix.homesys.utils.Utils;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 * the root activity for all the Header Activities that contains Content View.
 * 
 * @param <REQUEST>
 *            : the REQUEST Service Use
 * @param <RESPONSE>
 *            : the RESPONSE have been sent by the REQUEST Service
 */
public abstract class HomeSysAbstractRequestActivity<REQUEST extends HomeSysAbstractRequest<RESPONSE>, RESPONSE>
		extends HomeSysAbstractActivity implements SwipeRefreshLayout.OnRefreshListener
{

	private Class<REQUEST>		requestClass	= null;
	private HomeSysAbstractRequest<RESPONSE>	request			= null;

	protected SwipeRefreshLayout	swipeRefreshLayout;
	
	public HomeSysAbstractRequestActivity(Class<REQUEST> requestClass)
	{
		this.requestClass = requestClass;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The content stays hidden until the first response arrives, whether success or failure.
		findViewById(android.R.id.content).setVisibility(View.INVISIBLE);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onRefresh()
	{
		if(swipeRefreshLayout == null)
			return;

		// The spinner is set before refetching. Both listener paths clear it again when the swipe
		// layout exists.
		swipeRefreshLayout.setRefreshing(true);
		performRequestFromOutside(false);
	}

	protected void initPullToRefresh()
	{

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

		if(swipeRefreshLayout == null)
			return;

		swipeRefreshLayout.setOnRefreshListener(this);

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Every resume rewires pull-to-refresh and fires a new request, so coming back to the
		// screen always reloads the data.
		initPullToRefresh();
		HomeSysApplication app = (HomeSysApplication) getApplicationContext();
		HomeSysBaseActivity actif = (HomeSysBaseActivity) app.getCurrentActivity();
		Utils.debugger.logInfo("NewXMPPBroadcastReceiver", actif + " registerReceiver "+  XMPPReceiver.getClass().getSimpleName());
		// This is registered here and unregistered in onPause, so the receiver is active only
		// while in the foreground. The two calls must stay paired.
		registerReceiver(XMPPReceiver, new IntentFilter("com.brinonix.homesys.NEW_XMPP"));
		performRequestFromOutside(false);

	}

	@Override
	protected void onPause()
	{
		HomeSysApplication app = (HomeSysApplication) getApplicationContext();
		HomeSysBaseActivity actif = (HomeSysBaseActivity) app.getCurrentActivity();
		Utils.debugger.logInfo("NewXMPPBroadcastReceiver", actif + " unregisterReceiver "+ XMPPReceiver.getClass().getSimpleName());
		super.onPause();
		unregisterReceiver(XMPPReceiver);
	}

	protected final RequestListener<RESPONSE> getRequestListener(Object... requestAdditionalArgs)
	{
		return new RequestListener<RESPONSE>()
		{

			@Override
			public void onRequestFailure(SpiceException spiceException)
			{
				// The dialog opened in performRequest is dismissed on every outcome.
				mDialog1.dismiss();
				displayErrorToaster(spiceException);
				if(swipeRefreshLayout != null)
					swipeRefreshLayout.setRefreshing(false);

				HomeSysAbstractRequestActivity.this.onRequestFailure(spiceException, requestAdditionalArgs);
				findViewById(android.R.id.content).setVisibility(View.VISIBLE);
			}

			@Override
			public void onRequestSuccess(RESPONSE requestResponse)
			{

				// With a null response and doReturn() true, onRequestSuccess is skipped.
				// Subclasses returning false get onRequestSuccess called with null.
				if(requestResponse == null && doReturn())
				{
					mDialog1.dismiss();
					if(swipeRefreshLayout != null)
						swipeRefreshLayout.setRefreshing(false);
					findViewById(android.R.id.content).setVisibility(View.VISIBLE);
					return;
				}

				// requestAdditionalArgs are the original arguments from performRequest, not the
				// copy handed to the request.
				HomeSysAbstractRequestActivity.this.onRequestSuccess(requestResponse, requestAdditionalArgs);//c'est quoi requestAdditionalArgs --> des objet en plus pour une gestuon particuliere en fonction de 1 cas.
				mDialog1.dismiss();
				if(swipeRefreshLayout != null)
					swipeRefreshLayout.setRefreshing(false);
				findViewById(android.R.id.content).setVisibility(View.VISIBLE);
			}
		};
	}

	@Override
	public final void performRequest(boolean canceledFromCancelable, Object... requestAdditionalArgs)
	{
		setProgressBarIndeterminateVisibility(true);
		showDialogSafe();
		// The field is set by getInstanceOfRequest, then replaced by whatever requestDatas
		// returns.
		request = requestDatas(request = getInstanceOfRequest(requestAdditionalArgs)); //up data of all request
		// The third argument is the cache expiry duration. The listener receives the same extra
		// args used to build the request.
		HomeSysApplication.spiceManager.execute(request, request.createCacheKey(), -1L,
				getRequestListener(requestAdditionalArgs));
	}

	protected void showDialogSafe()
	{
		try
		{
			// show() can throw, for example once the window is gone, so the error is logged
			// instead of crashing.
			mDialog1.show();
		} catch (Exception e)
		{
			Utils.debugger.logError(getClass().getSimpleName(), e.getMessage(), e);
		}
	}

	private HomeSysAbstractRequest<RESPONSE> getInstanceOfRequest(Object... requestAdditionalArgs)
	{
		try
		{
			/* Create another list only for the request and leave untouched the initial list for the method onSuccess */
			Object[] requestArgs = new Object[requestAdditionalArgs.length];
			for(int i = 0; i < requestAdditionalArgs.length; i++)
				requestArgs[i] = requestAdditionalArgs[i];

			// REQUEST needs a public constructor taking Object[]. Wrapping the array in new
			// Object[]{...} passes it as that single argument rather than spreading it. Any
			// reflection failure is rethrown unchecked.
			request = requestClass.getConstructor(Object[].class).newInstance(new Object[]
			{ requestArgs });

		} catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		
		request.setPriority(50);
		return request;
	}
	
	protected void resetRequest()
	{
		this.request = null;
	}

	/**
	 * Override this method to allow the superclass to return even if HomeSysRESPONSE is null
	 */
	protected boolean doReturn()
	{
		return true;
	}

	/**
	 * Override this method to include <code>requestDatas</code> to the <code>request</code>
	 */
	protected HomeSysAbstractRequest<RESPONSE> requestDatas(HomeSysAbstractRequest<RESPONSE> _request)
	{
		return _request;
	}

	/**
	 * This Method is call when a request is correctly executed.
	 *
	 * @param response
	 *            the HomeSysRESPONSE give by an HomeSysRequest.
	 * @param parameters
	 *            Any object you want
	 */
	protected abstract void onRequestSuccess(RESPONSE response, Object... parameters);

	protected void onRequestFailure(SpiceException spiceException, Object... parameters)
	{
	}

}
