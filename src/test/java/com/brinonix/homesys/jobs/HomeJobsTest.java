/*
 * Checks the home dashboard and a shared phone's read-only gateway list under Robolectric, against
 * a back end started anew before each test. Native graphics gives the diamond bitmaps real pixels,
 * which the app's pixel hit test and the transparent corners depend on. Taps go through the
 * activity's window so that the app decides which diamond was pressed. Which screen the app asked
 * for is read from the shadow application's started-activity queue, which HomeHost.forgetStarted
 * empties first so that earlier launches do not count. The RegisteringContext shadow gives a
 * screen's inner receivers their screen as context.
 */
package com.brinonix.homesys.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.brinonix.homesys.HomeActivity;
import com.brinonix.homesys.R;
import com.brinonix.homesys.launch.Host;
import com.brinonix.homesys.launch.Hosted;
import com.brinonix.homesys.view.AlertActivity;
import com.brinonix.homesys.view.AutomationActivity;
import com.brinonix.homesys.view.GatewayNoClickActivity;
import com.brinonix.homesys.view.LiveActivity;
import com.brinonix.homesys.view.LogsActivity;
import com.brinonix.homesys.view.RemotesActivity;
import com.brinonix.homesys.view.SecurityActivity;
import com.brinonix.homesys.view.SettingsActivity;
import com.brinonix.homesys.view.SystemActivity;
import com.brinonix.homesys.view.VideosActivity;
import com.brinonix.homesys.view.widgets.CustomButton;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import standin.backend.StandInServer;

/** Jobs 9 (home dashboard) and 10 (switch gateway), from the start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HomeHost.RegisteringContext.class)
public class HomeJobsTest extends Hosted {

    @Before
    public void backEnd() {
        Host.freshBackEnd();
    }


    /** Job 9: the new-alert badge, the camera snapshot on Live, and each diamond opens its screen. */
    @Test
    public void homeShowsBadgeAndSnapshotAndOpensEachFeature() throws Exception {
        final Activity home = Host.signIn();
        final CustomButton alerts = (CustomButton) home.findViewById(R.id.home_btn_alerts);
        // The badge is expected to show the new_alerts_count of gateway 1 on the server, and the
        // test depends on that count being 1.
        final int newAlerts = StandInServer.gateway(1).path("new_alerts_count").asInt();
        assertEquals(1, newAlerts);
        Host.waitUntil("the new-alert badge", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // isHidden and badgeNumber are private fields read through field(). The badge
                // number is held as text, so the int is turned into a String before comparing.
                return !(Boolean) field(alerts, "isHidden") && String.valueOf(newAlerts).equals(field(alerts, "badgeNumber"));
            }
        });
        Host.waitUntil("the camera snapshot on Live", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The Live diamond counts as showing its camera snapshot once its background has
                // become a bitmap.
                return home.findViewById(R.id.home_btn_live).getBackground() instanceof BitmapDrawable;
            }
        });

        // buttons and screens are paired by index: tapping buttons[i] must ask for screens[i], and
        // both arrays hold nine entries in the same order.
        int[] buttons = {R.id.home_btn_alerts, R.id.home_btn_security, R.id.home_btn_automation, R.id.home_btn_video,
            R.id.home_btn_system, R.id.home_btn_live, R.id.home_btn_logs, R.id.home_btn_remote, R.id.home_btn_settings};
        Class<?>[] screens = {AlertActivity.class, SecurityActivity.class, AutomationActivity.class, VideosActivity.class,
            SystemActivity.class, LiveActivity.class, LogsActivity.class, RemotesActivity.class, SettingsActivity.class};
        int[] at = new int[2];
        home.findViewById(android.R.id.content).findViewById(R.id.tv_gateway).getLocationInWindow(at);
        // The gateway label's y position in the window must be at least the action bar's height,
        // so the content is not drawn under the bar.
        assertTrue("the home screen starts below the action bar", at[1] >= home.getActionBar().getHeight());
        HomeHost.forgetStarted();
        for (int i = 0; i < buttons.length; i++) {
            // Each tap queues one intent, which is read straight after, so the queue stays in step
            // with the loop index.
            HomeHost.tapDiamond(home, home.findViewById(buttons[i]));
            Intent next = shadowOf(Host.app()).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }

    /**
     * The diamonds are hit-tested by pixel: a finger on a transparent corner of one button goes
     * to the diamond drawn under it; a finger beside every diamond opens nothing.
     */
    @Test
    public void aTouchGoesToTheDiamondUnderTheFinger() {
        Activity home = Host.signIn();
        View live = home.findViewById(R.id.home_btn_live);
        HomeHost.forgetStarted();
        // Live's top-left corner is transparent and lies on the Security diamond
        touch(home, live, 10, 10);
        assertEquals(SecurityActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        // Security's top-left corner lies on no diamond
        touch(home, home.findViewById(R.id.home_btn_security), 5, 5);
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    /** A permission denied for good is not asked for again: the system would refuse it at once, for ever. */
    @Test
    public void aPermissionDeniedForGoodIsNotAskedAgain() {
        Activity home = Host.signIn();
        // Signing in makes the home screen ask for a permission. The test answers that request
        // with RECORD_AUDIO denied. The last request must then still be the very same object,
        // which shows that no new request was made.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        home.onRequestPermissionsResult(asked.requestCode, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(home).getLastRequestedPermission());
    }

    /** Job 10 for a shared phone: its account settings show the gateways, and a tap changes nothing. */
    @Test
    public void sharedPhoneSeesItsGatewaysReadOnly() {
        // Signs in as a shared phone identified by this udid rather than as the owner.
        Activity home = Host.signInSharedPhone("sub-phone-udid-01");
        assertTrue(home instanceof HomeActivity);
        HomeHost.tapDiamond(home, home.findViewById(R.id.home_btn_settings));
        Activity settings = Host.follow(20000);
        HomeHost.clickRowWithText(settings, (ListView) settings.findViewById(R.id.listViewSettings),
                settings.getString(R.string.titleaccount_settings));
        Activity account = Host.follow(20000);
        Host.tap(account, account.findViewById(R.id.ly_account_sharing));
        Activity gateways = Host.follow(20000);
        assertTrue(gateways instanceof GatewayNoClickActivity);
        ListView list = (ListView) gateways.findViewById(R.id.listViewGateway);
        // The queue is emptied here so that the null check after the row click sees only what that
        // click asked for.
        HomeHost.forgetStarted();
        HomeHost.clickRowWithText(gateways, list, "Home");
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        // A read-only row neither opens a screen nor closes the list.
        assertFalse(gateways.isFinishing());
    }

    /** Presses and releases a finger at (x, y) of view v, through the window. */
    private static void touch(Activity a, final View v, float x, float y) {
        Host.waitUntil("the home buttons to show", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return v.isShown();
            }
        });
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Both events share the down time t, and the up event comes 50 ms later, well short of a
        // long press.
        long t = SystemClock.uptimeMillis();
        // The coordinates are window coordinates (the view's origin plus the offset). Because the
        // activity dispatches them, its views decide who is hit, not v itself; this is what lets a
        // corner of Live land on Security.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
        Host.idle();
    }

    /**
     * Looks the field up on CustomButton itself, so o must be a CustomButton or a subclass of it.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = CustomButton.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
