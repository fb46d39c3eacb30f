package com.brinonix.homesys.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brinonix.homesys.R;
import com.brinonix.homesys.view.LoginActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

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

    /** Starts the app at LoginActivity and signs in with the seeded account: the home screen. */
    public static Activity signIn() {
        return signIn(start(LoginActivity.class), OWNER, PASSWORD);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after timeoutMs. */
    public static void waitUntil(String what, long timeoutMs, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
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

    /** Waits until the app asks for another activity, then starts it. */
    public static Activity follow(long timeoutMs) {
        final Intent[] next = new Intent[1];
        waitUntil("an activity to be started", timeoutMs, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(app()).getNextStartedActivity();
                return next[0] != null && next[0].getComponent() != null;
            }
        });
        try {
            Class<? extends Activity> cls = Class.forName(next[0].getComponent().getClassName())
                    .asSubclass(Activity.class);
            return start(cls, next[0]);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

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
