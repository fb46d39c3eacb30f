package com.brinonix.homesys.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinonix.homesys.launch.Host;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

import standin.backend.StandInServer;

/**
 * Test host support for the home, security, alert, live-update and push jobs: a finger on a home
 * diamond (inside its drawn diamond, as the pixel hit test wants), the running-task list Android
 * reports for the foreground app, waits on the XMPP link and on screen texts, another phone of
 * the account that changes things on the back-end stand-in, and a stand-in started from an
 * altered copy of its seed.
 */
final class HomeHost {

    private HomeHost() {
    }

    /**
     * Runs the main looper until the condition holds, letting its clock go on with the real one
     * (so delayed work such as a frame or a list's click comes due, as on a phone); fails after
     * timeoutMs.
     */
    static void waitUntil(String what, long timeoutMs, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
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

    /**
     * Presses and releases a finger on the middle of the button's diamond picture, through the
     * activity's window as Android delivers a touch.
     */
    static void tapDiamond(Activity a, final View v) {
        // the screen shows its content once its first answer came
        waitUntil("the home buttons to show", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return v.isShown();
            }
        });
        Drawable d = v.getBackground();
        if (d instanceof StateListDrawable) {
            d = d.getCurrent();
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + b.getWidth() / 2f;
        float y = at[1] + b.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.idle();
    }

    /** Tells the activity manager that this activity's app is on top, as Android reports it. */
    static void onTop(Activity a) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = a.getComponentName();
        ActivityManager am = (ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /** Waits until the app's XMPP session for this user is bound on the stand-in. */
    static void waitForXmpp(final String user) {
        waitUntil("XMPP session of " + user, 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String jid : StandInServer.xmppOnline()) {
                    if (jid.startsWith(user + "@")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** The first shown view under root whose text equals text, or null. */
    static View withText(View root, String text) {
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

    /** True when root or a view under it has this text (shown or not). */
    static boolean holdsText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (holdsText(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Waits until a view with this text shows on the activity; returns it. */
    static View waitForText(final Activity a, final String text) {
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

    private static final ObjectMapper JSON = new ObjectMapper();

    /** Another phone signed in to the seeded account: its calls change the stand-in as the app's would. */
    static final class OtherPhone {
        private final String cookie;

        OtherPhone() {
            ObjectNode login = JSON.createObjectNode();
            login.put("l", Host.OWNER);
            login.put("p", Host.PASSWORD);
            HttpURLConnection c = open("POST", "/login", login);
            String set = c.getHeaderField("Set-Cookie");
            read(c);
            cookie = set.split(";")[0];
        }

        /** Sends a call with an optional JSON body; returns the JSON answer. */
        JsonNode call(String method, String path, JsonNode body) {
            HttpURLConnection c = open(method, path, body, cookie);
            return read(c);
        }

        private static HttpURLConnection open(String method, String path, JsonNode body) {
            return open(method, path, body, null);
        }

        private static HttpURLConnection open(String method, String path, JsonNode body, String cookie) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.start().getBaseUri() + path)
                        .openConnection();
                c.setRequestMethod(method);
                if (cookie != null) {
                    c.setRequestProperty("Cookie", cookie);
                }
                if (body != null) {
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = c.getOutputStream();
                    out.write(JSON.writeValueAsBytes(body));
                    out.close();
                }
                return c;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        private static JsonNode read(HttpURLConnection c) {
            try {
                InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
                try {
                    return JSON.readTree(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Something that alters the stand-in's seed data before it starts. */
    interface SeedChange {
        void apply(ObjectNode seed);
    }

    /** Starts the stand-in anew from a copy of its seed altered by change. */
    static void freshBackEnd(SeedChange change) {
        try {
            InputStream in = StandInServer.class.getResourceAsStream(StandInServer.SEED_RESOURCE);
            ObjectNode seed = (ObjectNode) JSON.readTree(in);
            in.close();
            change.apply(seed);
            File f = File.createTempFile("seed", ".json");
            f.deleteOnExit();
            JSON.writeValue(f, seed);
            System.setProperty(StandInServer.SEED_PROPERTY, f.getPath());
            try {
                Host.freshBackEnd();
            } finally {
                System.clearProperty(StandInServer.SEED_PROPERTY);
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The seeded account (the first one). */
    static ObjectNode owner(ObjectNode seed) {
        return (ObjectNode) seed.get("accounts").get(0);
    }

    /** The first seeded gateway's entry (gateway, devices, alerts, ...). */
    static ObjectNode gatewayEntry(ObjectNode seed) {
        return (ObjectNode) seed.get("gateways").get(0);
    }

    /**
     * The app started on a phone that asked to be shared (its device id is a sub-user's udid):
     * the login button signs it in by device id; tapping its gateway opens the home screen.
     */
    static Activity signInSharedPhone(String udid) {
        android.provider.Settings.System.putString(Host.app().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, udid);
        Activity login = Host.start(com.brinonix.homesys.view.LoginActivity.class);
        login.findViewById(com.brinonix.homesys.R.id.request_to_share).performClick();
        shadowOf(login).receiveResult(shadowOf(Host.app()).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        login.findViewById(com.brinonix.homesys.R.id.login_btnSignIn).performClick();
        Activity gateways = Host.follow(20000);
        clickRow(gateways, (android.widget.ListView) gateways.findViewById(com.brinonix.homesys.R.id.listViewGateway), 0);
        return Host.follow(20000);
    }

    /** Waits for the list's row at position, then taps it as a finger would. */
    static void clickRow(Activity a, final android.widget.ListView list, final int position) {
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
     * A finger pressed and released on the middle of v, through the activity's window (so a
     * disabled or hidden view gets no click, as on a phone).
     */
    static void tap(Activity a, final View v) {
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
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
        Host.idle();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // a list row clicks once its pressed state has shown for a moment
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
    }

    /**
     * Waits for a row showing text in the list, scrolls it into view and clicks it as a finger
     * would.
     */
    static void clickRowWithText(Activity a, final android.widget.ListView list, final String text) {
        final int[] at = new int[1];
        waitUntil("a row \"" + text + "\" on " + a.getClass().getSimpleName(), 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.widget.ListAdapter adapter = list.getAdapter();
                for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                    if (holdsText(adapter.getView(i, null, list), text)) {
                        at[0] = i;
                        return list.isShown();
                    }
                }
                return false;
            }
        });
        list.setSelection(at[0]);
        Host.idle();
        clickRow(a, list, at[0]);
    }

    /** Forgets the activities the app asked for so far. */
    static void forgetStarted() {
        while (shadowOf(Host.app()).getNextStartedActivity() != null) {
            // drop it
        }
    }

    /** The JVM's own handler of uncaught exceptions, before the app installs its crash reporter. */
    private static final Thread.UncaughtExceptionHandler JVM_HANDLER = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * Ends the app's run as the end of its process would: its request service and XMPP link
     * stop, and its crash reporter (which ends the process) no longer handles the test JVM's
     * threads.
     */
    static void closeApp() {
        if (com.brinonix.homesys.HomeSysApplication.spiceManager != null
                && com.brinonix.homesys.HomeSysApplication.spiceManager.isStarted()) {
            com.brinonix.homesys.HomeSysApplication.spiceManager.shouldStop();
        }
        com.brinonix.homesys.HomeSysApplication app = com.brinonix.homesys.HomeSysApplication.getInstance();
        if (app != null && app.getXmppConnection() != null) {
            try {
                app.getXmppConnection().disconnect();
            } catch (Exception e) {
                // already closed
            }
        }
        Thread.setDefaultUncaughtExceptionHandler(JVM_HANDLER);
    }

    /**
     * The user comes back to screen from the one it opened (which finished or was left with
     * back): as Android does, the screen is paused and stopped when covered, then restarted and
     * resumed, and is again the app's top activity.
     */
    static void backTo(Activity screen) {
        android.app.Instrumentation i = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        i.callActivityOnPause(screen);
        i.callActivityOnStop(screen);
        i.callActivityOnRestart(screen);
        i.callActivityOnStart(screen);
        i.callActivityOnResume(screen);
        onTop(screen);
        Host.idle();
    }

    /**
     * Android hands a receiver the context that registered it (a screen's own receiver gets the
     * screen) in onReceive; the test host hands it the sender's context. Tests whose screens
     * react to broadcasts (NEW_XMPP) run with this shadow (@Config(shadows =
     * HomeHost.RegisteringContext.class)): a screen's inner receiver class, which the screen
     * registers, gets that screen.
     */
    @org.robolectric.annotation.Implements(android.content.BroadcastReceiver.class)
    public static class RegisteringContext extends org.robolectric.shadows.ShadowBroadcastReceiver {

        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent,
                java.util.concurrent.atomic.AtomicBoolean abort) {
            try {
                java.lang.reflect.Field real = org.robolectric.shadows.ShadowBroadcastReceiver.class.getDeclaredField("receiver");
                real.setAccessible(true);
                Object self = real.get(this);
                for (Class<?> c = self.getClass(); c != null; c = c.getSuperclass()) {
                    for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                        if (f.isSynthetic() && f.getName().startsWith("this$") && Activity.class.isAssignableFrom(f.getType())) {
                            f.setAccessible(true);
                            context = (android.content.Context) f.get(self);
                        }
                    }
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            super.onReceive(context, intent, abort);
        }
    }
}
