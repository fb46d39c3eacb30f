/*
 * Home screen that shows diamond-shaped buttons, which may overlap, and sends each touch to the
 * button whose opaque pixel lies under the finger before opening that button's child screen. One
 * shared touch listener tests the pixel under the touch. When that pixel is transparent it falls
 * back to a screen-wide hit test of the button grid. It highlights the button on press, launches
 * its screen on release, then resets every background. On each resume it issues a snapshot request
 * for the live button and a GET for the stored gateway, and the gateway result updates the alert
 * badge and the action bar title. Two receivers live from onCreate to onDestroy: a local
 * "kick_subuser" broadcast that returns to login, and a connectivity monitor.
 */
package com.brinonix.homesys;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brinonix.homesys.datav2.gateway.Gateway;
import com.brinonix.homesys.datav2.gateway.GatewaySettings;
import com.brinonix.homesys.exceptions.OutOfImageBoundsException;
import com.brinonix.homesys.rest.GatewayGETRequest;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarGateWayUtils;
import com.brinonix.homesys.utils.Utils;
import com.brinonix.homesys.view.AlertActivity;
import com.brinonix.homesys.view.AutomationActivity;
import com.brinonix.homesys.view.HomeSysAbstractRequestActivity;
import com.brinonix.homesys.view.LiveActivity;
import com.brinonix.homesys.view.LoginActivity;
import com.brinonix.homesys.view.LogsActivity;
import com.brinonix.homesys.view.RemotesActivity;
import com.brinonix.homesys.view.SecurityActivity;
import com.brinonix.homesys.view.SettingsActivity;
import com.brinonix.homesys.view.SystemActivity;
import com.brinonix.homesys.view.VideosActivity;
import com.brinonix.homesys.view.utils.ImageUtils;
import com.brinonix.homesys.view.widgets.CustomButton;
import com.brinonix.homesys.view.widgets.HomeButton;

import org.apache.commons.lang3.StringUtils;

/**
 * Gateway GET requests are sent through the base class, and their parsed Gateway results arrive in
 * onRequestSuccess.
 */
public class HomeActivity extends HomeSysAbstractRequestActivity<GatewayGETRequest, Gateway> {

    /**
     * Used for the first permission prompt and for each single-permission re-prompt, so every
     * answer comes back to onRequestPermissionsResult.
     */
    final private int REQUEST_CODE_ASK_ALL = 122;
    private static String TAG = HomeActivity.class.getSimpleName();
    /**
     * Registered for connectivity broadcasts in onCreate and unregistered in onDestroy.
     */
    private ConnectionMonitor mConnectionReceiver = new ConnectionMonitor();
    public HomeSysApplication app_data;

    private HomeButton securityBtn, videoBtn, systemBtn, remoteBtn, automationBtn, liveBtn, logsBtn;
    private Button settingsBtn;
    private CustomButton alertsBtn;

    /**
     * Id of the button under the current touch: a view id on a hit, -1 when the grid hit test
     * finds no opaque pixel, and 0 after each release.
     */
    private int idFound;
    /**
     * Holds whether the last classified touch landed on a transparent pixel. A pixel test
     * returning -1 or an unknown value leaves it unchanged, so the previous event's value carries
     * over.
     */
    private boolean transparent;
    /**
     * Count from the last gateway response; it stays 0 until the first success, so the badge
     * starts at 0.
     */
    private int newAlerts = 0;
    private TextView tv_gateway;

    public HomeActivity() {
        super(GatewayGETRequest.class);
    }

    protected void onCreate(Bundle savedInstanceState) {

        app_data = ((HomeSysApplication) getApplicationContext());
        // Window features must be requested before content is added to the window, so both calls
        // come ahead of super.onCreate.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);

        // Read only here, and performRequestFromOutside reuses it on every resume.
        gatewayId = HomeSysSettings.getGatewayId(this);

        // find view elements
        findViewElements();
        // init view elements
        initViewElements();

        // Set action bar title
        if (HomeSysSettings.getGatewaysAvailable(HomeActivity.this) == 1) {
            // With a single gateway the plain action bar layout gets an empty subtitle; otherwise
            // the alternative layout shows the stored name. onRequestSuccess switches to the plain
            // layout with the fetched name when the response carries settings.
            ActionBarGateWayUtils.setActionBar(this, R.layout.action_bar_login, R.string.homesys, "");
        } else {
            ActionBarGateWayUtils.setActionBar(this, R.layout.action_bar_login_new, R.string.homesys, "" + HomeSysSettings.getGatewayName(HomeActivity.this));
        }

        // ask for permissions
        askForPermission();
        // and for the battery-optimisation exemption (system settings)
        checkPowerManager();

        // A local "kick_subuser" broadcast closes this screen and opens login; unregistered in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("kick_subuser"));
        // Connectivity changes are reported while the home screen lives (unregistered in onDestroy).
        registerReceiver(mConnectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected int getContentViewId() {
        // Large and extra-large screens get the tablet layout. Both layouts need every view id
        // looked up in findViewElements, since the listeners are set on those views without a null
        // check.
        if (isPad(this)) {
            Log.e(TAG,"is TAB");
            return R.layout.home_pad;
        } else {
            return R.layout.home;
        }
    }

    public static boolean isPad(Context context) {
        // Masks out the size bits of screenLayout; SIZE_LARGE and SIZE_XLARGE pass the >= test,
        // while SMALL and NORMAL do not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private void findViewElements() {
        int otiento = getResources().getConfiguration().orientation;

        alertsBtn = (CustomButton) findViewById(R.id.home_btn_alerts);
        securityBtn = (HomeButton) findViewById(R.id.home_btn_security);
        automationBtn = (HomeButton) findViewById(R.id.home_btn_automation);
        videoBtn = (HomeButton) findViewById(R.id.home_btn_video);
        systemBtn = (HomeButton) findViewById(R.id.home_btn_system);
        liveBtn = (HomeButton) findViewById(R.id.home_btn_live);
        logsBtn = (HomeButton) findViewById(R.id.home_btn_logs);
        remoteBtn = (HomeButton) findViewById(R.id.home_btn_remote);
        tv_gateway = (TextView) findViewById(R.id.tv_gateway);
        // In landscape three buttons are shifted by fractions of mHeight. With mHeight 200, live
        // moves 100 right and 100 down, alerts 200 right, and automation 100 left and 100 down.
        if(otiento == Configuration.ORIENTATION_LANDSCAPE){
            liveBtn.setY(liveBtn.getY() + mHeight/2);
            liveBtn.setX(liveBtn.getX() + mHeight/2);
            alertsBtn.setX(alertsBtn.getX() + mHeight);
            automationBtn.setX(automationBtn.getX() - mHeight/2);
            automationBtn.setY(automationBtn.getY() + mHeight/2);
        }
        settingsBtn = (Button) findViewById(R.id.home_btn_settings);

    }

    private void initViewElements() {

        // Every button, settings included, shares one listener so that a tap on a transparent
        // corner of one diamond can be redirected to the button drawn beneath it.
        alertsBtn.setOnTouchListener(onTouchListener);
        videoBtn.setOnTouchListener(onTouchListener);
        logsBtn.setOnTouchListener(onTouchListener);
        remoteBtn.setOnTouchListener(onTouchListener);
        automationBtn.setOnTouchListener(onTouchListener);
        liveBtn.setOnTouchListener(onTouchListener);
        securityBtn.setOnTouchListener(onTouchListener);
        systemBtn.setOnTouchListener(onTouchListener);
        settingsBtn.setOnTouchListener(onTouchListener);
    }

    /**
     * Finds the id of the button whose non transparent pixel lies under the given raw point.
     *
     * @param x          - raw x coord
     * @param y          - raw y coord
     * @return the id of the matching button, or -1 if none matches
     */
    private int getImageId(float x, float y) {
        //hit test all buttons defined in the layout
        ViewGroup mainLayout = (ViewGroup) findViewById(R.id.home_btns_grid_parent_layout);

        //iterate from top to bottom
        for (int i = mainLayout.getChildCount() - 1; i >= 0; --i) {
            // Children are checked from the last index down because later children are drawn on
            // top, so the topmost button with an opaque pixel wins.
            View child = mainLayout.getChildAt(i);
            if (child instanceof Button) {
                try {
                    // A point outside this child's bounds throws OutOfImageBoundsException, which
                    // is caught below so the search moves on to the next child.
                    int[] childRelativeCoords = getRelativeCoordinates(child, x, y);
                    if (childRelativeCoords[0] >= 0 && childRelativeCoords[1] >= 0) {
                        // first button with a non transparent pixel at this point
                        if (ImageUtils.isPixelTransparent(child, childRelativeCoords[0], childRelativeCoords[1]) == 0) {
                            return child.getId();
                        }
                    } else if (childRelativeCoords[0] >= 0 && childRelativeCoords[1] <= 0) {
                        if (ImageUtils.isPixelTransparent(child, childRelativeCoords[0], childRelativeCoords[1]) == -1) {
                            View childReturn = mainLayout.getChildAt(0);
                            Log.e(TAG, "a : " + i + "  : " + childReturn.toString());
                            return childReturn.getId();
                        }
                    }
                } catch (OutOfImageBoundsException e) {
                    //ignore; if the view is out of bounds we just go on checking the next one
                }
            } else if (child instanceof RelativeLayout) {
                    // Buttons nested one level inside a RelativeLayout are tested too, again from
                    // the last child down. Only HomeButton children are considered, and deeper
                    // nesting is not searched.
                    RelativeLayout btnContainer = (RelativeLayout) child;

                    int innerRlChildCount = btnContainer.getChildCount();
                    ViewGroup rlChildContainer = (ViewGroup) child;
                    for (int j = innerRlChildCount - 1; j >= 0; j--) {
                        View childOfRl = rlChildContainer.getChildAt(j);
                        if (childOfRl instanceof HomeButton) {
                            try {
                                int[] childRelativeCoords = getRelativeCoordinates(childOfRl, x, y);
                                if (childRelativeCoords[0] >= 0 && childRelativeCoords[1] >= 0) {
                                    if (ImageUtils.isPixelTransparent(childOfRl, childRelativeCoords[0], childRelativeCoords[1]) == 0) {
                                        return childOfRl.getId();
                                    }
                                }
                            } catch (OutOfImageBoundsException e) {
                                //ignore; if the view is out of bounds we just go on checking the next one
                            }
                        }
                    }
            }

        }
        // No child had an opaque pixel under the point, and the touch listener then skips the
        // launch.
        return -1;
    }

    /**
     * Check to see if given absolute raw (x,y) coordinate lies inside the view's bounds. If
     * this raw point is not inside the view, exception is raised.
     *
     * @param imageView
     * @param rawX      absolute raw x - coordinate
     * @param rawY      absolute raw y - coordinate
     * @return a two element array of integers representing relative x and y coordinates of raw
     * (rawX, rawY) point inside the view.
     * @throws OutOfImageBoundsException
     */
    private int[] getRelativeCoordinates(View imageView, float rawX, float rawY) throws OutOfImageBoundsException {
        int[] location = new int[2];
        // Fills location with the view's top-left corner in screen coordinates, the same space as
        // MotionEvent raw coordinates.
        imageView.getLocationOnScreen(location);
        Utils.debugger.logDebug(TAG, "Get relative coordinates of raw point (" + rawX + "," + rawY + ") in image" + imageView.getContentDescription());
        // upper left corner of the image view
        int viewX0 = location[0];
        int viewY0 = location[1];

        Utils.debugger.logDebug(TAG, "Absolute coordinates of upper left corner of the imageview : (" + viewX0 + "," + viewY0 + ")");

        // Both ends are inclusive, so a point on the right or bottom edge yields a relative
        // coordinate equal to the width or height.
        if (!(viewX0 <= rawX && rawX <= viewX0 + imageView.getWidth())
                || !(viewY0 <= rawY && rawY <= viewY0 + imageView.getHeight())) {
            throw new OutOfImageBoundsException();
        }
        // relative coordinates of the raw point (rawX,rawY) in the image view
        int[] relativeCoordinates = new int[2];
        // Example: a view whose top-left is at (100, 300) on screen and a raw point (150.7, 420.2)
        // give (50, 120), with the fractions dropped by the int cast.
        relativeCoordinates[0] = (int) (rawX - viewX0);
        relativeCoordinates[1] = (int) (rawY - viewY0);

        Utils.debugger.logDebug(TAG, "Relative coordinates of raw point in the imageview : (" + relativeCoordinates[0] + "," + relativeCoordinates[1] + ")");

        return relativeCoordinates;
    }

    private void askForPermission() {
        // These are requested together in one prompt each time the screen is created.
        String[] permissions = new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.ACCESS_FINE_LOCATION
        };

        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_ASK_ALL);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_ASK_ALL:
                // Permissions and grantResults are read by the same index, one entry per requested
                // permission.
                for (int index = 0; index < permissions.length; index++) {
                    String permission = permissions[index];
                    int grantResult = grantResults[index];

                    // Each denied permission except location that may still be asked for is
                    // requested again on its own under the same code, so its result comes back
                    // into this method.
                    if (grantResult != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) continue;
                    // A granted permission also reaches its case but does nothing. Each re-prompt
                    // reports back here under the same code, so asking repeats until the
                    // permission is granted or shouldShowRequestPermissionRationale returns false.
                    switch (permission) {
                        case Manifest.permission.RECORD_AUDIO: {
                            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                // Permission Denied
                                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_ASK_ALL);
                            }
                        }
                        break;
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE: {
                            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                // Permission Denied
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_ALL);
                            }
                        }
                        break;
                        case Manifest.permission.GET_ACCOUNTS: {
                            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                // Permission Denied
                                requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, REQUEST_CODE_ASK_ALL);
                            }
                        }
                        break;
                    }
                }
                break;
        }
    }

    private void callChildActivity(String activityNameDebugger, final Class<? extends HomeSysBaseActivity> activityToStart) {
        Utils.debugger.logDebug(TAG, "Click on " + activityNameDebugger);
        // The start is posted to the main looper, so it runs after the current touch event has
        // finished dispatching rather than inside the listener.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                Intent ApIntent = new Intent(HomeActivity.this, activityToStart);
                startActivity(ApIntent);
                // Applies the push-left animation to the activity just started.
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    /**
     * Maps the id found by the touch listener to its screen; an id matching no button, such as 0
     * or -1, does nothing.
     */
    private void performActions(int id) {
        if (id == alertsBtn.getId()) {
            callChildActivity("alerts", AlertActivity.class);
        } else if (id == securityBtn.getId()) {
            callChildActivity("security", SecurityActivity.class);
        } else if (id == automationBtn.getId()) {
            callChildActivity("automation", AutomationActivity.class);
        } else if (id == videoBtn.getId()) {
            callChildActivity("video", VideosActivity.class);
        } else if (id == systemBtn.getId()) {
            callChildActivity("system", SystemActivity.class);
        } else if (id == liveBtn.getId()) {
            callChildActivity("live", LiveActivity.class);
        } else if (id == logsBtn.getId()) {
            callChildActivity("logs", LogsActivity.class);
        } else if (id == remoteBtn.getId()) {
            callChildActivity("remote", RemotesActivity.class);
        } else if (id == settingsBtn.getId()) {
            // Settings opens for a result with request code 5 and a slide-up transition, and
            // onActivityResult acts on its result code.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    Intent ApIntent = new Intent(HomeActivity.this, SettingsActivity.class);
                    startActivityForResult(ApIntent, 5);
                    overridePendingTransition(R.anim.slide_up_out, R.anim.slide_up_in);
                }
            });
            Utils.debugger.logDebug(TAG, "Click on  logs");
        }
    }

    /**
     * Shows the pressed state for the given id; the release branch of the touch listener restores
     * the off state for every button.
     */
    private void onButtons(int id) {
        if (id == alertsBtn.getId())
            alertsBtn.setBackgroundResource(R.drawable.btn_bg_home_losange_on);
        else if (id == securityBtn.getId())
            securityBtn.setBackgroundResource(R.drawable.btn_bg_home_losange_on);
        else if (id == automationBtn.getId())
            automationBtn.setBackgroundResource(R.drawable.btn_bg_home_losange_on);
        else if (id == videoBtn.getId())
            videoBtn.setBackgroundResource(R.drawable.btn_bg_home_losange_on);
        else if (id == systemBtn.getId())
            systemBtn.setBackgroundResource(R.drawable.btn_bg_home_losange_on);
        else if (id == remoteBtn.getId()){
            // The remote button is highlighted only when the support_remote resource is true, but
            // release resets its background either way.
            if(getResources().getBoolean(R.bool.support_remote)){
                remoteBtn.setBackgroundResource(R.drawable.btn_bg_home_losange_on);
            }
        }else if (id == liveBtn.getId()) {
            // While pressed, the live button shows the green variant of the snapshot bitmap. It
            // falls back to the plain pressed drawable when no snapshot has been loaded.
            if (mSnapshotGreen != null) {
                BitmapDrawable ob = new BitmapDrawable(getResources(), mSnapshotGreen);
                liveBtn.setBackground(ob);
            } else {
                liveBtn.setBackgroundResource(R.drawable.btn_bg_home_losange_on);
            }
        } else if (id == logsBtn.getId()){
            logsBtn.setBackgroundResource(R.drawable.btn_bg_home_losange_on);
            Utils.debugger.logDebug(TAG, "Click on  logs");
        }
    }

    private OnTouchListener onTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Coordinates local to the touched view feed its own pixel test; raw screen
            // coordinates are kept for the grid-wide hit test.
            int x = (int) event.getX();
            int y = (int) event.getY();

            float xOnRootView = event.getRawX();
            float yOnRootView = event.getRawY();

            final View child = v;
            int acceptingView;
            // Result 0 is handled as an opaque pixel, 1 as transparent, and -1 as a touch this
            // view does not accept. Any other value is handled like an accepted touch, with the
            // transparent flag left from the previous event.
            int pixelTransparent = ImageUtils.isPixelTransparent(child, x, y);
            switch (pixelTransparent) {
                case 0:
                    transparent = false;
                    acceptingView = 0;
                    break;
                case 1:
                    transparent = true;
                    acceptingView = 0;
                    break;
                // acceptingView 1 skips both highlighting and launching; the event is still
                // consumed unless it is a release.
                case -1:
                    acceptingView = 1;
                    break;
                default:
                    acceptingView = 0;
                    break;
            }

            // For an accepted touch the target is worked out again on every event. On release, the
            // button under the lifting finger is launched even if the press highlighted another.
            if (acceptingView == 0) {
                if (transparent) {
                    idFound = getImageId(xOnRootView, yOnRootView);
                    Utils.debugger.logDebug(TAG, "id de l'image matchant: " + idFound + " Btn touched : " + v.getContentDescription() + " Pixel transparent at : (" + x + "," + y + ")? => " + transparent);
                } else {
                    idFound = v.getId();
                    Utils.debugger.logDebug(TAG, "image matchant: " + v.getContentDescription() + " id de l'image matchant: " + idFound + " Btn touched : " + v.getContentDescription() + " Pixel NOT transparent at : (" + x + "," + y + ")? => " + transparent);
                }
                // Returning true on ACTION_DOWN keeps the later move and up events of this gesture
                // coming to this listener.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    onButtons(idFound);
                    return true;
                }
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (acceptingView == 0) {
                    boolean idIsNotNUll = idFound >= 0;
                    // & binds tighter than ||, so this reads (transparent && idFound >= 0) ||
                    // !transparent. An opaque touch always launches, while a transparent one needs
                    // the grid hit test to have found a button.
                    if (transparent & idIsNotNUll || !transparent) {
                        performActions(idFound);
                    }
                }
                // After release idFound and every background are reset, and the live button goes
                // back to the plain snapshot when one exists. Returning false passes the up event
                // on to the view's own touch handling.
                idFound = 0;
                alertsBtn.setBackgroundResource(R.drawable.btn_bg_home_losange_off);
                securityBtn.setBackgroundResource(R.drawable.btn_bg_home_losange_off);
                automationBtn.setBackgroundResource(R.drawable.btn_bg_home_losange_off);
                videoBtn.setBackgroundResource(R.drawable.btn_bg_home_losange_off);
                systemBtn.setBackgroundResource(R.drawable.btn_bg_home_losange_off);
                if (mSnapshot != null) {
                    liveBtn.setBackground(new BitmapDrawable(getResources(), mSnapshot));
                } else {
                    liveBtn.setBackgroundResource(R.drawable.btn_bg_home_losange_off);
                }
                logsBtn.setBackgroundResource(R.drawable.btn_bg_home_losange_off);
                remoteBtn.setBackgroundResource(R.drawable.btn_bg_home_losange_off);
                return false;
            }
            // Move and other events of an accepted or unaccepted touch are consumed here.
            return true;
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public void positionAlertPicto(View outerLayout) {
        // Adds an empty 100 by 100 ImageView to the parent of outerLayout, placed by margins at
        // the middle of its bottom edge. For example, left 40, width 200 and bottom 500 give
        // margins 140 and 500. A null view is ignored.
        if (outerLayout == null) return;
        ViewGroup localVG = (ViewGroup) outerLayout.getParent();
        int x = outerLayout.getLeft() + (outerLayout.getWidth() / 2);
        int y = outerLayout.getBottom();
        Utils.debugger.logDebug("Test", "vH:" + outerLayout.getHeight() + " vW: " + outerLayout.getWidth() + " vY: " + outerLayout.getTop() + " vX: " + outerLayout.getLeft());
        Utils.debugger.logDebug("Test", "rH:" + localVG.getHeight() + " rW: " + localVG.getWidth() + " rY: " + localVG.getTop() + " rX: " + localVG.getLeft());
        ImageView img = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, 100);
        params.leftMargin = x;
        params.topMargin = y;
        localVG.addView(img, params);

    }

    private void initAlertButton() {
        // Shows newAlerts on the alerts button: the last fetched count, or 0 before the first
        // gateway response.
        alertsBtn.showBadge(newAlerts);
    }

    @Override
    protected void onResume() {

        // The portrait lock is applied before super.onResume when the portrait_only resource is
        // true; otherwise orientation is left as configured.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
        Log.e(TAG, "onResume....");
        // Each resume refreshes the live-button snapshot and the gateway record, both with the
        // loading dialog requested. The badge shows the previous count until onRequestSuccess
        // updates it.
        performSnapshotRequest(true, liveBtn);
        performRequestFromOutside(true);

        initAlertButton();
    }

    @Override
    protected void performRequestFromOutside(boolean isLoadDialogRequired) {
        // Requests the gateway whose id was read when the activity was created.
        performRequest(isLoadDialogRequired, gatewayId);
    }

    @Override
    protected void onDestroy() {
        // Both receivers registered in onCreate are removed here, before super.onDestroy.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        unregisterReceiver(mConnectionReceiver);
        super.onDestroy();
        Utils.debugger.logDebug(TAG, "onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The inherited dialog is dismissed whenever the screen leaves the foreground, and again
        // after each successful request.
        mDialog1.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 5 from settings, opened with request code 5, is passed up as result 4 and
        // closes the home screen too.
        if (requestCode == 5 && resultCode == 5) {
            setResult(4, null);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        boolean rememberMe = HomeSysSettings.getRememberMe(this);
        String userName = HomeSysSettings.getAccountLogin(this);
        String password = HomeSysSettings.getAccountPwd(this);

        // With remember-me on and a non-empty stored login and password, result 3 is set and the
        // activity finishes; super.onBackPressed still runs in every case.
        if (rememberMe && !StringUtils.isEmpty(userName) && !StringUtils.isEmpty(password)) {
            setResult(3, null);
            finish();
        }
        super.onBackPressed();
    }

    @Override
    protected void onRequestSuccess(Gateway gateway, Object... args) {
        // The alert count is taken whether or not settings are present, and the badge is redrawn
        // below.
        newAlerts = gateway.getNewAlertsCount();
        GatewaySettings gatewaySettings = gateway.getGatewaySettings();
        // When settings are present, the gateway name is stored and the action bar switches to the
        // plain layout showing that name.
        if (gatewaySettings != null) {
            HomeSysSettings.setGatewayName(HomeActivity.this, "" + gatewaySettings.getGatewayName());
            ActionBarGateWayUtils.setActionBar(this, R.layout.action_bar_login, R.string.homesys, gatewaySettings.getGatewayName());
        }
        initAlertButton();
        mDialog1.dismiss();
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes this screen and opens login on top with the push-left animation.
            finish();
            Intent intent_login = new Intent(HomeActivity.this, LoginActivity.class);
            startActivity(intent_login);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    };
}
