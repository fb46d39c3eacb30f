package com.brinonix.homesys.launch;

import android.app.Activity;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test (no *Test suffix, so surefire skips it): the program's start, run by {@link AppLauncher}.
 * It starts the back-end stand-in, then the launcher activity of the manifest; given a login and a
 * password it types them, presses the login button and shows the screen that follows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchSession {

    private static String property(String name) {
        String v = System.getProperty(name);
        return v == null || v.startsWith("${") ? "" : v;
    }

    @Test
    public void launch() throws Exception {
        System.out.println("[launcher] back-end stand-in at " + Host.startBackEnd().getBaseUri());
        Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        if (launch == null) {
            throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        }
        System.out.println("[launcher] application " + Host.app().getClass().getName()
                + ", launching " + launch.getComponent().getClassName());
        Activity a = Host.start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        Host.idle();
        Host.dump("launcher", a.getWindow().getDecorView(), 0);
        Host.screenshot(a, property("launch.png").isEmpty() ? null : property("launch.png"));

        String login = property("launch.login");
        if (login.isEmpty()) {
            return;
        }
        Activity next = Host.signIn(a, login, property("launch.password"));
        // let the screen load what it asks for
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            Host.idle();
            Thread.sleep(50);
        }
        System.out.println("[launcher] after login: " + next.getClass().getName());
        Host.dump("launcher", next.getWindow().getDecorView(), 0);
        String png = property("launch.png");
        Host.screenshot(next, png.isEmpty() ? null : png.replace(".png", "-after-login.png"));
    }
}
