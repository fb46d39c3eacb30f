/*
 * Checks which battery-optimisation settings screen the app starts once sign-in opens the home
 * screen. An app that the PowerManager shows as not yet exempt gets the request screen for its own
 * package. An app already exempt gets the list of exemptions. Before each test, settings and
 * permission activities are registered with their intent filters, and activity checking is
 * switched on. settingsAsked then drains every started intent and keeps the last settings one.
 */
package com.brinonix.homesys.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

import com.brinonix.homesys.launch.Host;
import com.brinonix.homesys.launch.Hosted;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/** Job 48: the battery-optimisation request, made when the home screen opens. */
@RunWith(RobolectricTestRunner.class)
public class PowerJobsTest extends Hosted {

    /**
     * Used both to mark the app exempt and to build the expected package: URI.
     */
    private static final String PACKAGE = "com.brinonix.homesys";

    @Before
    public void backEnd() throws Exception {
        Host.freshBackEnd();
        // the device's settings screens, declared as Android's settings app declares them; an
        // intent none of them takes fails as it would on a device
        ShadowPackageManager pm = shadowOf(Host.app().getPackageManager());
        ComponentName list = new ComponentName("com.android.settings", "com.android.settings.HighPowerApplications");
        ComponentName request = new ComponentName("com.android.settings", "com.android.settings.RequestIgnoreBatteryOptimizations");
        pm.addActivityIfNotPresent(list);
        pm.addActivityIfNotPresent(request);
        IntentFilter f = new IntentFilter(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(list, f);
        IntentFilter r = new IntentFilter(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        r.addCategory(Intent.CATEGORY_DEFAULT);
        // The request intent carries a package: URI, so without this scheme the filter would not
        // match it.
        r.addDataScheme("package");
        pm.addIntentFilterForActivity(request, r);
        // and the permission screen the home screen asks for first
        ComponentName grant = new ComponentName("org.robolectric.permissioncontroller", "GrantPermissionsActivity");
        pm.addActivityIfNotPresent(grant);
        IntentFilter g = new IntentFilter("android.content.pm.action.REQUEST_PERMISSIONS");
        g.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(grant, g);
        // With checking on, starting an intent that no registered activity resolves throws, so the
        // home screen's request must match one of the filters above.
        shadowOf(Host.app()).checkActivities(true);
    }

    /** The settings screen the app asked for since the last call (null if none). */
    private static Intent settingsAsked() {
        Intent found = null;
        Intent next;
        // Reads until the queue is empty, keeping the last intent whose action starts with
        // android.settings.; earlier intents, such as the permission request, are skipped.
        while ((next = shadowOf(Host.app()).getNextStartedActivity()) != null) {
            if (next.getAction() != null && next.getAction().startsWith("android.settings.")) {
                found = next;
            }
        }
        return found;
    }

    @Test
    public void homeAsksToLeaveTheAppOutOfBatteryOptimisation() {
        Host.signIn();
        Intent asked = settingsAsked();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, asked.getAction());
        assertEquals(Uri.parse("package:" + PACKAGE), asked.getData());
    }

    @Test
    public void anAppAlreadyLeftOutIsShownTheListOfExemptions() {
        PowerManager power = (PowerManager) Host.app().getSystemService(Context.POWER_SERVICE);
        // Set before sign-in, so the home screen already sees the app as exempt when it opens.
        shadowOf(power).setIgnoringBatteryOptimizations(PACKAGE, true);
        Host.signIn();
        Intent asked = settingsAsked();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, asked.getAction());
        assertNull(asked.getData());
    }
}
