/*
 * Supplies the login, gateway selection, cache preloading, home snapshot and push registration
 * logic that concrete screens inherit, while each subclass provides its layout id and its own
 * performRequest. A password or device-id login stores the session cookie. When dialogs are shown,
 * it then fetches the gateway list, which leads to registration, straight to HomeActivity for a
 * single gateway, or to a picker for several. Network work goes through the application-wide
 * spiceManager, results are kept in HomeSysSettings, and the static gatewayId is shared by every
 * subclass instance. After a successful login the subclass request is rerun through
 * performRequestFromOutside, and the XMPP receiver reruns it when a matching server event arrives.
 */
package com.brinonix.homesys.view;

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
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.brinonix.homesys.HomeActivity;
import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.HomeSysBaseActivity;
import com.brinonix.homesys.PolicyActivity;
import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.devices.Device;
import com.brinonix.homesys.datav2.devices.Devices;
import com.brinonix.homesys.datav2.gateway.Gateway;
import com.brinonix.homesys.datav2.gateway.GatewayUDID;
import com.brinonix.homesys.datav2.gateway.Gateways;
import com.brinonix.homesys.datav2.gateway.GatewaysUDID;
import com.brinonix.homesys.datav2.gcm.PushData;
import com.brinonix.homesys.datav2.login.Login;
import com.brinonix.homesys.datav2.login.LoginResponse;
import com.brinonix.homesys.datav2.login.LoginUDID;
import com.brinonix.homesys.datav2.response.GenericResponse;
import com.brinonix.homesys.datav2.speedTest.SpeedResponse;
import com.brinonix.homesys.rest.AlertsGETRequest;
import com.brinonix.homesys.rest.ConnectXmpp;
import com.brinonix.homesys.rest.DevicesGETRequest;
import com.brinonix.homesys.rest.GatewayGETRequest;
import com.brinonix.homesys.rest.GatewaysGETRequest;
import com.brinonix.homesys.rest.GatewaysUDIDGETRequest;
import com.brinonix.homesys.rest.LoginMainUDIDPostRequest;
import com.brinonix.homesys.rest.LoginPostRequest;
import com.brinonix.homesys.rest.LogsGETRequest;
import com.brinonix.homesys.rest.PushPostRequest;
import com.brinonix.homesys.rest.RemotesGETRequest;
import com.brinonix.homesys.rest.ScenesGETRequest;
import com.brinonix.homesys.rest.SpeedPOSTRequest;
import com.brinonix.homesys.rest.VideosGETRequest;
import com.brinonix.homesys.service.HomesysBitmapRequest;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.Utils;
import com.brinonix.homesys.view.contextualsettings.PreAlarmSettingActivity;
import com.brinonix.homesys.view.contextualsettings.SecuritySettingsActivity;
import com.brinonix.homesys.view.contextualsettings.VideosSettingsActivity;
import com.brinonix.homesys.view.registation.SystemRegisterationActivity;
import com.brinonix.homesys.view.widgets.HomeButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;

/**
 * Abstract base for the app's screens; subclasses implement getContentViewId and performRequest.
 * Nearly every request path here shows or dismisses the inherited mDialog1, so that dialog must
 * exist before any of these requests start.
 */
@SuppressWarnings("all")
public abstract class HomeSysAbstractActivity extends HomeSysBaseActivity {

    /**
     * Static and not final, so one log tag is shared by all subclasses and names this base class
     * rather than the running subclass.
     */
    protected static String TAG = HomeSysAbstractActivity.class
            .getSimpleName();
    public static boolean isShowRegister = true;
    /**
     * Static, so the selected gateway is shared by every instance of every subclass. In this class
     * it is set only when the account has exactly one gateway, and it is read by the gateway,
     * devices and snapshot requests; until it is set those requests are built with a null id.
     */
    protected static Integer gatewayId;
    /**
     * Category a device must list to be a candidate for the home snapshot.
     */
    private static final String LIVE_FILTER = "video";
    private FirebaseMessaging fcm;
    /**
     * Chooses which matching device supplies the snapshot; it is created in onCreate, so no
     * DevicesListener callback may run before that.
     */
    private Random mRandom;
    /**
     * Scaled snapshot clipped to the mask shape; reset to null when no candidate device is found.
     */
    protected Bitmap mSnapshot;
    /**
     * Clipped snapshot with the btn_bg_home_losange_on drawable drawn over it at half opacity.
     */
    protected Bitmap mSnapshotGreen;
    /**
     * Created once per activity in onCreate; this class does not register it, so whoever registers
     * it decides which broadcasts reach onReceive.
     */
    protected NewXMPPBroadcastReceiver XMPPReceiver;
    /**
     * Read by performGatewayRequest to choose between no transition and the push-left transition
     * when HomeActivity opens.
     */
    protected boolean noAnim = false;
    /**
     * Set true just before a log refresh triggered by an XMPP event; this class never clears it.
     */
    protected boolean refreshXMPP = false;
    protected BaseAdapter listAdapter;
    /**
     * Snapshot scaled to mHeight by mHeight before masking.
     */
    protected Bitmap mSnapshotResult;
    /**
     * Set true when a login without dialogs fails and LoginActivity is opened. From then on, both
     * gateway listeners finish this activity instead of moving to a gateway screen.
     */
    private boolean fromExpired = false;
    /**
     * Side length in pixels of every snapshot bitmap. It is taken from the minimum height of the
     * btn_bg_home_losange_off drawable so the images match the home button.
     */
    protected int mHeight = 0;
    /**
     * Reset to false after a successful login; this class never sets it true.
     */
    protected boolean islogging = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass chooses the layout, and it is inflated before mRandom and the receiver
        // exist.
        setContentView(getContentViewId());
        mRandom = new Random();

        XMPPReceiver = new NewXMPPBroadcastReceiver();


        // Only the drawable's minimum height is kept; every snapshot is scaled and masked to that
        // square.
        Drawable d = getResources().getDrawable(R.drawable.btn_bg_home_losange_off);
        mHeight = d.getMinimumHeight();
    }

    @Override
    public void onBackPressed() {
        // finish comes first, then the transition is overridden so closing plays the push-right
        // animations instead of the default.
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Layout resource that onCreate passes to setContentView.
     */
    protected abstract int getContentViewId();

    /**
     * Loads the subclass's screen data. In this class it is reached only through
     * performRequestFromOutside, after a successful login or a matching XMPP event.
     */
    protected abstract void performRequest(boolean animations,
                                           Object... parameters);

    /**
     * Logs the failure and turns it into a code. For an HTTP 4xx cause it parses the body as
     * GenericResponse, reports it to the server, acts on the error id and returns that id. For an
     * HTTP 5xx cause it returns 500. For any other cause, or when anything in the 4xx handling
     * throws, it returns null.
     */
    protected Integer displayErrorToaster(SpiceException spiceException) {
        Utils.debugger.logError(getClass().getSimpleName(),
                spiceException.getMessage(), spiceException);
        Log.e(TAG, "displayErrorToaster : " + spiceException.getMessage(), spiceException);
        Integer returnCode;
        if (spiceException.getCause() instanceof HttpClientErrorException) {
            try {

                String body = ((HttpClientErrorException) spiceException
                        .getCause()).getResponseBodyAsString();
                // create a instance of ObjectMapper
                ObjectMapper mapper = new ObjectMapper();
                // convert Json to object

                GenericResponse json;

                // Any exception thrown in this block, such as an empty or non-JSON body, jumps to
                // the catch block, which reports the exception and returns null.
                json = mapper.readValue(body, GenericResponse.class);
                // If the body has no error id, unboxing it in the switch below throws, so control
                // also ends in the catch block and the method returns null.
                returnCode = json.getErrorId();

                Log.e(TAG, "getErrorId=" + json.getErrorId());
                // Twelve entries in a fixed order: app name with version, base URI, account,
                // registration id, two empty slots, error id, error description, brand and model,
                // date, OS release and SDK level. The catch block sends the same shape.
                final ArrayList<String> params = new ArrayList<>();
                params.add(getResources().getString(R.string.app_name) + "_" + getAppVersionName(this));
                params.add(HomeSysSettings.getBaseUri(HomeSysAbstractActivity.this));
                params.add(getAccount());
                params.add(HomeSysSettings.getRegistrationId(this));
                params.add("");
                params.add("");
                params.add("" + json.getErrorId());
                params.add("" + json.getErrorDesc());
                params.add(Build.BRAND + " - " + Build.MODEL);
                params.add(getDate());
                params.add(Build.VERSION.RELEASE);
                params.add("" + Build.VERSION.SDK_INT);

                // Every parsed client error is reported before the switch, whatever its id.
                new SendLogToServer().execute(params);
                // Ids not listed fall to default, which shows the server's description.
                switch (returnCode) {
                    case 101:

                        Toast.makeText(this, "Invalid login or password",
                                Toast.LENGTH_LONG).show();
                        break;
                    case 103:

                        // Shows the server's description, then wipes the saved password, so a
                        // later performLoginRequest() relogin would send an empty password.
                        Toast.makeText(this, json.getErrorDesc(),
                                Toast.LENGTH_LONG).show();
                        HomeSysSettings.setAccountPwd(this, "");
                        LoginActivity.clearPassword();
                        break;
                    case 305:
                        Toast.makeText(
                                this,
                                json.getErrorDesc()
                                        + " Reconnecting...",
                                Toast.LENGTH_LONG).show();
                        // Cancels every pending spiceManager request, including those of other
                        // screens since the manager is application-wide, before logging in again
                        // with the stored credentials.
                        HomeSysApplication.spiceManager.cancelAllRequests();
                        performLoginRequest();
                        break;
                    case 106:

                        // For this id the description field carries a token rather than text. The
                        // token is appended to the base URI (token abc gives
                        // baseUri/expiration/abc), and the result is opened in WebViewActivity.
                        String token = json.getErrorDesc();
                        Log.e(TAG, HomeSysSettings.getBaseUri(HomeSysAbstractActivity.this) + "/expiration/" + token);
                        openWebView(HomeSysSettings.getBaseUri(HomeSysAbstractActivity.this) + "/expiration/" + token);
                        break;
                    default:
                        Toast.makeText(this, json.getErrorDesc(),
                                Toast.LENGTH_LONG).show();

                        break;
                }

            } catch (Exception e) {
                Utils.debugger.logError(getClass().getSimpleName(),
                        "generic msg=" + spiceException.getMessage(), e);
                // The exception text is shown only when the toast_display boolean resource is
                // true.
                if (getResources().getBoolean(R.bool.toast_display)) {
                    Toast.makeText(HomeSysAbstractActivity.this,
                            spiceException.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
                final ArrayList<String> params = new ArrayList<>();
                params.add(getResources().getString(R.string.app_name) + "_" + getAppVersionName(this));
                params.add(HomeSysSettings.getBaseUri(HomeSysAbstractActivity.this));
                params.add(getAccount());
                params.add(HomeSysSettings.getRegistrationId(this));
                params.add("");
                params.add("");
                // Here the error-id slot holds the fixed label Uncauch error and the description
                // slot holds the caught exception's message.
                params.add("Uncauch error");
                params.add("" + e.getMessage());
                params.add(Build.BRAND + " - " + Build.MODEL);
                params.add(getDate());
                params.add(Build.VERSION.RELEASE);
                params.add("" + Build.VERSION.SDK_INT);

                new SendLogToServer().execute(params);
                returnCode = null;
            }
        } else if (spiceException.getCause() instanceof HttpServerErrorException) {
            Utils.debugger.logDebug(getClass().getSimpleName(),
                    "not HttpClientErrorException generic msg="
                            + spiceException.getMessage());
            if (getResources().getBoolean(R.bool.toast_display)) {
                Toast.makeText(HomeSysAbstractActivity.this, getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
            }
            returnCode = 500;
        } else {
            Utils.debugger.logDebug(getClass().getSimpleName(),
                    "not HttpClientErrorException generic msg="
                            + spiceException.getMessage());
            if (getResources().getBoolean(R.bool.toast_display)) {
                Toast.makeText(HomeSysAbstractActivity.this, getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
            }
            returnCode = null;
        }
        return returnCode;
    }

    private void openWebView(String url) {
        // The URL travels in the webViewURL extra, and the push-left transition matches the other
        // forward navigations here.
        Intent i = new Intent(this, WebViewActivity.class);
        i.putExtra("webViewURL", url);
        startActivity(i);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

    }

    /**
     * Accepts word characters, dots and hyphens before the @, then one or more labels each ending
     * in a dot, then a final label of 2 to 4 letters, so a 5-letter final label fails.
     * CASE_INSENSITIVE is what lets the [A-Z] class accept lowercase. The pattern is recompiled on
     * every call.
     */
    public boolean isValidEmail(String target) {
        final String EMAIL_PATTERN = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);

        Matcher matcher = pattern.matcher(target);
        return matcher.matches();
    }

    /**
     * Used by the login callbacks and the XMPP receiver. It passes no parameters, so
     * performRequest implementations must cope with an empty parameters array.
     */
    protected void performRequestFromOutside(boolean animations) {
        performRequest(animations);
    }

    /**
     * Relogin with the saved login and password and showDialogs false. A failure therefore opens
     * LoginActivity and sets fromExpired, and a success skips the gateway request.
     */
    private void performLoginRequest() {
        performLoginRequest(HomeSysSettings.getAccountLogin(this),
                HomeSysSettings.getAccountPwd(this), noAnim, HomeSysSettings.getRememberMe(this), false);
    }

    /**
     * Lists the gateways of the logged-in account; GatewaysRequestListener decides the next screen
     * from the result.
     */
    private void performGatewaysRequest() {
        final GatewaysGETRequest request = new GatewaysGETRequest();

        HomeSysApplication.spiceManager.getFromCacheAndLoadFromNetworkIfExpired(
                request, request.createCacheKey(),
                -1L, new GatewaysRequestListener());
    }

    /**
     * Device-id counterpart of performGatewaysRequest; its listener always ends on
     * GatewayUDIDActivity unless fromExpired is set.
     */
    private void performUDIDGatewaysRequest() {
        final GatewaysUDIDGETRequest request = new GatewaysUDIDGETRequest();
        HomeSysApplication.spiceManager.getFromCacheAndLoadFromNetworkIfExpired(
                request, request.createCacheKey(),
                -1L,
                new GatewaysUDIDRequestListener());
    }

    /**
     * Unlike the password flow, it opens GatewayUDIDActivity whatever the gateway count is,
     * including zero.
     */
    private class GatewaysUDIDRequestListener implements
            RequestListener<GatewaysUDID> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            mDialog1.dismiss();
            displayErrorToaster(spiceException);
        }

        @Override
        public void onRequestSuccess(final GatewaysUDID gatewaysUDID) {
            Log.d("didgateways:", "sucess---------");
            // A null result only closes the dialog; the previously stored count and ids stay as
            // they were.
            if (gatewaysUDID == null) {
                mDialog1.dismiss();

                return;
            }
            java.util.List<GatewayUDID> gateways = gatewaysUDID.getGateways();
            Log.d("gateways size", gateways.size() + "");
            int size = gateways.size();
            Log.d("didgateways:", size + "-----------");
            HomeSysSettings.setGatewaysAvailable(HomeSysAbstractActivity.this,
                    size);
            // Ids are stored as strings in a HashSet, which drops duplicate ids, so the stored set
            // can be smaller than the stored count.
            HashSet<String> ids = new HashSet<String>();
            for (GatewayUDID g : gateways) {
                ids.add(g.getId().toString());
            }
            HomeSysSettings.setAccountGateways(HomeSysAbstractActivity.this,
                    ids);

            mDialog1.dismiss();

            // After a failed silent login this screen just closes rather than pushing a gateway
            // screen on top.
            if (fromExpired) {
                finish();
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            } else {
                Intent myIntent = new Intent(HomeSysAbstractActivity.this,
                        GatewayUDIDActivity.class);

                HomeSysAbstractActivity.this.startActivity(myIntent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        }
    }

    /**
     * Decides where a password login lands: no gateway opens registration, exactly one selects
     * that gateway and loads it, and more than one opens GatewayActivity to choose.
     */
    private class GatewaysRequestListener implements
            RequestListener<Gateways> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            mDialog1.dismiss();
            displayErrorToaster(spiceException);
        }

        @Override
        public void onRequestSuccess(final Gateways gateways) {
            if (gateways == null) {
                mDialog1.dismiss();

                return;
            }
            java.util.List<Gateway> gws = gateways.getGateways();
            int size = gws.size();
            HomeSysSettings.setGatewaysAvailable(HomeSysAbstractActivity.this,
                    size);
            // As in the device-id listener, duplicate ids collapse in the set while size counts
            // every entry.
            HashSet<String> ids = new HashSet<String>();
            for (Gateway g : gws) {
                ids.add(g.getId().toString());
            }
            HomeSysSettings.setAccountGateways(HomeSysAbstractActivity.this,
                    ids);

            mDialog1.dismiss();

            if (fromExpired) {
                finish();
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            } else {
                if (size == 0) {
                    Intent myIntent = new Intent(
                            HomeSysAbstractActivity.this,
                            SystemRegisterationActivity.class);
                    // Registration gets the base URI under baseURL. This path sets no transition,
                    // so the default animation plays.
                    myIntent.putExtra("baseURL", HomeSysSettings.getBaseUri(HomeSysAbstractActivity.this));
                    HomeSysAbstractActivity.this.startActivity(myIntent);
                } else if (size == 1) {
                    // The single gateway becomes the shared static gatewayId and is also saved,
                    // because performGatewayRequest reads the static field.
                    gatewayId = gws.get(0).getGatewayId();
                    HomeSysSettings.setGatewayId(HomeSysAbstractActivity.this,
                            gatewayId);
                    performGatewayRequest();
                } else {
                    Intent myIntent = new Intent(
                            HomeSysAbstractActivity.this,
                            GatewayActivity.class);
                    HomeSysAbstractActivity.this.startActivity(myIntent);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
            }
        }
    }

    /**
     * Warms the request cache for one gateway. The devices request is issued from the calling
     * thread. A new thread then queues alerts, videos, standalone scenes, logs and, when the
     * support_remote resource is true, remotes, each with a null listener so the results only land
     * in the cache.
     */
    protected void preloadDataInCache(final Integer gatewayIdP) {
        // With fromCache false, DevicesListener skips the snapshot branch: it resets mSnapshot and
        // mSnapshotGreen to null and dismisses the dialog. This call uses the static gatewayId,
        // not gatewayIdP.
        performSnapshotRequest(false, null);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The requests on this thread use gatewayIdP, so they target the id passed in even
                // if the static field changes meanwhile.
                final AlertsGETRequest requestAlerts = new AlertsGETRequest(
                        gatewayIdP);
                HomeSysApplication.spiceManager.execute(requestAlerts,
                        requestAlerts.createCacheKey(), -1L, null);

                final VideosGETRequest requestVideos = new VideosGETRequest(
                        gatewayIdP);
                HomeSysApplication.spiceManager.execute(requestVideos,
                        requestVideos.createCacheKey(), -1L, null);

                final ScenesGETRequest scenesRequest = new ScenesGETRequest(
                        gatewayIdP, ScenesGETRequest.TYPE.STANDALONE);
                // Scenes, logs and remotes get priority 100; alerts and videos keep whatever
                // priority their requests start with.
                scenesRequest.setPriority(100);
                HomeSysApplication.spiceManager.execute(scenesRequest,
                        scenesRequest.createCacheKey(), -1L, null);

                final LogsGETRequest logsRequest = new LogsGETRequest(
                        gatewayIdP);
                logsRequest.setPriority(100);
                HomeSysApplication.spiceManager.execute(logsRequest,
                        logsRequest.createCacheKey(), -1L, null);
                // getResources is called on the worker thread; the remotes request is queued only
                // when support_remote is true.
                if (getResources().getBoolean(R.bool.support_remote)) {

                    final RemotesGETRequest remoteRequest = new RemotesGETRequest(
                            gatewayIdP);
                    remoteRequest.setPriority(100);
                    HomeSysApplication.spiceManager.execute(remoteRequest,
                            remoteRequest.createCacheKey(), -1L, null);
                }
            }
        }).start();
    }

    /**
     * Fetches the details of the static gatewayId. On success it preloads that gateway's data and
     * opens HomeActivity for a result with request code 3.
     */
    private void performGatewayRequest() {
        final GatewayGETRequest request = new GatewayGETRequest(gatewayId);

        HomeSysApplication.spiceManager.execute(request,
                request.createCacheKey(), -1L,
                new RequestListener<Gateway>() {

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        mDialog1.dismiss();
                        displayErrorToaster(spiceException);

                    }

                    @Override
                    public void onRequestSuccess(final Gateway gateway) {
                        // Content is made visible before the null check, so it shows even when the
                        // gateway is null.
                        findViewById(android.R.id.content).setVisibility(
                                View.VISIBLE);
                        if (gateway == null) {
                            mDialog1.dismiss();
                            return;
                        }
                        // The preload is started before HomeActivity opens, so its cache entries
                        // may already be filling when that screen starts.
                        preloadDataInCache(gatewayId);

                        Intent myIntent = new Intent(
                                HomeSysAbstractActivity.this,
                                HomeActivity.class);

                        startActivityForResult(myIntent, 3);
                        // noAnim here is the activity field.
                        if (noAnim) {
                            HomeSysAbstractActivity.this.overridePendingTransition(
                                    0, 0);
                        } else {
                            HomeSysAbstractActivity.this.overridePendingTransition(
                                    R.anim.push_left_in, R.anim.push_left_out);
                        }
                    }
                });
    }

    /**
     * Sends the measured bps with device type Android and only logs the outcome. The Runnable is
     * invoked through run(), so its body executes on the calling thread, and the try only guards
     * building and queuing the request.
     */
    protected void performSpeedRequest(final float bps) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final PushData push = new PushData();
                    push.setDeviceBps(bps);
                    push.setDeviceType("Android");
                    final SpeedPOSTRequest request = new SpeedPOSTRequest(push);
                    request.setPriority(0);

                    HomeSysApplication.spiceManager.execute(request, new RequestListener<SpeedResponse>() {
                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            android.util.Log.e(TAG, spiceException.getCause() + ":: FAIL");

                        }

                        @Override
                        public void onRequestSuccess(SpeedResponse speedResponse) {
                            // Success is logged at error level together with the response's error
                            // id; a non-zero id gets no separate handling.
                            android.util.Log.e(TAG, speedResponse.getError_id() + ":: SUCCESS");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).run();

    }

    /**
     * Password login. It first starts the store-status check, shows the dialog and saves the
     * password before the server answers. With showDialogs, success fetches gateways and saves the
     * account, and failure shows displayErrorToaster's message. Without it, success only toasts
     * Logged in and failure opens LoginActivity. Either successful path updates settings, may
     * start XMPP and push registration, and reruns performRequestFromOutside.
     */
    protected void performLoginRequest(final String Username,
                                       final String Password, final boolean rememberMe, final boolean noAnim,
                                       final boolean showDialogs) {
        // Runs alongside the login; it saves the store flag on its own and nothing waits for it.
        new performStoreRequest().execute();
        Utils.debugger.logInfo(TAG,
                "performLoginRequest isLoginActivity=" + showDialogs);
        mDialog1.show();
        final Login login = new Login();
        login.setL(Username);
        login.setP(Password);
        // The password is saved before the request, so it stays saved even if the login then
        // fails.
        HomeSysSettings.setAccountPwd(this, Password);
        HomeSysSettings.setRememberMe(this, true);
        final LoginPostRequest request = new LoginPostRequest(login);
        request.setPriority(0);
        HomeSysApplication.spiceManager.execute(request,
                new RequestListener<LoginResponse>() {

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {

                        findViewById(android.R.id.content).setVisibility(
                                View.VISIBLE);
                        HomeSysSettings.setLoggedIn(HomeSysAbstractActivity.this, false);

                        mDialog1.dismiss();
                        if (!showDialogs) {
                            Intent myIntent = new Intent(HomeSysAbstractActivity.this, LoginActivity.class);
                            // fromExpired is set on this activity; its gateway listeners read it
                            // to finish instead of navigating.
                            fromExpired = true;
                            HomeSysAbstractActivity.this.startActivity(myIntent);
                        } else {
                            displayErrorToaster(spiceException);
                        }
                    }

                    @Override
                    public void onRequestSuccess(final LoginResponse loginResponse) {
                        // A non-null GDPR value of "0" sends the user to PolicyActivity with the
                        // cookie and stops there. In that case no cookie, settings or XMPP state
                        // is saved; only the dialog is dismissed.
                        if (loginResponse.getGDPR() != null) {
                            if (loginResponse.getGDPR().toString().equals("0")) {
                                mDialog1.dismiss();
                                Intent policy = new Intent(HomeSysAbstractActivity.this, PolicyActivity.class);
                                policy.putExtra("Cookie", loginResponse.getCookie());
                                startActivity(policy);
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                            } else {

                                // A missing error id is treated as an unusable response: the
                                // dialog closes, the content is shown and nothing is stored.
                                if (loginResponse.getErrorId() == null) {
                                    mDialog1.dismiss();
                                    findViewById(android.R.id.content)
                                            .setVisibility(View.VISIBLE);
                                    return;
                                }
                                // Only error id 0 continues; any other id shows the server's
                                // description when toast_display is true.
                                int errorId = loginResponse.getErrorId();
                                if (errorId != 0) {
                                    mDialog1.dismiss();
                                    findViewById(android.R.id.content)
                                            .setVisibility(View.VISIBLE);
                                    if (getResources().getBoolean(
                                            R.bool.toast_display)) {
                                        Toast.makeText(HomeSysAbstractActivity.this,
                                                loginResponse.getErrorDesc(), Toast.LENGTH_LONG)
                                                .show();
                                    }
                                    return;
                                }

                                String cookie = loginResponse.getCookie();
                                HomeSysSettings.setSessionCookie(HomeSysAbstractActivity.this,
                                        cookie);
                                // Strips the LKS= prefix and keeps the part before the first ';'.
                                // For example, LKS=abc; Path=/ gives abc, and a cookie without
                                // LKS= keeps its own first segment.
                                String cookieLKS = cookie.replace("LKS=", "").split(";")[0];
                                HomeSysSettings.setSessionCookieLKS(HomeSysAbstractActivity.this,
                                        cookieLKS);

                                if (showDialogs) {
                                    // The previous login is compared before setAccountLogin
                                    // overwrites it; a different user drops the shared XMPP
                                    // connection.
                                    if (!HomeSysSettings
                                            .getAccountLogin(
                                                    HomeSysAbstractActivity.this)
                                            .equals(Username)) {
                                        HomeSysApplication.getInstance()
                                                .setXmppConnection(null);
                                    }
                                    performGatewaysRequest();

                                    // In this branch remember-me is saved as true, while the
                                    // branch without a GDPR field saves the rememberMe argument.
                                    HomeSysSettings.setRememberMe(
                                            HomeSysAbstractActivity.this,
                                            true);
                                    HomeSysSettings.setAccountLogin(
                                            HomeSysAbstractActivity.this, Username);
                                    HomeSysSettings.setAccountPwd(
                                            HomeSysAbstractActivity.this, Password);

                                } else {
                                    if (getResources().getBoolean(
                                            R.bool.toast_display)) {
                                        Toast.makeText(HomeSysAbstractActivity.this,
                                                "Logged in", Toast.LENGTH_LONG)
                                                .show();
                                    }
                                }

                                // Computed before setXmppLogin stores the new value; computing it
                                // after that call would compare the new login with itself.
                                boolean isNewXMPP = !HomeSysSettings
                                        .getXmppLogin(HomeSysAbstractActivity.this)
                                        .equals(loginResponse.getXLogin());


                                HomeSysSettings
                                        .setUserLevel(
                                                HomeSysAbstractActivity.this,
                                                loginResponse.getUserLevel());
                                HomeSysSettings.setLoggedIn(HomeSysAbstractActivity.this, true);
                                HomeSysSettings.setSms_support(HomeSysAbstractActivity.this, loginResponse.getSMSSupport());
                                HomeSysSettings.setOutCall_support(HomeSysAbstractActivity.this, loginResponse.getOutCallSupport());
                                HomeSysSettings
                                        .setXmppLogin(HomeSysAbstractActivity.this,
                                                loginResponse.getXLogin());
                                HomeSysSettings.setXmppServer(
                                        HomeSysAbstractActivity.this, loginResponse
                                                .getXServer());
                                // XMPP connects and push registration starts on every interactive
                                // login, and on a silent one only when the XMPP login changed.
                                if (showDialogs || isNewXMPP) {
                                    // Connect to XMPP
                                    new Thread(new ConnectXmpp(
                                            getApplicationContext())).start();
                                    // Check device for Play Services APK. If check succeeds,
                                    // proceed with push registration.
                                    if (checkPlayServices()) {
                                        fcm = FirebaseMessaging.getInstance();
                                        String regid = HomeSysSettings
                                                .getRegistrationId(HomeSysAbstractActivity.this);
                                        Log.e(TAG, "Registered id : " + regid);
                                        if (regid.isEmpty()) {
                                            registerInBackground();
                                        }
                                        registerInBackground();
                                    } else {
                                        Utils.debugger.logInfo(TAG,
                                                "No valid Google Play Services APK found.");
                                    }
                                }
                                if (mDialog1 != null && mDialog1.isShowing())
                                    mDialog1.dismiss();

                                islogging = false;

                                // Rerunning the subclass request is the last step, so it runs with
                                // the new cookie and logged-in state already saved.
                                performRequestFromOutside(false);
                            }
                        } else {
                            // Same error checks as above, for responses without a GDPR field; this
                            // path also stores the user id when the response has one.
                            if (loginResponse.getErrorId() == null) {
                                mDialog1.dismiss();
                                findViewById(android.R.id.content)
                                        .setVisibility(View.VISIBLE);
                                return;
                            }
                            int errorId = loginResponse.getErrorId();
                            if (errorId != 0) {
                                mDialog1.dismiss();
                                findViewById(android.R.id.content)
                                        .setVisibility(View.VISIBLE);
                                if (getResources().getBoolean(
                                        R.bool.toast_display)) {
                                    Toast.makeText(HomeSysAbstractActivity.this,
                                            loginResponse.getErrorDesc(), Toast.LENGTH_LONG)
                                            .show();
                                }
                                return;
                            }


                            if (loginResponse.getUserID() != null) {
                                int userId = loginResponse.getUserID().intValue();
                                HomeSysSettings.setUserId(HomeSysAbstractActivity.this,
                                        userId);
                            }

                            String cookie = loginResponse.getCookie();
                            HomeSysSettings.setSessionCookie(HomeSysAbstractActivity.this,
                                    cookie);
                            String cookieLKS = cookie.replace("LKS=", "").split(";")[0];
                            HomeSysSettings.setSessionCookieLKS(HomeSysAbstractActivity.this,
                                    cookieLKS);

                            if (showDialogs) {
                                if (!HomeSysSettings
                                        .getAccountLogin(
                                                HomeSysAbstractActivity.this)
                                        .equals(Username)) {
                                    HomeSysApplication.getInstance()
                                            .setXmppConnection(null);
                                }
                                performGatewaysRequest();

                                HomeSysSettings.setRememberMe(
                                        HomeSysAbstractActivity.this,
                                        rememberMe);
                                HomeSysSettings.setAccountLogin(
                                        HomeSysAbstractActivity.this, Username);
                                HomeSysSettings.setAccountPwd(
                                        HomeSysAbstractActivity.this, Password);

                            } else {
                                if (getResources().getBoolean(
                                        R.bool.toast_display)) {
                                    Toast.makeText(HomeSysAbstractActivity.this,
                                            "Logged in", Toast.LENGTH_LONG)
                                            .show();
                                }
                            }

                            boolean isNewXMPP = !HomeSysSettings
                                    .getXmppLogin(HomeSysAbstractActivity.this)
                                    .equals(loginResponse.getXLogin());


                            HomeSysSettings
                                    .setUserLevel(
                                            HomeSysAbstractActivity.this,
                                            loginResponse.getUserLevel());
                            HomeSysSettings.setLoggedIn(HomeSysAbstractActivity.this, true);
                            HomeSysSettings.setSms_support(HomeSysAbstractActivity.this, loginResponse.getSMSSupport());
                            HomeSysSettings.setOutCall_support(HomeSysAbstractActivity.this, loginResponse.getOutCallSupport());
                            HomeSysSettings
                                    .setXmppLogin(HomeSysAbstractActivity.this,
                                            loginResponse.getXLogin());
                            HomeSysSettings.setXmppServer(
                                    HomeSysAbstractActivity.this, loginResponse
                                            .getXServer());
                            if (showDialogs || isNewXMPP) {
                                // Connect to XMPP
                                new Thread(new ConnectXmpp(
                                        getApplicationContext())).start();
                                // Check device for Play Services APK. If check succeeds,
                                // proceed with push registration.
                                if (checkPlayServices()) {
                                    fcm = FirebaseMessaging.getInstance();
                                    String regid = HomeSysSettings
                                            .getRegistrationId(HomeSysAbstractActivity.this);
                                    // Both stored ids are only logged here; registerInBackground
                                    // runs once whatever their values.
                                    String fbid = HomeSysSettings.getFCMRegistrationId(HomeSysAbstractActivity.this);
                                    Log.e(TAG, "GCM Regid : " + regid);
                                    Log.e(TAG, "FCM Regid : " + fbid);

                                    registerInBackground();

                                } else {
                                    Utils.debugger.logInfo(TAG,
                                            "No valid Google Play Services APK found.");
                                }
                            }
                            if (mDialog1 != null && mDialog1.isShowing())
                                mDialog1.dismiss();

                            islogging = false;

                            // As in the GDPR branch, the subclass request is rerun only after
                            // every setting above is saved.
                            performRequestFromOutside(false);

                        }
                    }
                });
    }

    /**
     * Lets subclasses start the device-id gateway lookup directly, without logging in through this
     * class.
     */
    protected void performUDIDGateways() {
        performUDIDGatewaysRequest();
    }

    /**
     * Logs in with the device id instead of a password. Unlike performLoginRequest, it does not
     * check the response's error id or GDPR field, does not store the XMPP login or user level,
     * and never starts XMPP or push registration. With showDialogs, it requests the device-id
     * gateways and saves the account name.
     */
    protected void performUDIDLoginRequest(final String Username,
                                           final String deviceUdid, final boolean rememberMe, final boolean noAnim,
                                           final boolean showDialogs) {


        mDialog1.show();
        final LoginUDID login = new LoginUDID();
        login.setUdid(deviceUdid);
        // Remember-me is forced to true before the request; only the showDialogs success path
        // overwrites it with the argument.
        HomeSysSettings.setRememberMe(this, true);
        final LoginMainUDIDPostRequest request = new LoginMainUDIDPostRequest(login);
        request.setPriority(0);
        HomeSysApplication.spiceManager.execute(request,
                new RequestListener<LoginResponse>() {

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        android.util.Log.d(TAG, "onRequestFailure LoginUDIDResponse: " + spiceException.getMessage().toString());
                        findViewById(android.R.id.content).setVisibility(
                                View.VISIBLE);
                        HomeSysSettings.setLoggedIn(HomeSysAbstractActivity.this, false);
                        mDialog1.dismiss();

                        if (!showDialogs) {
                            Intent myIntent = new Intent(HomeSysAbstractActivity.this, LoginActivity.class);
                            fromExpired = true;
                            HomeSysAbstractActivity.this.startActivity(myIntent);

                        } else {
                            displayErrorToaster(spiceException);
                        }
                    }

                    @Override
                    public void onRequestSuccess(final LoginResponse loginResponse) {
                        android.util.Log.d(TAG, "onSuccess LoginUDIDResponse");
                        String cookie = loginResponse.getCookie();

                        HomeSysSettings.setSessionCookie(HomeSysAbstractActivity.this,
                                cookie);
                        android.util.Log.d(TAG, "onSuccess LoginResponse2");
                        // Same LKS extraction as the password login.
                        String cookieLKS = cookie.replace("LKS=", "").split(";")[0];
                        android.util.Log.d(TAG, "onSuccess LoginResponse3");
                        HomeSysSettings.setSessionCookieLKS(HomeSysAbstractActivity.this,
                                cookieLKS);

                        if (showDialogs) {
                            // As in the password login, the previous account name is read before
                            // being overwritten, and a different user drops the XMPP connection.
                            if (!HomeSysSettings
                                    .getAccountLogin(
                                            HomeSysAbstractActivity.this)
                                    .equals(Username)) {
                                HomeSysApplication.getInstance()
                                        .setXmppConnection(null);
                            }
                            performUDIDGatewaysRequest();

                            HomeSysSettings.setRememberMe(
                                    HomeSysAbstractActivity.this,
                                    rememberMe);
                            HomeSysSettings.setAccountLogin(
                                    HomeSysAbstractActivity.this, Username);

                        }
                        // Logged-in state is set on every success here, with or without dialogs.
                        HomeSysSettings.setLoggedIn(HomeSysAbstractActivity.this, true);
                        HomeSysSettings.setXmppServer(
                                HomeSysAbstractActivity.this, loginResponse
                                        .getXServer());
                        if (mDialog1 != null && mDialog1.isShowing())
                            mDialog1.dismiss();

                        islogging = false;

                        performRequestFromOutside(false);
                    }
                });
    }

    public static String getDeviceUniqueId(Context mContext) {
        // ANDROID_ID of this device
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Turns a devices list into the home-button snapshot. Only when fromCache is true and at least
     * one device lists the video category does it pick one at random and request its snapshot.
     * Otherwise it clears both snapshots and restores the button's default selector background.
     */
    private class DevicesListener implements RequestListener<Devices> {

        private HomeButton button = null;
        private boolean fromCache;


        public DevicesListener(HomeButton button, boolean fromCache) {
            this.button = button;
            this.fromCache = fromCache;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Failures are only logged and the dialog closed; the button keeps whatever background
            // it had.
            mDialog1.dismiss();
            Utils.debugger.logError(TAG, spiceException.getMessage(), spiceException);

        }

        @Override
        public void onRequestSuccess(final Devices devices) {
            List<Device> list = new ArrayList<Device>();
            for (Device device : devices.getDevices()) {
                if (device.getDeviceCategories().contains(LIVE_FILTER)) {
                    list.add(device);
                }
            }
            if (list.size() > 0 && fromCache) {
                // nextInt(n) returns 0 to n-1, so with three candidates the index is 0, 1 or 2,
                // each equally likely.
                int index = mRandom.nextInt(list.size());
                final int cameraId = list.get(index).getDeviceId();
                // The key names only the gateway, not the camera, so every camera picked shares
                // one cache entry and one cache file. For example, gatewayId 7 gives
                // THUMB_IMAGE_TEMP_7_SNAPSHOT_HOME.
                String key = "THUMB_IMAGE_TEMP_" + gatewayId + "_SNAPSHOT_HOME";

                Utils.debugger.logInfo(TAG, "onResume gatewayId=" + gatewayId + " cameraId=" + cameraId);

                String Channel_id = list.get(index).getDeviceSettings().getChannel_id();

                final HomesysBitmapRequest requestBitmap;
                // A channel id other than null or "0" selects the diamond URL with the channel
                // appended; for example, gateway 7, camera 12 and channel 3 give
                // baseUri/gateway/7/device/12/snapshot/2/diamond/3. Otherwise the plain snapshot
                // URL is used. Both start from HomeSysApplication.baseUri, not the settings base
                // URI.
                if (Channel_id != null && !Channel_id.equals("0")) {
                    Log.e(TAG, HomeSysApplication.baseUri + "/gateway/" + gatewayId + "/device/" + cameraId + "/snapshot/2/diamond/" + Channel_id);
                    requestBitmap = new HomesysBitmapRequest(HomeSysApplication.baseUri + "/gateway/" + gatewayId + "/device/" + cameraId + "/snapshot/2/diamond/" + Channel_id, new File(getCacheDir(), key));

                } else {
                    requestBitmap = new HomesysBitmapRequest(HomeSysApplication.baseUri + "/gateway/" + gatewayId + "/device/" + cameraId + "/snapshot/2", new File(getCacheDir(), key));

                }
                requestBitmap.setPriority(0);

                // The image is cached under key with an expiry of 60 seconds.
                HomeSysApplication.spiceManager.getFromCacheAndLoadFromNetworkIfExpired(
                        requestBitmap, key, DurationInMillis.ONE_SECOND * 60,
                        new RequestListener<Bitmap>() {

                            @Override
                            public void onRequestFailure(
                                    SpiceException spiceException) {
                                mDialog1.dismiss();
                                Utils.debugger.logError(TAG, spiceException.getMessage(), spiceException);

                            }

                            @SuppressWarnings("deprecation")
                            @Override
                            public void onRequestSuccess(final Bitmap bitmap) {
                                mDialog1.dismiss();
                                // A null bitmap leaves mSnapshot and the button unchanged.
                                if (bitmap == null) {
                                    return;
                                }


                                // Scaled to the button's square because mask and merge draw into
                                // mHeight by mHeight bitmaps from the origin. The two decoded
                                // drawables are drawn at their resource size without scaling.
                                mSnapshotResult = Bitmap.createScaledBitmap(bitmap, mHeight, mHeight, true);
                                Bitmap mask = BitmapFactory.decodeResource(
                                        getResources(), R.drawable.btn_bg_home_losange_mask);

                                Bitmap masking = BitmapFactory.decodeResource(
                                        getResources(), R.drawable.btn_bg_home_losange_on);
                                // mSnapshot is the clipped image and mSnapshotGreen adds the on
                                // drawable over it, but only mSnapshot is set as the button
                                // background here.
                                mSnapshot = mask(mSnapshotResult, mask);
                                mSnapshotGreen = merge(mSnapshot, masking);
                                if (button != null) {
                                    // setBackground exists from API 16; older versions use the
                                    // deprecated setBackgroundDrawable.
                                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        button.setBackground(new BitmapDrawable(getResources(), mSnapshot));
                                    } else {
                                        button.setBackgroundDrawable(new BitmapDrawable(getResources(), mSnapshot));
                                    }

                                    button.invalidate();
                                }
                            }

                            // Draws bmp1 fully opaque, then bmp2 with alpha 128 of 255, about half
                            // opacity, both from the top-left corner. Anything beyond mHeight is
                            // cropped.
                            private Bitmap merge(Bitmap bmp1, Bitmap bmp2) {
                                Bitmap bmOverlay = Bitmap.createBitmap(mHeight, mHeight, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(bmOverlay);
                                canvas.drawBitmap(bmp1, 0, 0, null);
                                Paint paint = new Paint();
                                paint.setAlpha(128);
                                canvas.drawBitmap(bmp2, 0, 0, paint);
                                return bmOverlay;
                            }

                            // The mask is drawn first. SRC_IN then keeps each source pixel only
                            // where the destination already has alpha, scaled by that alpha, so
                            // the snapshot takes the mask's shape and the rest stays transparent.
                            private Bitmap mask(Bitmap srcBmp, Bitmap mask) {
                                Bitmap dest = Bitmap.createBitmap(mHeight, mHeight, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(dest);
                                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                                paint.setDither(true);
                                canvas.drawBitmap(mask, 0, 0, null);
                                canvas.drawBitmap(srcBmp, 0, 0, paint);
                                return dest;
                            }
                        });
            } else {
                mSnapshot = null;
                mSnapshotGreen = null;
                if (button != null) {
                    button.setBackgroundResource(R.drawable.bt_home_bg_selector);
                    button.invalidate();
                }
                mDialog1.dismiss();
            }
        }
    }

    /**
     * With fromCache true, it shows the dialog and reads devices from the cache, loading from the
     * network once the entry is older than 60 minutes, and the listener builds the snapshot. With
     * fromCache false, it only executes the request, and the listener clears the snapshot.
     */
    protected void performSnapshotRequest(final boolean fromCache, final HomeButton button) {
        Log.e(TAG, "performSnapshotRequest");
        // Built from the static gatewayId, whatever gateway a caller such as preloadDataInCache
        // was given.
        final DevicesGETRequest request = new DevicesGETRequest(gatewayId);

        request.setPriority(0);
        if (fromCache) {
            mDialog1.show();
            HomeSysApplication.spiceManager.getFromCacheAndLoadFromNetworkIfExpired(
                    request, request.createCacheKey(),
                    DurationInMillis.ONE_MINUTE * 60,
                    new DevicesListener(button, fromCache));

        } else {
            HomeSysApplication.spiceManager.execute(request,
                    request.createCacheKey(), -1L,
                    new DevicesListener(button, fromCache));
        }

    }

    /**
     * Does nothing below Android 6.0 (API 23), where these battery-optimization screens do not
     * exist.
     */
    public void checkPowerManager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = this.getPackageName();
            Intent setting = new Intent();
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            // If the app is already exempt, it opens the general optimization list instead of
            // asking again.
            if (pm.isIgnoringBatteryOptimizations(packageName)) {
                Log.e(TAG, "CheckPower Manager if");
                setting.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            } else {
                Log.e(TAG, "CheckPower Manager else");
                // the request for this package (the list screen takes no package)
                setting.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                setting.setData(Uri.parse("package:" + packageName));
            }
            startActivity(setting);
        }
    }

    /**
     * Inner class, so performRequestFromOutside and refreshXMPP act on the activity that created
     * it. It reacts only when the receiving context's class matches the application's current
     * activity and the event type concerns that screen.
     */
    public class NewXMPPBroadcastReceiver extends BroadcastReceiver {

        protected NewXMPPBroadcastReceiver() {
            // Do nothing
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");

            if (context == null) {
                return;
            }

            // The current activity comes from HomeSysApplication and is cast to
            // HomeSysBaseActivity.
            HomeSysBaseActivity baseActivity = (HomeSysBaseActivity) ((HomeSysApplication) context
                    .getApplicationContext()).getCurrentActivity();

            // Classes are compared, not instances, so another instance of the same screen class
            // also passes this check.
            if (baseActivity.getClass() != context.getClass()) {
                return;
            }
            Utils.debugger.logInfo("NewXMPPBroadcastReceiver", "type=" + type
                    + " Activity=" + context.getClass().getSimpleName());

            // Each event type refreshes only the listed screens; gateway events refresh any
            // screen, and types not listed are ignored.
            switch (type) {
                // alert refreshes alert lists, alert details and the home screen, while alerts
                // refreshes only AlertActivity.
                case "alert":
                    if (baseActivity instanceof AlertActivity
                            || baseActivity instanceof AlertDetailActivity
                            || baseActivity instanceof HomeActivity) {
                        performRequestFromOutside(true);
                    }
                    break;
                case "alerts":
                    if (baseActivity instanceof AlertActivity) {
                        performRequestFromOutside(true);
                    }
                    break;
                case "logs":
                // Both log types mark refreshXMPP before reloading LogsActivity.
                case "log":

                    if (baseActivity instanceof LogsActivity) {
                        refreshXMPP = true;
                        performRequestFromOutside(true);
                    }
                    break;
                case "videos":
                case "video":
                    if (baseActivity instanceof VideosActivity
                            || baseActivity instanceof VideosSettingsActivity
                            || baseActivity instanceof AlertDetailActivity) {
                        performRequestFromOutside(true);
                    }
                    break;
                // devices and device target nearly the same screens: only device includes
                // DeviceDetailsActivity, and only devices includes PreAlarmSettingActivity.
                case "devices":
                    if (baseActivity instanceof VideosSettingsActivity
                            || baseActivity instanceof LiveActivity
                            || baseActivity instanceof AutomationActivity
                            || baseActivity instanceof SystemActivity
                            || baseActivity instanceof RemotesActivity
                            || baseActivity instanceof SecuritySettingsActivity
                            || baseActivity instanceof PreAlarmSettingActivity) {
                        performRequestFromOutside(true);
                    }
                    break;
                case "device":
                    if (baseActivity instanceof VideosSettingsActivity
                            || baseActivity instanceof LiveActivity
                            || baseActivity instanceof DeviceDetailsActivity
                            || baseActivity instanceof SecuritySettingsActivity
                            || baseActivity instanceof AutomationActivity
                            || baseActivity instanceof SystemActivity
                            || baseActivity instanceof RemotesActivity) {
                        performRequestFromOutside(true);
                    }
                    break;
                case "gateways":
                case "gateway":
                    performRequestFromOutside(true);
                    break;
                case "scenes":
                case "scene":
                    if (baseActivity instanceof AutomationActivity) {
                        performRequestFromOutside(true);
                    }
                    break;
            }
        }
    }

    /**
     * Posts the stored FCM token. The remove value is null while push is wanted and "1" otherwise,
     * so the same request is sent either way and only that field differs.
     */
    private void sendFCMRegistrationIdToBackend() {
        final String regid = HomeSysSettings.getFCMRegistrationId(HomeSysAbstractActivity.this);
        final PushData push = new PushData();
        push.setDeviceToken(regid);
        push.setDeviceType("Android");
        push.setRemoveValue(HomeSysSettings.isPushWanted(HomeSysAbstractActivity.this) ? null : "1");

        Utils.debugger.logDebug(TAG,
                "send DeviceToken=" + push.getDeviceToken() + " type"
                        + push.getDeviceType() + "to register to push");

        Log.e(TAG,
                "sendFCMRegistrationIdToBackend : send DeviceToken=" + push.getDeviceToken() + " type"
                        + push.getDeviceType() + "to register to push");

        final PushPostRequest request = new PushPostRequest(push);
        HomeSysApplication.spiceManager.execute(request,
                new PushPostRequestListener());
    }

    /**
     * Same request as the FCM variant, but carrying the id read by getRegistrationId.
     */
    private void sendRegistrationIdToBackend() {
        final String regid = HomeSysSettings.getRegistrationId(HomeSysAbstractActivity.this);
        final PushData push = new PushData();
        push.setDeviceToken(regid);
        push.setDeviceType("Android");
        push.setRemoveValue(HomeSysSettings.isPushWanted(HomeSysAbstractActivity.this) ? null : "1");

        Utils.debugger.logDebug(TAG,
                "send DeviceToken=" + push.getDeviceToken() + " type : "
                        + push.getDeviceType() + " gitto register to push");

        final PushPostRequest request = new PushPostRequest(push);
        HomeSysApplication.spiceManager.execute(request,
                new PushPostRequestListener());
    }

    /**
     * Shared by both send methods. Only error id 0 marks the device registered and sets push
     * wanted to true.
     */
    private class PushPostRequestListener implements
            RequestListener<GenericResponse> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Utils.debugger.logError(TAG, spiceException.getMessage(), spiceException);

        }

        @Override
        public void onRequestSuccess(final GenericResponse pushResponses) {
            // A null response or a null error id counts as failure and changes no settings.
            Integer errorId = pushResponses != null ? pushResponses.getErrorId() : null;
            if (pushResponses != null && errorId != null) {
                if (errorId == 0) {
                    Utils.debugger.logDebug(TAG,
                            "sendRegistrationIdToBackend success");
                    HomeSysSettings.setRegisteredForPush(
                            HomeSysAbstractActivity.this, true);
                    HomeSysSettings.setPushWanted(HomeSysAbstractActivity.this,
                            true);
                } else {
                    Utils.debugger.logDebug(
                            TAG,
                            "sendRegistrationIdToBackend failed, cause : "
                                    + pushResponses.getErrorDesc());
                }
            } else {
                Utils.debugger.logDebug(TAG,
                        "sendRegistrationIdToBackend failed");
            }

        }
    }

    /**
     * Static, so it can be used without an activity instance; it only logs the outcome of a push
     * removal.
     */
    public static class PushDeleteRequestListener implements
            RequestListener<GenericResponse> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Utils.debugger.logError(TAG, spiceException.getMessage(), spiceException);
        }

        @Override
        public void onRequestSuccess(final GenericResponse pushResponses) {
            Integer errorId = pushResponses != null ? pushResponses.getErrorId() : null;
            if (pushResponses != null && errorId != null) {
                if (errorId == 0) {
                    Utils.debugger
                            .logDebug(TAG, "remove push id success");
                } else {

                    Utils.debugger.logDebug(
                            TAG,
                            "remove push id failed, cause : "
                                    + pushResponses.getErrorDesc());
                }
            } else {
                Utils.debugger.logDebug(TAG, "remove push id failed");
            }
        }
    }

    /**
     * Fetches the FCM token off the main thread. onPostExecute, on the main thread, stores it unless
     * the fetch threw or gave none, then sends it only if push is wanted.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {

            String regid;
            String fcm_regid;

            @Override
            protected String doInBackground(Void... params) {
                try {
                    // The token is kept in the field; doInBackground always returns "", and
                    // onPostExecute reads the field instead of its argument.
                    fcm_regid = FirebaseInstanceId.getInstance().getToken();
                } catch (Exception ex) {
                    Utils.debugger.logError(TAG, ex.getMessage(), ex);
                }
                return "";
            }

            @Override
            protected void onPostExecute(String msg) {
                if (fcm_regid == null || fcm_regid.isEmpty()) {
                    return;
                }
                String message = "Device registered, registration ID=" + fcm_regid;
                Utils.debugger.logInfo(TAG, message + "\n");
                HomeSysSettings.storeFCMRegistrationId(
                        HomeSysAbstractActivity.this, fcm_regid);
                if (HomeSysSettings.isPushWanted(HomeSysAbstractActivity.this)) {
                    sendFCMRegistrationIdToBackend();
                }
            }
        }.execute();
    }

    /**
     * Returns true only when Play Services reports SUCCESS. A user-recoverable problem shows the
     * library's error dialog, and any other problem finishes this activity. Both cases return
     * false, so login skips push registration.
     */
    protected boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000)
                        .show();
            } else {
                Utils.debugger.logInfo(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Asks the server for the store status and saves it with setStoreShow from the background
     * thread; onPostExecute only calls the superclass.
     */
    class performStoreRequest extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String status = "";
            HttpClient httpClient = new DefaultHttpClient();
            try {
                // Uses the settings base URI, like displayErrorToaster, not
                // HomeSysApplication.baseUri.
                String url = HomeSysSettings.getBaseUri(HomeSysAbstractActivity.this) + "/store/api/v1/store/status";
                Log.e(TAG, url);
                HttpGet httpGet = new HttpGet(url);
                HttpResponse httpResponse = httpClient.execute(httpGet);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    InputStream iS = httpResponse.getEntity().getContent();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(iS));
                    status = "";
                    String rLine;
                    // Each line overwrites the flag, so the last line wins. For example, the line
                    // {"status":"1"} splits into {"status" and "1"}, and removing the quotes and
                    // the closing brace leaves 1. A line without ':' throws, and the catch below
                    // keeps the flag from earlier lines.
                    while ((rLine = rd.readLine()) != null) {
                        // the store flag is the value after the first ':' of each line
                        status = rLine.split(":")[1].replace("\"", "").replace("}", "");
                        HomeSysSettings.setStoreShow(HomeSysAbstractActivity.this, status);
                    }
                    return status;
                } else {
                    // Any status other than 200 saves "0" as the flag.
                    HomeSysSettings.setStoreShow(HomeSysAbstractActivity.this, "0");
                    return "0";

                }
            } catch (Exception e) {
                // On an exception the saved flag keeps its last value, and the method returns the
                // last parsed value, or "" if none was parsed.
                e.printStackTrace();
            } finally {
                // A new client is created for each run and shut down on every path, including both
                // early returns.
                httpClient.getConnectionManager().shutdown();
            }
            return status;
        }

        @Override
        protected void onPostExecute(String s1) {
            super.onPostExecute(s1);
        }
    }
}
