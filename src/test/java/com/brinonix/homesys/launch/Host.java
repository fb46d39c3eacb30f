package com.brinonix.homesys.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.R;
import com.brinonix.homesys.view.GatewayActivity;
import com.brinonix.homesys.view.HomeSysAbstractActivity;
import com.brinonix.homesys.view.LoginActivity;
import com.octo.android.robospice.SpiceManager;
import com.talsavan.StreamManager.HuntStreamManager;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.jivesoftware.smack.XMPPConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.backend.StandInServer;

/**
 * The host's part under Robolectric, for the start and the tests: it starts the back-end stand-in,
 * lets the main looper run while the app's own threads (RoboSpice, XMPP, AsyncTasks) work, and
 * starts each activity the app asks for, as Android's activity manager would (Robolectric only
 * records startActivity).
 */
public final class Host {

    private Host() {
    }

    /** The seeded account of the back-end stand-in. */
    public static final String OWNER = "owner@example.test";
    public static final String PASSWORD = "demo1234";

    public static StandInServer startBackEnd() {
        return StandInServer.start();
    }

    /** A back-end stand-in started anew from its seed data. */
    public static StandInServer freshBackEnd() {
        StandInServer.stop();
        return StandInServer.start();
    }

    /** Types the login and password on LoginActivity, presses the login button and starts the screen that follows. */
    public static Activity signIn(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.editTextSignMail)).setText(user);
        ((EditText) login.findViewById(R.id.editTextSignPwd)).setText(password);
        login.findViewById(R.id.login_btnSignIn).performClick();
        return follow(30000);
    }

    /** Starts the app at LoginActivity and signs in with the seeded account: the home screen of its first gateway. */
    public static Activity signIn() {
        return firstGateway(signIn(start(LoginActivity.class), OWNER, PASSWORD));
    }

    /** The screen after a sign-in; for an account with several gateways, the first one's home screen. */
    public static Activity firstGateway(Activity next) {
        if (!(next instanceof GatewayActivity)) {
            return next;
        }
        clickRow(next, (ListView) next.findViewById(R.id.listViewGateway), 0);
        // the list finishes: paused and stopped, it hears no more live updates
        return next(next);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, letting its clock go on with the real one
     * (so delayed work such as a frame or a list's click comes due, as on a phone); fails after
     * timeoutMs.
     */
    public static void waitUntil(String what, long timeoutMs, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (Exception e) {
                // not yet
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(app(), cls));
    }

    /** Signs in and taps a home-screen button: the screen it opens (the home screen paused under it). */
    public static Activity open(int homeButton) {
        Activity home = signIn();
        onTop(home);
        tap(home.findViewById(homeButton));
        return next(home);
    }

    /** Waits until the app asks for another activity: the intent it started. */
    public static Intent started(long timeoutMs) {
        final Intent[] next = new Intent[1];
        waitUntil("an activity to be started", timeoutMs, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(app()).getNextStartedActivity();
                return next[0] != null && next[0].getComponent() != null;
            }
        });
        return next[0];
    }

    /** The activity class the intent names. */
    public static Class<? extends Activity> activityOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the app asks for another activity, then starts it. */
    public static Activity follow(long timeoutMs) {
        Intent next = started(timeoutMs);
        return start(activityOf(next), next);
    }

    private static final Instrumentation INSTRUMENTATION = new Instrumentation();

    /**
     * Starts the screen the app asked for and, as Android does, pauses and stops the screen that
     * asked (so its live-update receiver is unregistered).
     */
    public static Activity next(Activity from) {
        Intent next = started(20000);
        INSTRUMENTATION.callActivityOnPause(from);
        Activity to = start(activityOf(next), next);
        INSTRUMENTATION.callActivityOnStop(from);
        idle();
        return to;
    }

    /** Back from child to parent: the child finishes, is paused and stopped, and the parent resumes. */
    public static void back(Activity child, Activity parent) {
        child.onBackPressed();
        INSTRUMENTATION.callActivityOnPause(child);
        INSTRUMENTATION.callActivityOnStop(child);
        INSTRUMENTATION.callActivityOnRestart(parent);
        INSTRUMENTATION.callActivityOnStart(parent);
        INSTRUMENTATION.callActivityOnResume(parent);
        idle();
    }

    /**
     * Android lists the app's task on top with this activity (ActivityManager.getRunningTasks),
     * which the app checks before it treats itself as in the foreground.
     */
    public static void onTop(Activity a) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = a.getComponentName();
        shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** Presses and releases a finger at the middle of the view. */
    public static void tap(View v) {
        tapAt(v, v.getWidth() / 2f, v.getHeight() / 2f);
    }

    /** Presses and releases a finger at (x, y) in the view. */
    public static void tapAt(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Presses and releases a finger at (x, y) of the activity's window: the press goes to whichever
     * view takes it, and the release follows only if that view kept the gesture.
     */
    public static void tapWindowAt(Activity a, float x, float y) {
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * A finger pressed and released on the middle of v, through the activity's window (so a
     * disabled or hidden view gets no click, as on a phone).
     */
    public static void tap(Activity a, final View v) {
        try {
            waitUntil("a view to show on " + a.getClass().getSimpleName(), 20000, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return v.isShown() && v.getWidth() > 0;
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " (" + v + " shown " + v.isShown() + ", content "
                    + a.findViewById(android.R.id.content).getVisibility() + ")");
        }
        // a finger reaches a view below the fold after scrolling to it
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        idle();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        tapWindowAt(a, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
        // a list row clicks once its pressed state has shown for a moment
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Waits for the list's row at position, then taps it as a finger would. */
    public static void clickRow(Activity a, final ListView list, final int position) {
        waitUntil("row " + position + " of the list on " + a.getClass().getSimpleName(), 20000,
                new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return list.isShown() && list.getChildAt(position - list.getFirstVisiblePosition()) != null;
                    }
                });
        tap(a, list.getChildAt(position - list.getFirstVisiblePosition()));
    }

    /**
     * The app started on a phone that asked to be shared (its device id is a sub-user's udid):
     * the login button signs it in by device id; tapping its gateway opens the home screen, which
     * Android then lists on top.
     */
    public static Activity signInSharedPhone(String udid) {
        Settings.System.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, udid);
        Activity login = start(LoginActivity.class);
        login.findViewById(R.id.request_to_share).performClick();
        shadowOf(login).receiveResult(shadowOf(app()).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        login.findViewById(R.id.login_btnSignIn).performClick();
        Activity gateways = follow(20000);
        clickRow(gateways, (ListView) gateways.findViewById(R.id.listViewGateway), 0);
        Activity home = follow(20000);
        onTop(home);
        return home;
    }

    /** Chooses a visible item of the activity's options menu. */
    public static void menu(Activity a, int id) {
        if (shadowOf(a).getOptionsMenu() != null && !shadowOf(a).getOptionsMenu().findItem(id).isVisible()) {
            throw new AssertionError("menu item not shown");
        }
        shadowOf(a).clickMenuItem(id);
        idle();
    }

    /** The first shown view under root whose text equals text, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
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

    /** Waits until a view with this text shows on the activity; returns it. */
    public static View waitForText(final Activity a, final String text) {
        final View[] found = new View[1];
        waitUntil("\"" + text + "\" on " + a.getClass().getSimpleName(), 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = withText(a.getWindow().getDecorView(), text);
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** The JVM's own handler of uncaught exceptions (not the app's crash reporter, which ends the process). */
    private static final Thread.UncaughtExceptionHandler JVM_HANDLER = jvmHandler();

    private static Thread.UncaughtExceptionHandler jvmHandler() {
        Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
        return h != null && h.getClass().getName().startsWith("com.brinonix.") ? null : h;
    }

    /**
     * Ends the app's run after a test as the end of its process would: its queued requests (the
     * login's preloads) and its XMPP link stop, instead of reaching the next test's back-end with an
     * old session (whose 305 answer makes the app cancel every request, the next login's too), and
     * its crash reporter no longer handles the test JVM's threads.
     */
    public static void endApp() {
        idle();
        SpiceManager requests = HomeSysApplication.spiceManager;
        if (requests != null && requests.isStarted()) {
            // its request service stays bound (the next test's app binds the same one): its queued
            // requests are cancelled and the running ones let end (for ten seconds at most)
            requests.cancelAllRequests();
            long end = System.currentTimeMillis() + 10000;
            while ((requests.getPendingRequestCount() > 0 || requests.getRequestToLaunchCount() > 0)
                    && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        HomeSysApplication app = HomeSysApplication.getInstance();
        XMPPConnection xmpp = app == null ? null : app.getXmppConnection();
        if (xmpp != null) {
            try {
                xmpp.disconnect();
            } catch (Exception e) {
                // already closed
            }
        }
        Thread.setDefaultUncaughtExceptionHandler(JVM_HANDLER);
        // the process ends: the next test's app starts without this one's server, gateway, icons,
        // thumbnails and camera stream manager
        HomeSysApplication.baseUri = null;
        HomeSysApplication.drawablesLogs.clear();
        HomeSysApplication.drawablesVideos.clear();
        try {
            Field gateway = HomeSysAbstractActivity.class.getDeclaredField("gatewayId");
            gateway.setAccessible(true);
            gateway.set(null, null);
            Field streams = HuntStreamManager.class.getDeclaredField("sInstance");
            streams.setAccessible(true);
            streams.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle();
    }


    /** Waits for the action bar's title to show this text (the home screen's gateway name). */
    public static void waitForTitle(final Activity a, final String title) {
        waitUntil("\"" + title + "\" in the action bar of " + a.getClass().getSimpleName(), 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View bar = a.getActionBar().getCustomView();
                return title.equals(((TextView) bar.findViewById(R.id.action_bar_title)).getText().toString());
            }
        });
    }

    /** True when the action bar's title shows whole, to the right of its back button. */
    public static boolean titleBesideBack(Activity a) {
        View bar = a.getActionBar().getCustomView();
        View title = bar.findViewById(R.id.action_bar_title);
        return title.getLeft() >= bar.findViewById(R.id.action_bar_back_btn).getRight() && title.getRight() <= bar.getWidth();
    }

    /** Signs in on the stand-in as another party would and returns the session cookie ("LKS=..."). */
    public static String session(String login, String password) {
        return call("POST", "/login", "{\"l\":\"" + login + "\",\"p\":\"" + password + "\"}", null).cookie;
    }


    /** One answer of the stand-in: HTTP status, JSON body and the Set-Cookie header. */
    public static final class Answer {
        public int status;
        public JsonNode body;
        public String cookie;
    }


    /** Calls the back-end stand-in as another party would (a JSON body and a cookie if not null). */
    public static Answer call(String method, String path, String json, String cookie) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.start().getBaseUri() + path)
                    .openConnection();
            c.setRequestMethod(method);
            if (cookie != null) {
                c.setRequestProperty("Cookie", cookie);
            }
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                OutputStream out = c.getOutputStream();
                out.write(json.getBytes("UTF-8"));
                out.close();
            }
            Answer a = new Answer();
            a.status = c.getResponseCode();
            String set = c.getHeaderField("Set-Cookie");
            a.cookie = set == null ? null : set.split(";")[0];
            InputStream in = a.status < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while (in != null && (n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            a.body = bytes.size() == 0 ? null : MAPPER.readTree(bytes.toString("UTF-8"));
            c.disconnect();
            return a;
        } catch (Exception e) {
            throw new AssertionError(method + " " + path + ": " + e, e);
        }
    }

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /** Prints the visible view tree with its texts. */
    public static void dump(String tag, View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder sb = new StringBuilder("[").append(tag).append("] ");
        for (int i = 0; i < depth; i++) {
            sb.append("  ");
        }
        sb.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception ignored) {
                // an id made in code
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        sb.append(" [").append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(tag, g.getChildAt(i), depth + 1);
            }
        }
    }

    /** Writes the activity's window as a PNG. */
    public static void screenshot(Activity a, String png) throws Exception {
        View root = a.getWindow().getDecorView();
        if (png == null || root.getWidth() == 0) {
            return;
        }
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        OutputStream out = new FileOutputStream(png);
        try {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("[launcher] screenshot " + root.getWidth() + "x" + root.getHeight() + " -> " + png);
    }
}
