/*
 * Lists gateways in a list that has no item click handler, under a fixed label and the gateway
 * name read from HomeSysSettings, and starts the list fetch from onCreate. The request type,
 * adapter, list view and layout are handed to HomeSysAbstractListActivity through the constructor
 * and the initListAdapter, initListView and getContentViewId overrides. A private helper fetches
 * one gateway by the inherited gatewayId and, on a non-null reply, preloads its data, opens
 * HomeActivity and finishes this activity.
 */
package com.brinonix.homesys.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.brinonix.homesys.HomeActivity;
import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.gateway.Gateway;
import com.brinonix.homesys.datav2.gateway.Gateways;
import com.brinonix.homesys.rest.GatewayGETRequest;
import com.brinonix.homesys.rest.GatewaysGETRequest;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.brinonix.homesys.view.adapters.ListGatewayAdapter;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

/**
 * The Class Gateway Activity is used display the list of gateway of a user.
 */
public class GatewayNoClickActivity extends HomeSysAbstractListActivity<GatewaysGETRequest, Gateway, Gateways> {

    /**
     * Instantiates a new gateway activity.
     */
    public GatewayNoClickActivity() {
        super(GatewaysGETRequest.class);
    }

    SharedPreferences pref;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This callback runs only for configuration changes the activity is declared to handle
        // itself, so the activity is not recreated and the custom background has to be redrawn
        // here.
        BackgroundUtils.displayBackground(getApplicationContext(), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // request the action bar window feature
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        // Window features must be requested before any content is set, so the request comes before
        // super.onCreate, which may set the layout from getContentViewId.
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        RelativeLayout v = ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.actionbar_settings_gateway);
        // set custom activity_background
        BackgroundUtils.displayBackground(getApplicationContext(), this);
        TextView tv_about = (TextView) findViewById(R.id.textAbout);
        // Fixed label text set in code rather than taken from string resources.
        tv_about.setText("目前網關的主機:");

        Bundle extras = getIntent().getExtras();

        // fromLogin stays false when the intent has no extras or lacks the key, and the action-bar
        // back button is hidden only when it is true.
        boolean fromLogin = false;
        if (extras != null) {
            fromLogin = extras.getBoolean("fromLogin", false);
        }

        if (fromLogin) {
            ImageButton btn_back = (ImageButton) v.findViewById(R.id.action_bar_back_btn);
            btn_back.setVisibility(View.GONE);
        }

        pref = PreferenceManager.getDefaultSharedPreferences(this);

        boolean Sub_Flag = pref.getBoolean("Sub_Flag", false);
        Log.d(TAG, "Sub_Flag : " + Sub_Flag);

        // The inherited list request runs as the last step, after the action bar and background
        // are in place.
        performRequest(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the inherited progress dialog whenever the activity leaves the foreground,
        // including when HomeActivity is started.
        mDialog1.dismiss();
    }

    @Override
    protected void onResume() {
        // lock screen to portrait
        if (getResources().getBoolean(R.bool.portrait_only))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // portrait_only is a boolean resource, so it can differ by device configuration; the
        // orientation is requested before super.onResume.
        super.onResume();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.brinonix.homesys.view.HomeSysAbstractListActivity#initListAdapter
     * (java.util.List)
     */
    @Override
    protected ArrayAdapter<Gateway> initListAdapter(List<Gateway> list) {
        return new ListGatewayAdapter(this, list);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.brinonix.homesys.view.HomeSysAbstractListActivity#initListView()
     */
    @Override
    protected ListView initListView() {

        // No OnItemClickListener is set on this list, so tapping a row does nothing.
        listView = (ListView) findViewById(R.id.listViewGateway);

        TextView tv_gatewayNm = (TextView) findViewById(R.id.tv_gatewayNm);
        // The name shown is the one saved in settings, for example by a tap in
        // GatewayUDIDActivity, not one taken from the fetched list.
        String gatewayNm = HomeSysSettings.getGatewayName(this);
        tv_gatewayNm.setText(gatewayNm);

        // A null divider together with a height of 0 removes the separator lines between rows.
        listView.setDivider(null);
        listView.setDividerHeight(0);

        return listView;
    }

    /**
     * Uses the inherited gatewayId, so that field must hold the wanted gateway before this runs;
     * the request's own cache key is passed to RoboSpice.
     */
    private void performGatewayRequest() {
        // start REST request to the gateway
        final GatewayGETRequest request = new GatewayGETRequest(gatewayId);
        HomeSysApplication.spiceManager.execute(request, request.createCacheKey(), -1L,
                new RequestListener<Gateway>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        // dismiss progress dialog
                        mDialog1.dismiss();
                        displayErrorToaster(spiceException);
                    }

                    @Override
                    public void onRequestSuccess(Gateway response) {
                        // The content view is made visible on every success, a null reply
                        // included.
                        findViewById(android.R.id.content).setVisibility(View.VISIBLE);
                        // A null body ends here with only the dialog closed, so no navigation
                        // happens.
                        if (response == null) {
                            // dismiss progress dialog
                            mDialog1.dismiss();
                            return;
                        }

                        // preload data for selected gateway
                        preloadDataInCache(gatewayId);
                        // start app activity
                        Intent intent = new Intent(GatewayNoClickActivity.this, HomeActivity.class);
                        // finish removes this list from the back stack, so Back from HomeActivity
                        // does not return here; the push-left animation is applied to this switch.
                        startActivity(intent);
                        // close this activity
                        finish();
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.gateways;
    }
}
