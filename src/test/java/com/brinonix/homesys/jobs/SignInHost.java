package com.brinonix.homesys.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinonix.homesys.R;
import com.brinonix.homesys.launch.Host;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.Map;
import java.util.concurrent.Callable;

import org.codehaus.jackson.JsonNode;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.StandInServer;

/**
 * Test host support for the sign-in, registration, account and sharing jobs: the phone's device id,
 * a finger on a home-screen button, a settings row, a QR scan result handed back as the scanner
 * app would, an activity result handed back as Android would, and plain calls to the back-end
 * stand-in (to set up a second party, e.g. the owner's other phone, and to read the outcome).
 */
final class SignInHost {

    private SignInHost() {
    }

    /** A seeded account without gateway whose privacy policy is not accepted yet. */
    static final String NEWCOMER = "newcomer@example.test";
    static final String ENGINEER = "engineer-account@example.test";

    /** Gives the phone its device id (ANDROID_ID), as the system does. */
    static void phoneId(String udid) {
        Settings.System.putString(Host.app().getContentResolver(), Settings.Secure.ANDROID_ID, udid);
        Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ANDROID_ID, udid);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        Host.idle();
    }

    /**
     * Presses and releases a finger on the middle of the view's background picture, on the view
     * itself (a badge drawn over the home buttons does not catch it).
     */
    static void tap(View v) {
        Drawable d = v.getBackground();
        if (d instanceof StateListDrawable) {
            d = d.getCurrent();
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        float x = Math.min(v.getWidth(), b.getWidth()) / 2f;
        float y = Math.min(v.getHeight(), b.getHeight()) / 2f;
        Host.tapAt(v, x, y);
    }

    /** Home screen → its settings button → the settings screen. */
    static Activity openSettings(Activity home) {
        tap(home.findViewById(R.id.home_btn_settings));
        return Host.follow(10000);
    }

    /** Chooses the settings row with this title and starts the screen it opens. */
    @SuppressWarnings("unchecked")
    static Activity chooseRow(Activity settings, int title) {
        ListView list = (ListView) settings.findViewById(R.id.listViewSettings);
        String text = settings.getString(title);
        for (int i = 0; i < list.getCount(); i++) {
            if (((Map<String, String>) list.getItemAtPosition(i)).containsValue(text)) {
                list.performItemClick(list.getChildAt(i), i, i);
                return Host.follow(10000);
            }
        }
        throw new AssertionError("no settings row " + text);
    }

    /** Hands the scanner's answer back to the activity that asked for a QR scan. */
    static void scan(Activity a, String contents) {
        Intent asked;
        do {
            asked = shadowOf(Host.app()).getNextStartedActivity();
            if (asked == null) {
                throw new AssertionError("no QR scan was asked for");
            }
        } while (asked.getComponent() == null || !asked.getComponent().getClassName().endsWith("CaptureActivity"));
        Intent answer = new Intent();
        answer.putExtra("SCAN_RESULT", contents);
        answer.putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        shadowOf(a).callOnActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, answer);
        Host.idle();
    }

    /** Hands a finished activity's result back to the activity that started it for a result. */
    static void returnResult(Activity child, Activity parent, int requestCode) {
        if (!child.isFinishing()) {
            throw new AssertionError(child.getClass().getSimpleName() + " has not finished");
        }
        shadowOf(parent).callOnActivityResult(requestCode, shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        Host.idle();
    }

    /** As Host.follow, but gives the started activity's controller, to move it through its life cycle. */
    static ActivityController<? extends Activity> followController(long timeoutMs) {
        Intent next = Host.started(timeoutMs);
        return Robolectric.buildActivity(Host.activityOf(next), next).setup();
    }

    static void waitUntilFinished(final Activity a) {
        Host.waitUntil(a.getClass().getSimpleName() + " to finish", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    /** Waits for a toast with this text. */
    static void waitForToast(final String text) {
        Host.waitUntil("toast \"" + text + "\"", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** The message of the latest shown app dialog (SVPDialog), or null. */
    static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            return null;
        }
        TextView msg = (TextView) d.findViewById(R.id.msgView);
        return msg == null ? null : msg.getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A copy of the stand-in's account with this login. */
    static JsonNode account(String login) {
        JsonNode accounts = StandInServer.state().copy().path("accounts");
        for (JsonNode a : accounts) {
            if (login.equals(a.path("login").asText())) {
                return a;
            }
        }
        throw new AssertionError("no account " + login);
    }

    /** The stand-in's account entry with this phone id among its bound phones or sub-users, or null. */
    static JsonNode phoneEntry(String list, String udid) {
        for (JsonNode p : StandInServer.state().accountCopy().path(list)) {
            if (udid.equals(p.path("udid").asText())) {
                return p;
            }
        }
        return null;
    }
}
