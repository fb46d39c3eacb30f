package com.brinonix.homesys.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinonix.homesys.launch.Host;

import java.util.concurrent.Callable;

import org.robolectric.fakes.RoboMenuItem;

/**
 * Test host support for the system, device, automation, remote and log jobs: taps a home-screen
 * button as a finger would, picks menu items and finds views by their text.
 */
final class SystemHost {

    private SystemHost() {
    }

    /** Presses and releases a finger at the middle of the view, then starts the screen the app asks for. */
    static Activity tap(View v) {
        tapOnly(v);
        return Host.follow(20000);
    }

    static void tapOnly(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        Host.idle();
    }

    /** Chooses the menu item with this id, as a tap on the action bar would. */
    static void menu(Activity a, int id) {
        a.onOptionsItemSelected(new RoboMenuItem(id));
        Host.idle();
    }

    /** The first visible view under root whose text equals text, or null. */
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

    /** The next activity the app asked for, without starting it (null if none). */
    static Intent nextStarted() {
        return shadowOf(Host.app()).getNextStartedActivity();
    }
}
