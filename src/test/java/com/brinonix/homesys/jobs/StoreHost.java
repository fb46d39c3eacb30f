package com.brinonix.homesys.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brinonix.homesys.R;
import com.brinonix.homesys.launch.Host;

import java.util.Map;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Test host support for the store, about and diagnostics jobs: a finger's tap at a point or through
 * the window, the Settings screen reached from home and its rows, the dialog on screen.
 */
final class StoreHost {

    private StoreHost() {
    }

    /**
     * A finger's tap on the view through the activity's window: the press goes to whichever view
     * takes it, and the release follows only if that view kept the gesture.
     */
    static void tapThroughWindow(Activity a, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        Host.tapWindowAt(a, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
        Host.idle();
    }

    /** Taps the settings button of the home screen and starts the Settings screen. */
    static Activity settings(Activity home) {
        View b = home.findViewById(R.id.home_btn_settings);
        // the home screen hit-tests the pixel of its diamond picture under the finger
        Host.tapAt(b, b.getHeight() / 2f, b.getHeight() / 2f);
        return Host.follow(20000);
    }

    /** The position of the Settings row that shows this title, or -1. */
    static int settingsRow(Activity settings, String title) {
        ListView list = (ListView) settings.findViewById(R.id.listViewSettings);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Map<?, ?>) list.getAdapter().getItem(i)).containsValue(title)) {
                return i;
            }
        }
        return -1;
    }

    /** Scrolls to the Settings row that shows this title, chooses it and starts the screen it opens. */
    static Activity openSettingsRow(Activity settings, String title) {
        chooseSettingsRow(settings, title);
        return Host.follow(20000);
    }

    /** Scrolls to the Settings row that shows this title and chooses it. */
    static void chooseSettingsRow(Activity settings, String title) {
        ListView list = (ListView) settings.findViewById(R.id.listViewSettings);
        int position = settingsRow(settings, title);
        if (position < 0) {
            throw new AssertionError("no Settings row " + title);
        }
        list.setSelection(position);
        Host.idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Takes every activity the app asked for so far; true if one of them is cls. */
    static boolean asked(Class<?> cls) {
        boolean found = false;
        Intent next;
        while ((next = shadowOf(Host.app()).getNextStartedActivity()) != null) {
            found |= next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName());
        }
        return found;
    }

    /** The system's connectivity broadcast for Wi-Fi coming up (true) or going away (false). */
    static Intent connectivity(boolean connected) {
        return connectivity(connected, ConnectivityManager.TYPE_WIFI);
    }

    /** The system's connectivity broadcast for a network of this type coming up (true) or going away (false). */
    static Intent connectivity(boolean connected, int type) {
        NetworkInfo network = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, connected,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        Intent i = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        i.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network);
        i.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected);
        return i;
    }

    /** The dialog on screen (null if none). */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Turns the number picker of the dialog on screen to value and presses OK. */
    static void pick(int value) {
        Dialog d = dialog();
        if (d == null) {
            throw new AssertionError("no dialog on screen");
        }
        NumberPicker picker = picker(d.getWindow().getDecorView());
        picker.setValue(value);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private static NumberPicker picker(View v) {
        if (v instanceof NumberPicker) {
            return (NumberPicker) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                NumberPicker p = picker(((ViewGroup) v).getChildAt(i));
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    /** True if a dialog on screen shows this message. */
    static boolean dialogSays(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View m = d.findViewById(android.R.id.message);
            if (d.isShowing() && m instanceof TextView && message.equals(((TextView) m).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** Presses a button of the alert dialog on screen. */
    static void press(int which) {
        AlertDialog d = (AlertDialog) dialog();
        if (d == null) {
            throw new AssertionError("no dialog on screen");
        }
        d.getButton(which).performClick();
        Host.idle();
    }
}
