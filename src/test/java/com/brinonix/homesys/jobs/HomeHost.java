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

import java.util.Collections;
import java.util.concurrent.Callable;

import standin.backend.StandInServer;

/**
 * Test host support for the home, security, alert, live-update and push jobs: a finger on a home
 * diamond (inside its drawn diamond, as the pixel hit test wants), the running-task list Android
 * reports for the foreground app, and waits on the XMPP link and on screen texts.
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
        Host.waitUntil("XMPP session of " + user, 20000, new Callable<Boolean>() {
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

    /** Waits until a view with this text shows on the activity; returns it. */
    static View waitForText(final Activity a, final String text) {
        final View[] found = new View[1];
        Host.waitUntil("\"" + text + "\" on " + a.getClass().getSimpleName(), 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = withText(a.getWindow().getDecorView(), text);
                return found[0] != null;
            }
        });
        return found[0];
    }
}
