/*
 * Lists gateways reached by device UDID and, when a row is tapped, logs in to that gateway using
 * the UDID stored in default preferences and the row's muid. The tap saves the gateway id and name
 * to HomeSysSettings, cancels all RoboSpice requests when a different gateway was chosen earlier,
 * and calls performUDIDLoginRequest. A successful login stores the full session cookie and its
 * trimmed LKS value, the user level and the XMPP and support settings, starts a new XMPP
 * connection on a background thread, refreshes the list, preloads the gateway's data and opens
 * HomeActivity. A failed login clears the logged-in flag and then either shows an error or opens
 * LoginActivity.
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
import com.brinonix.homesys.datav2.gateway.GatewayUDID;
import com.brinonix.homesys.datav2.gateway.GatewaysUDID;
import com.brinonix.homesys.datav2.login.LoginResponse2;
import com.brinonix.homesys.datav2.login.LoginUDID2;
import com.brinonix.homesys.rest.ConnectXmpp;
import com.brinonix.homesys.rest.GatewaysUDIDGETRequest;
import com.brinonix.homesys.rest.LoginUDID2PostRequest;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.brinonix.homesys.utils.Utils;
import com.brinonix.homesys.view.adapters.ListGatewayUDIDAdapter;
import com.brinonix.homesys.view.model.MuidGroup;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class Gateway Activity is used display the list of gateway of a user.
 */
public class GatewayUDIDActivity extends HomeSysAbstractListActivity<GatewaysUDIDGETRequest, GatewayUDID, GatewaysUDID> {

    /**
     * Instantiates a new gateway activity.
     */
    public GatewayUDIDActivity() {
        super(GatewaysUDIDGETRequest.class);
    }

    public List<GatewayUDID> NEW_gateways;


    /**
     * Set in onCreate and read by the item click to get the stored UDID.
     */
    private SharedPreferences pref;
    private boolean fromExpired = false;
    private String TAG = "GatewayUDIDActivity";
    List<Integer> MuidArray = new ArrayList<>();
    private ArrayList<MuidGroup> MGroup = new ArrayList<>();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Redraws the background for configuration changes the activity handles itself rather than
        // being recreated.
        BackgroundUtils.displayBackground(getApplicationContext(), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "running");
        // The action-bar feature has to be requested before super.onCreate sets any content.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        RelativeLayout v = ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.actionbar_settings_gateway);
        // set custom activity_background
        BackgroundUtils.displayBackground(getApplicationContext(), this);

        Bundle extras = getIntent().getExtras();

        // Defaults to false when there are no extras or the key is absent; only a true value hides
        // the back button.
        boolean fromLogin = false;
        if (extras != null) {
            fromLogin = extras.getBoolean("fromLogin", false);
        }

        if (fromLogin) {
            ImageButton btn_back = (ImageButton) v.findViewById(R.id.action_bar_back_btn);
            btn_back.setVisibility(View.GONE);
        }

        // onCreate here sends no request of its own; the login starts only from a row tap.
        pref = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Also closes the login dialog when a successful login starts HomeActivity and this
        // activity is paused.
        mDialog1.dismiss();
    }

    @Override
    protected void onResume() {
        // lock screen to portrait
        if (getResources().getBoolean(R.bool.portrait_only))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The portrait lock is requested before super.onResume, and only when the portrait_only
        // resource is true.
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
    protected ArrayAdapter<GatewayUDID> initListAdapter(List<GatewayUDID> list) {
        // Each GatewayUDID list is wrapped in ListGatewayUDIDAdapter; the click handler casts
        // items back to GatewayUDID.
        return new ListGatewayUDIDAdapter(GatewayUDIDActivity.this, list);

    }


    /*
     * (non-Javadoc)
     *
     * @see
     * com.brinonix.homesys.view.HomeSysAbstractListActivity#initListView()
     */
    @Override
    protected ListView initListView() {

        // The list is also stored in the inherited listView field, which the click listener reads
        // back through getItemAtPosition.
        listView = (ListView) findViewById(R.id.listViewGateway);

        TextView tv_gatewayNm = (TextView) findViewById(R.id.tv_gatewayNm);
        final String gatewayNm = HomeSysSettings.getGatewayName(this);
        // Set once from settings; a tap later saves a new name to settings but does not update
        // this label.
        tv_gatewayNm.setText(gatewayNm);


        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        TextView textGateway = (TextView) view.findViewById(R.id.textGroup);
                        textGateway.setClickable(false);


                        // The adapter holds GatewayUDID items, so the cast matches the row at the
                        // tapped position.
                        final GatewayUDID clickedItem = (GatewayUDID) listView.getItemAtPosition(position);
                        // gatewayId is null initially
                        if (gatewayId != null && gatewayId != clickedItem.getGatewayId()) {
                            // cancel current REST request and don't notify our request listener about this
                            HomeSysApplication.spiceManager.cancelAllRequests();
                        }
                        // Stored both in the inherited field and in HomeSysSettings before the
                        // login starts: the success callback preloads data for gatewayId, and
                        // HeaterControllerActivity builds its URLs from the stored id.
                        gatewayId = clickedItem.getGatewayId();
                        HomeSysSettings.setGatewayId(GatewayUDIDActivity.this, gatewayId);

                        // The saved name is the clicked gateway's name.
                        HomeSysSettings.setGatewayName(GatewayUDIDActivity.this, clickedItem.getGatewaySettings().getGatewayName());
                        // When no UDID was ever stored, the login is sent with an empty UDID.
                        String udid = pref.getString("UDID", "");

                        // Because this call passes true for fromLoginActivity, a failed login
                        // shows the error toaster instead of opening LoginActivity, and a success
                        // overwrites remember-me and clears the account login.
                        performUDIDLoginRequest(clickedItem.getMuid(), udid, true, noAnim, true);

                    }
                });
        return listView;

    }

    /**
     * Shows the progress dialog, then posts a LoginUDID2 carrying the UDID and the muid as a
     * decimal string (muid 7 is sent as "7"); the listener below turns the result into stored
     * session settings and navigation.
     */
    protected void performUDIDLoginRequest(int muid, String UDIDvalue, boolean rememberMe, boolean noAnim, boolean fromLoginActivity) {
        Utils.debugger.logInfo(TAG, "performLoginRequest GateWaysUDID=" + fromLoginActivity);

        // The dialog opened here is closed in both callbacks and in onPause.
        mDialog1.show();

        LoginUDID2 udid = new LoginUDID2();
        udid.setUdid(UDIDvalue);
        udid.setMuid(muid + "");
        Log.d("UDIDLogin muid: ", muid + "");

        // Remember-me is forced to true before the request; on success with fromLoginActivity it
        // is replaced by the rememberMe argument, and on failure it stays true.
        HomeSysSettings.setRememberMe(GatewayUDIDActivity.this, true);

        final LoginUDID2PostRequest request = new LoginUDID2PostRequest(udid);
        // highest priority
        request.setPriority(0);

        HomeSysApplication.spiceManager.execute(
                request, new RequestListener<LoginResponse2>() {

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        Log.d(TAG, "onRequestFailure LoginUDIDResponse: " + spiceException.getMessage().toString());
                        findViewById(android.R.id.content).setVisibility(View.VISIBLE);
                        // The logged-in flag is cleared on any failure, whatever its earlier
                        // state.
                        HomeSysSettings.setLoggedIn(GatewayUDIDActivity.this, false);
                        mDialog1.dismiss();
                        // When false, LoginActivity is opened without finishing this activity;
                        // when true, the inherited error toaster is shown and the user stays on
                        // the list.
                        if (fromLoginActivity == false) {
                            Intent intent = new Intent(GatewayUDIDActivity.this, LoginActivity.class);
                            fromExpired = true;
                            startActivity(intent);
                        } else {
                            displayErrorToaster(spiceException);
                        }
                    }

                    @Override
                    public void onRequestSuccess(final LoginResponse2 loginResponse2) {
                        Log.d(TAG, "onSuccess LoginUDIDResponse");

                        String token = loginResponse2.getCookie();

                        // The untrimmed cookie is saved first, before the LKS value is cut out of
                        // it below.
                        HomeSysSettings.setSessionCookie(GatewayUDIDActivity.this, token);

                        Log.d(TAG, "onSuccess LoginResponse2");

                        // keep only the LKS value of the cookie
                        token = token.replace("LKS=", "");

                        // Example: "LKS=x1; Path=/" becomes "x1; Path=/" after the replace,
                        // splitting gives "x1" and " Path=/", and element 0, "x1", is kept; a
                        // cookie with no ";" is kept whole.
                        String[] arraystring = token.split(";");
                        token = arraystring[0];

                        Log.d(TAG, "onSuccess LoginResponse3");
                        HomeSysSettings.setSessionCookieLKS(GatewayUDIDActivity.this, token);

                        // The stored connection is cleared before the new ConnectXmpp thread is
                        // started further down in this callback.
                        HomeSysApplication.getInstance().setXmppConnection(null);

                        // Only logins that pass fromLoginActivity true overwrite remember-me and
                        // set the account login to an empty string.
                        if (fromLoginActivity) {
                            HomeSysSettings.setRememberMe(GatewayUDIDActivity.this, rememberMe);
                            HomeSysSettings.setAccountLogin(GatewayUDIDActivity.this, "");
                        }

                        // save user level in shared preferences
                        HomeSysSettings.setUserLevel(GatewayUDIDActivity.this, loginResponse2.getUserLevel());
                        // store logged-in state in shared preferences
                        HomeSysSettings.setLoggedIn(GatewayUDIDActivity.this, true);
                        // store XMPP login information in shared preferences
                        HomeSysSettings.setAccountPwd(GatewayUDIDActivity.this, loginResponse2.getXmpp_p());
                        // save Operation Support in shared preferences
                        HomeSysSettings.setSms_support(GatewayUDIDActivity.this, loginResponse2.getSMSSupport());
                        // All session and XMPP settings are written before the connection thread
                        // below is started.
                        HomeSysSettings.setOutCall_support(GatewayUDIDActivity.this, loginResponse2.getOutCallSupport());

                        HomeSysSettings.setXmppLogin(GatewayUDIDActivity.this, loginResponse2.getXLogin());
                        HomeSysSettings.setXmppServer(GatewayUDIDActivity.this, loginResponse2.getXServer());

                        // create global XMPP connection
                        ConnectXmpp new_ConnectXmpp = new ConnectXmpp(GatewayUDIDActivity.this.getBaseContext(), true);
                        // ConnectXmpp runs on a plain new thread, so this callback goes on without
                        // waiting for the connection; it gets the base context rather than the
                        // activity.
                        Thread thread = new Thread(new_ConnectXmpp);
                        thread.start();

                        // hide progress dialog when login is completed
                        if (mDialog1 != null && mDialog1.isShowing())
                            mDialog1.dismiss();

                        // Clears the inherited islogging flag after the dialog has closed.
                        islogging = false;

                        // The list refresh and the cache preload run only after the new session
                        // settings are stored.
                        performRequestFromOutside(false);
                        preloadDataInCache(gatewayId);

                        // start initial activity
                        Intent intent = new Intent(GatewayUDIDActivity.this, HomeActivity.class);
                        // HomeActivity is started without finish, unlike in
                        // GatewayNoClickActivity, so this list stays on the back stack.
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                });

    }

    @Override
    protected int getContentViewId() {
        // Shares R.layout.gateways with GatewayNoClickActivity, which is why both look up
        // listViewGateway and tv_gatewayNm.
        return R.layout.gateways;
    }
}
