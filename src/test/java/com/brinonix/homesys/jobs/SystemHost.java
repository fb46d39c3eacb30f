package com.brinonix.homesys.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brinonix.homesys.R;
import com.brinonix.homesys.launch.Host;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.codehaus.jackson.JsonNode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.StandInServer;

/**
 * Test host support for the system, device, automation, remote and log jobs: taps a view as a
 * finger would, finds list rows by their text and reads the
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

    /** Presses and releases a finger at the middle of the view, then starts the screen the app asks for. */
    static Activity tap(View v) {
        Host.tap(v);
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

    /**
     * Before the app ends (Host.endApp): lets it finish what the last action started (its progress
     * dialogs close when the answers are in; gives up quietly after ten seconds), so no answer of
     * this test reaches the main looper of the next one.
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
    }

    /** The list row (the direct child of a list) that holds the view with this text. */
    static View row(Activity a, String text) {
        View v = Host.waitForText(a, text);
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
     * Taps the date field and sets its date picker to the day that many days from today: that
     * day as the server writes it (yyyy-MM-dd).
     */
    static String pickDate(Activity a, int field, int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        a.findViewById(field).performClick();
        Host.idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    /**
     * Pages a schedule calendar on twice, once with the session dropped (an answer without
     * schedules) and once with the gateway unreachable, each time until it can page again and
     * has said why.
     */
    static void weeksThatFailLeaveItUsable(Activity calendar) {
        HomeHost.settledRequests();
        StandInServer.expireSessions();
        nextWeekFails(calendar, "伺服器未正常連結");
        StandInServer.stop();
        nextWeekFails(calendar, "請檢查您的網路");
    }

    /**
     * Pages a schedule calendar to the next week, whose list cannot be read, and waits until the
     * calendar can page again, having shown the given toast.
     */
    private static void nextWeekFails(final Activity calendar, final String toast) {
        final View next = calendar.findViewById(R.id.button2);
        Host.tap(calendar, next);
        Host.waitUntil("the calendar usable again", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return next.isEnabled() && calendar.findViewById(R.id.progressbar).getVisibility() == View.GONE
                        && ShadowToast.showedToast(toast);
            }
        });
    }

    /** The next activity the app asked for, without starting it (null if none). */
    static Intent nextStarted() {
        return shadowOf(Host.app()).getNextStartedActivity();
    }
}
