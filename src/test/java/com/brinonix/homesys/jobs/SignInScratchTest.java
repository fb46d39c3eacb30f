package com.brinonix.homesys.jobs;

import android.app.Activity;
import android.view.View;
import android.graphics.drawable.*;
import com.brinonix.homesys.R;
import com.brinonix.homesys.launch.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInScratchTest {
    @Test
    public void t() {
        Host.freshBackEnd();
        Activity home = Host.signIn();
        View v = home.findViewById(R.id.home_btn_settings);
        int[] at = new int[2]; v.getLocationInWindow(at);
        Drawable d = v.getBackground();
        System.out.println("SCR " + v.getWidth() + "x" + v.getHeight() + " at " + at[0] + "," + at[1] + " bg " + d + " cur " + (d instanceof StateListDrawable ? d.getCurrent() : d) + " shown " + v.isShown());
        Host.dump("SCR", home.getWindow().getDecorView(), 0);
        SignInHost.tap(home, v);
        Host.idle();
        System.out.println("SCR next " + org.robolectric.Shadows.shadowOf(Host.app()).peekNextStartedActivity());
    }
}
