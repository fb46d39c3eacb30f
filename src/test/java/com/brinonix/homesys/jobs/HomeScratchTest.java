package com.brinonix.homesys.jobs;

import android.app.Activity;
import android.view.View;

import com.brinonix.homesys.R;
import com.brinonix.homesys.launch.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.backend.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScratchTest {

    @Before
    public void backEnd() throws Exception {
        try {
            Host.freshBackEnd();
        } catch (RuntimeException e) {
            System.out.println("BIND FAIL " + e);
            Process p = new ProcessBuilder("sh", "-c", "ss -tanp | grep 15342").redirectErrorStream(true).start();
            System.out.println(new String(p.getInputStream().readAllBytes()));
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                System.out.println("THREAD " + t.getName() + " " + t.getState());
            }
            throw e;
        }
    }

    @After
    public void closeApp() {
        HomeHost.closeApp();
    }

    @Test
    public void a() throws Exception {
        Activity home = Host.signIn();
        HomeHost.waitForXmpp("owner");
        HomeHost.tapDiamond(home, home.findViewById(R.id.home_btn_security));
        Activity sec = Host.follow(20000);
        HomeHost.onTop(sec);
        HomeHost.tap(sec, sec.findViewById(R.id.toggle_security_arm));
        Host.waitUntil("arm", 20000, new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() { return "ARM".equals(StandInServer.gateway(1).path("gateway_settings").path("alarm_mode").asText()); }
        });
    }

    @Test
    public void b() throws Exception {
        Host.signIn();
    }
}
