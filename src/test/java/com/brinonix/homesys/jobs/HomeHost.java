package com.brinonix.homesys.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.launch.Host;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.Callable;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

import standin.backend.StandInServer;

/**
 * Test host support for the home, security, alert, live-update and push jobs: a finger on a home
 * diamond (inside its drawn diamond, as the pixel hit test wants), waits on the XMPP link, list rows
 * found by their text, another phone of the account that changes things on the back-end stand-in,
 * a stand-in started from an altered copy of its seed, and the context a receiver gets.
 */
final class HomeHost {

    private HomeHost() {
    }

    /**
     * Presses and releases a finger on the middle of the button's diamond picture, through the
     * activity's window as Android delivers a touch.
     */
    static void tapDiamond(Activity a, final View v) {
        // the screen shows its content once its first answer came
        Host.waitUntil("the home buttons to show", 20000, new Callable<Boolean>() {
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
        Host.tapWindowAt(a, at[0] + b.getWidth() / 2f, at[1] + b.getHeight() / 2f);
        Host.idle();
    }

    /** Waits until the app's XMPP session for this user is bound on the stand-in and the app listens on it. */
    static void waitForXmpp(final String user) {
        Host.waitUntil("XMPP session of " + user, 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (HomeSysApplication.getInstance().getXmppConnection() == null) {
                    return false;
                }
                for (String jid : StandInServer.xmppOnline()) {
                    if (jid.startsWith(user + "@")) {
                        return true;
                    }
                }
                return false;
            }
        });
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

    private static final ObjectMapper JSON = new ObjectMapper();
    /** Another phone signed in to the seeded account: its calls change the stand-in as the app's would. */
    static final class OtherPhone {
        private final String cookie = Host.session(Host.OWNER, Host.PASSWORD);

        /** Sends a call with an optional JSON body; returns the JSON answer. */
        JsonNode call(String method, String path, JsonNode body) {
            return Host.call(method, path, body == null ? null : body.toString(), cookie).body;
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

    /**
     * Waits for a row showing text in the list, scrolls it into view and clicks it as a finger
     * would.
     */
    static void clickRowWithText(Activity a, final android.widget.ListView list, final String text) {
        final int[] at = new int[1];
        Host.waitUntil("a row \"" + text + "\" on " + a.getClass().getSimpleName(), 20000, new Callable<Boolean>() {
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
        Host.clickRow(a, list, at[0]);
    }

    /** Forgets the activities the app asked for so far. */
    static void forgetStarted() {
        while (shadowOf(Host.app()).getNextStartedActivity() != null) {
            // drop it
        }
    }

    /**
     * Waits until the app's pending server requests are answered, so that none of them signs in
     * anew after a test drops the session.
     */
    static void settledRequests() {
        Host.waitUntil("the requests answered", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return HomeSysApplication.spiceManager.getPendingRequestCount() == 0
                        && HomeSysApplication.spiceManager.getRequestToLaunchCount() == 0;
            }
        });
        Host.idle();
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
        Host.onTop(screen);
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
