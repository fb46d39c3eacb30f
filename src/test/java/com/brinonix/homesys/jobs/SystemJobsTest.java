package com.brinonix.homesys.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brinonix.homesys.R;
import com.brinonix.homesys.launch.Host;
import com.brinonix.homesys.view.SystemActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.StandInServer;

/** Jobs 31-35: system overview, device details, adding devices, firmware, system settings. */
@RunWith(RobolectricTestRunner.class)
public class SystemJobsTest {

    @Before
    public void backEnd() {
        Host.freshBackEnd();
    }

    @Test
    public void systemOverview() {
        Activity home = Host.signIn();
        Activity system = SystemHost.tap(home.findViewById(R.id.home_btn_system));
        assertTrue(system instanceof SystemActivity);
        SystemHost.waitForText(system, "Indoor siren");
        Host.dump("sys", system.getWindow().getDecorView(), 0);
    }
}
