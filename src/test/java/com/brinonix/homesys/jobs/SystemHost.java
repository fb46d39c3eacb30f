package com.brinonix.homesys.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brinonix.homesys.HomeActivity;
import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.R;
import com.brinonix.homesys.launch.Host;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.view.LoginActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.codehaus.jackson.JsonNode;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.StandInServer;

/**
 * Test host support for the system, device, automation, remote and log jobs: taps a view as a
 * finger would, chooses menu items, finds views and list rows by their text and reads the
 * stand-in's devices.
 */
final class SystemHost {

    private SystemHost() {
    }

    /**
     * Spinners select as on a device: setSelection reports a change once, at the next layout
     * (Robolectric's default calls the listener at once on every call, which sends two spinners
     * that mirror each other, like the schedule screens' hour spinners, round for ever).
     */
    static void realSpinners(boolean on) {
        if (on) {
            System.setProperty("robolectric.useRealSpinnerSelection", "true");
        } else {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    /** Signs in and taps a home-screen button: the screen it opens. */
    static Activity open(int homeButton) {
        Activity home = Host.signIn();
        foreground();
        return tap(home.findViewById(homeButton));
    }

    /**
     * A phone shared with the account (its device id is the sub-user's udid) signs in: it asks to
     * be shared, comes back, presses login, and taps its gateway. The home screen.
     */
    static Activity signInSharedPhone(String udid) {
        Settings.System.putString(Host.app().getContentResolver(), Settings.Secure.ANDROID_ID, udid);
        Activity login = Host.start(LoginActivity.class);
        login.findViewById(R.id.request_to_share).performClick();
        shadowOf(login).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
        login.findViewById(R.id.login_btnSignIn).performClick();
        Activity gateways = Host.follow(20000);
        Activity home = clickRow(gateways, "Home");
        foreground();
        return home;
    }

    /**
     * The host's part of "the app is in the foreground": Android lists the app's task on top
     * (ActivityManager.getRunningTasks), which the live updates check before they refresh a list.
     */
    static void foreground() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(Host.app(), HomeActivity.class);
        shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** Presses and releases a finger at the middle of the view, then starts the screen the app asks for. */
    static Activity tap(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        return Host.follow(20000);
    }

    /** Clicks the view (a button or a list row) and starts the screen the app asks for. */
    static Activity click(View v) {
        assertTrue("clickable " + v, v.isEnabled());
        v.performClick();
        return Host.follow(20000);
    }

    /** Taps the list row with this text (its own click listener, or the list's item listener). */
    static Activity clickRow(Activity a, String text) {
        View row = row(a, text);
        if (!row.hasOnClickListeners() && row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
            return Host.follow(20000);
        }
        return click(row);
    }

    /** Chooses a visible item of the activity's options menu. */
    static void menu(Activity a, int id) {
        if (shadowOf(a).getOptionsMenu() != null) {
            assertTrue("menu item shown", shadowOf(a).getOptionsMenu().findItem(id).isVisible());
        }
        shadowOf(a).clickMenuItem(id);
        Host.idle();
    }

    /**
     * Pulls the list down to reload it. (The live refresh after a change does not reach the screens
     * here: Robolectric hands a receiver its ContextImpl, not the activity it was registered on,
     * and NewXMPPBroadcastReceiver reacts only when that context is the resumed activity.)
     */
    static void pullToRefresh(Activity a) {
        ((SwipeRefreshLayout.OnRefreshListener) a).onRefresh();
        Host.idle();
    }

    /** The first view under root whose text equals text, or null. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = withText(g.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    private static final Thread.UncaughtExceptionHandler JVM_HANDLER = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * Ends a test's run of the app: lets it finish what the last action started (its progress
     * dialogs close when the answers are in; gives up quietly after ten seconds), so no answer of
     * this test reaches the main looper of the next one, then stops its request service and XMPP
     * link, and takes its crash reporter (which ends the process) off the test JVM's threads.
     */
    static void settle() {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Host.idle();
            boolean busy = false;
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                busy |= d instanceof ProgressDialog && d.isShowing();
            }
            if (!busy) {
                break;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        Host.idle();
        if (HomeSysApplication.spiceManager != null) {
            HomeSysApplication.spiceManager.shouldStop();
        }
        HomeSysApplication app = HomeSysApplication.getInstance();
        if (app != null && app.getXmppConnection() != null) {
            try {
                app.getXmppConnection().disconnect();
            } catch (Exception e) {
                // already closed
            }
        }
        Thread.setDefaultUncaughtExceptionHandler(JVM_HANDLER);
    }

    /** Waits until a view with this text shows on the activity; returns it. */
    static View waitForText(final Activity a, final String text) {
        final View[] found = new View[1];
        Host.waitUntil("\"" + text + "\" on " + a.getClass().getSimpleName(), 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = withText(a.getWindow().getDecorView(), text);
                return found[0] != null && found[0].isShown();
            }
        });
        return found[0];
    }

    /** The list row (the direct child of a list) that holds the view with this text. */
    static View row(Activity a, String text) {
        View v = waitForText(a, text);
        while (!(v.getParent() instanceof AdapterView) && !(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            ViewParent p = v.getParent();
            v = (View) p;
        }
        return v;
    }

    /** Waits until the text of the view is the given one. */
    static void waitForViewText(final TextView v, final String text) {
        Host.waitUntil("\"" + text + "\" in " + v, 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(v.getText().toString());
            }
        });
    }

    /** A field of the stand-in's device d (e.g. "device_settings", "name"). */
    static JsonNode device(int d, String part, String field) {
        return StandInServer.device(d).path(part).path(field);
    }

    /** Waits until the stand-in's device d holds the value (as text) in part.field. */
    static void waitForDevice(final int d, final String part, final String field, final String value) {
        Host.waitUntil("device " + d + " " + part + "." + field + " = " + value, 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return value.equals(device(d, part, field).asText());
            }
        });
    }

    /**
     * Another phone of the account calls the back-end (with this app's session): e.g. removes a
     * device while the screen shows it. Returns the HTTP status.
     */
    static int call(String method, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.running().getBaseUri() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Cookie", HomeSysSettings.getSessionCookie(Host.app()));
        int status = c.getResponseCode();
        c.disconnect();
        return status;
    }

    /** The next activity the app asked for, without starting it (null if none). */
    static Intent nextStarted() {
        return shadowOf(Host.app()).getNextStartedActivity();
    }
}
