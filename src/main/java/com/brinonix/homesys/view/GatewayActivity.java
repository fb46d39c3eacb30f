/*
 * Lists the gateways returned by GatewaysGETRequest and switches the app to the one the user
 * picks. onCreate starts the list request, and initListAdapter and initListView supply the
 * ListGatewayAdapter and ListView for the list base class. A tap stores the chosen id and name in
 * settings and then fetches that gateway. On success, caches are preloaded for it and HomeActivity
 * replaces this screen. The selected id lives in the static gatewayId of HomeSysAbstractActivity,
 * so it is shared with other activities.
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
import android.widget.AdapterView;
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

public class GatewayActivity extends HomeSysAbstractListActivity<GatewaysGETRequest, Gateway, Gateways>
{
    SharedPreferences pref;
    public GatewayActivity()
    {
        // Passes the request class to the list base class, which is typed on that request, the
        // Gateway items and the Gateways result.
        super(GatewaysGETRequest.class);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        BackgroundUtils.displayBackground(getApplicationContext(), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        RelativeLayout actionBar = ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.actionbar_settings_gateway);
        BackgroundUtils.displayBackground(getApplicationContext(), this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            // Only a fromLogin extra set to true hides the back button; with no extras, or with
            // false, it stays.
            if (bundle.getBoolean("fromLogin", false))
            {
                ImageButton backBtn = (ImageButton) actionBar.findViewById(R.id.action_bar_back_btn);
                backBtn.setVisibility(View.GONE);
            }
        }
        pref = PreferenceManager.getDefaultSharedPreferences(this);

        // Sub_Flag is read only for the log line and changes nothing here.
        boolean flag = pref.getBoolean("Sub_Flag", false);
        Log.d(TAG, "Sub_Flag : " + flag);
        // The list request starts here; taps on its items continue the flow set up in
        // initListView.
        performRequest(true);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Any open progress dialog is dismissed whenever the screen pauses.
        this.mDialog1.dismiss();
    }

    @Override
    protected void onResume()
    {
        if (getResources().getBoolean(R.bool.portrait_only))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onResume();
    }

    @Override
    protected ArrayAdapter<Gateway> initListAdapter(List<Gateway> listData)
    {
        return new ListGatewayAdapter(this, listData);
    }

    @Override
    protected ListView initListView()
    {
        listView = (ListView) findViewById(R.id.listViewGateway);

        final TextView gatewayNameTv = (TextView) findViewById(R.id.tv_gatewayNm);
        // Shows the name saved by the last selection, before any new choice.
        final String gatewayNm = HomeSysSettings.getGatewayName(GatewayActivity.this);

        gatewayNameTv.setText(gatewayNm);

        listView.setDivider(null);
        listView.setDividerHeight(0);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

                Gateway gateway = (Gateway) listView.getItemAtPosition(position);
                //If the gateway is changing from another one
                if (gatewayId != null && gatewayId != gateway.getGatewayId())
                {
                    // Reached only when a gateway was already chosen and a different one is
                    // tapped; the first choice, with gatewayId still null, cancels nothing.
                    HomeSysApplication.spiceManager.cancelAllRequests();
                }
                gatewayId = gateway.getGatewayId();

                // Id and name are saved before the fetch, so they stay stored even if the fetch
                // fails.
                HomeSysSettings.setGatewayId(GatewayActivity.this, gatewayId);
                HomeSysSettings.setGatewayName(GatewayActivity.this, gateway.getGatewaySettings().getGatewayName());

                performGatewayRequest();
            }
        });

        return listView;
    }

    private void performGatewayRequest()
    {
        // Reads the static gatewayId set by the click handler, so that handler must run first.
        GatewayGETRequest gatewayRequest = new GatewayGETRequest(gatewayId);
        HomeSysApplication.spiceManager.execute(gatewayRequest, gatewayRequest.createCacheKey(), -1L, new RequestListener<Gateway>()
        {
            @Override
            public void onRequestFailure(SpiceException spiceException)
            {
                mDialog1.dismiss();
                displayErrorToaster(spiceException);
            }

            @Override
            public void onRequestSuccess(Gateway selectedGateway)
            {
                // Content is made visible on success whether or not a gateway came back.
                findViewById(android.R.id.content).setVisibility(View.VISIBLE);
                if (selectedGateway != null)
                {
                    // Caches for the chosen gateway are filled before HomeActivity starts.
                    preloadDataInCache(HomeSysAbstractActivity.gatewayId);
                    Intent intent = new Intent(GatewayActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                    // Called after startActivity and finish, so the slide-left animation applies
                    // to this switch.
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                else
                {
                   // A null gateway leaves the user on the list with the dialog closed.
                   mDialog1.dismiss();
                }

            }


        });
    }

    @Override
    protected int getContentViewId()
    {
        return R.layout.gateways;
    }
}
