package com.brinonix.homesys.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ListView;

import com.brinonix.homesys.R;
import com.brinonix.homesys.launch.Host;
import com.brinonix.homesys.view.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import standin.backend.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScratchTest {

    @org.junit.BeforeClass
    public static void spinners() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @Before
    public void backEnd() {
        Host.freshBackEnd();
    }

    static void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) { Host.idle(); Thread.sleep(50); }
    }

    @Test
    public void explore() throws Exception {
        Settings.System.putString(Host.app().getContentResolver(), Settings.Secure.ANDROID_ID, "sub-phone-udid-01");
        LoginActivity login = Host.start(LoginActivity.class);
        login.findViewById(R.id.request_to_share).performClick();
        Intent share = shadowOf(Host.app()).getNextStartedActivity();
        System.out.println("SHARE " + share);
        shadowOf(login).receiveResult(share, Activity.RESULT_CANCELED, null);
        login.findViewById(R.id.login_btnSignIn).performClick();
        Activity gw = Host.follow(20000);
        System.out.println("GW " + gw);
        settle(2000);
        Host.dump("gw", gw.getWindow().getDecorView(), 0);
        ListView lv = (ListView) gw.findViewById(R.id.listViewGateway);
        System.out.println("LV " + lv);
    }
}
