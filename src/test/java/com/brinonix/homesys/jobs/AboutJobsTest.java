/*
 * Robolectric tests that drive the app as a user would through the Host and StoreHost helpers:
 * sign in, open settings, press its right button and follow to the About screen. They check the
 * version and host text and the two web pages About opens, then the logo gesture: six taps open
 * nothing for the seeded owner but open the engineer screen for the engineer account. The engineer
 * screen is checked against rows left in its stores by a connectivity broadcast, by the live
 * screen's speed test and by a crash record inserted directly, and one deletion is also checked in
 * the database.
 */
package com.brinonix.homesys.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinonix.homesys.AboutActivity;
import com.brinonix.homesys.R;
import com.brinonix.homesys.launch.Host;
import com.brinonix.homesys.launch.Hosted;
import com.brinonix.homesys.view.EngineerActivity;
import com.brinonix.homesys.view.LoginActivity;
import com.brinonix.homesys.view.WebViewActivity;
import com.brinonix.homesys.view.adapters.ErrorDataSource;
import com.brinonix.homesys.view.adapters.ErrorItem;
import com.brinonix.homesys.view.adapters.NetworkDataSource;
import com.brinonix.homesys.view.adapters.SpeedDataSource;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.StandInServer;

/** Job 43: About (version, licences, privacy) and the engineer screen behind the logo. */
@RunWith(RobolectricTestRunner.class)
public class AboutJobsTest extends Hosted {


    /**
     * Runs before every test, so each one starts from a fresh back end instead of whatever an
     * earlier test left behind.
     */
    @Before
    public void backEnd() {
        Host.freshBackEnd();
    }

    /**
     * Asserting the screen type here makes a wrong navigation fail at this step rather than at a
     * later findViewById.
     */
    private static Activity about(Activity home) {
        Activity settings = StoreHost.settings(home);
        Host.tap(settings.findViewById(R.id.btnRight));
        Activity about = Host.follow(10000);
        assertTrue(about instanceof AboutActivity);
        return about;
    }

    /**
     * The tests call this with 5, then 1, and with 6 taps; the split into 5 and 1 shows that the
     * count carries over between calls.
     */
    private static void tapLogo(Activity about, int times) {
        for (int i = 0; i < times; i++) {
            StoreHost.tapThroughWindow(about, about.findViewById(R.id.about_logo));
        }
    }

    /**
     * Page titles are read from the custom action bar view, so a title set only on the activity
     * would not pass.
     */
    private static String title(Activity a) {
        return ((TextView) a.getActionBar().getCustomView().findViewById(R.id.action_bar_title)).getText().toString();
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheLicencesAndPrivacyPages() {
        Activity about = about(Host.signIn());
        String base = StandInServer.running().getBaseUri();
        assertEquals("HomeSys v1.0", ((TextView) about.findViewById(R.id.about_appNameVersion)).getText().toString());
        // The host line must show exactly the base URI of the running back end that the test talks
        // to.
        assertEquals(base, ((TextView) about.findViewById(R.id.textViewHost)).getText().toString());

        Host.tap(about.findViewById(R.id.about_licences));
        Activity page = Host.follow(10000);
        assertTrue(page instanceof WebViewActivity);
        // The licences page URL is the base URI with a fixed path, checked through the shadow's
        // last loaded URL rather than through the page content.
        assertEquals(base + "/mobile/about_licences",
                shadowOf((WebView) page.findViewById(R.id.web_view_page)).getLastLoadedUrl());
        assertEquals(about.getString(R.string.actionbar_webview_licences), title(page));

        Host.tap(about.findViewById(R.id.about_sec_priv_layout));
        page = Host.follow(10000);
        assertEquals(base + "/mobile/about_privacy",
                shadowOf((WebView) page.findViewById(R.id.web_view_page)).getLastLoadedUrl());
        assertEquals(about.getString(R.string.actionbar_webview_privacy), title(page));

        // the seeded owner is no engineer: the logo gesture opens nothing
        StoreHost.asked(Activity.class);
        tapLogo(about, 6);
        assertFalse(StoreHost.asked(EngineerActivity.class));
    }

    @Test
    public void theLogoGestureOpensTheEngineerScreenThatShowsAndDeletesNetworkRows() {
        Activity home = Host.signIn(Host.start(LoginActivity.class), SignInHost.ENGINEER, Host.PASSWORD);
        // Wi-Fi comes up: ConnectionMonitor logs it to network.db
        Host.app().sendBroadcast(StoreHost.connectivity(true));
        Host.idle();

        Activity about = about(home);
        StoreHost.asked(Activity.class);
        tapLogo(about, 5);
        // Five taps are not enough; the sixth tap, in the next call, is what starts the engineer
        // screen.
        assertFalse(StoreHost.asked(EngineerActivity.class));
        tapLogo(about, 1);
        final Activity engineer = Host.follow(10000);
        assertTrue(engineer instanceof EngineerActivity);
        Host.waitForText(engineer, SignInHost.ENGINEER);
        final ListView list = (ListView) engineer.findViewById(android.R.id.list);
        assertEquals(1, list.getCount());
        // a tap on the row unfolds its panel
        Host.clickRow(engineer, list, 0);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.relative_layout).getVisibility());
        // The long press is fired through the list's listener directly, and the positive button of
        // the dialog it opens then confirms the delete.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        StoreHost.press(DialogInterface.BUTTON_POSITIVE);
        // The row count is polled with a limit of 5000 instead of being checked once right after
        // the press.
        Host.waitUntil("the row deleted", 5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) engineer.findViewById(android.R.id.list)).getCount() == 0;
            }
        });
        // Reads network.db afresh, so the delete is proven in storage and not only in the list
        // view.
        NetworkDataSource network = new NetworkDataSource(Host.app());
        network.open();
        assertEquals(0, network.loadNetWorks().size());
    }

    @Test
    public void aMobileRowLoggedBeforeAnySignalReadingShowsOnTheEngineerScreen() {
        Activity home = Host.signIn(Host.start(LoginActivity.class), SignInHost.ENGINEER, Host.PASSWORD);
        // a first start on mobile data: no signal strength has been heard yet
        Host.app().sendBroadcast(StoreHost.connectivity(true, ConnectivityManager.TYPE_MOBILE));
        Host.idle();
        Activity about = about(home);
        tapLogo(about, 6);
        // Only the text Mobile is awaited, so the row must render even though no signal value has
        // been logged.
        Host.waitForText(Host.follow(10000), "Mobile");
    }

    @Test
    public void theEngineerTabsShowTheSpeedTestsAndTheCrashesWithTheirAccount() {
        Activity home = Host.signIn(Host.start(LoginActivity.class), SignInHost.ENGINEER, Host.PASSWORD);
        // the live screen measures the download speed and logs it to speed.db
        Host.tap(home.findViewById(R.id.home_btn_live));
        Host.follow(20000);
        final SpeedDataSource speeds = new SpeedDataSource(Host.app());
        speeds.open();
        // Exactly one stored speed row shows that the live screen has finished its measurement.
        Host.waitUntil("a speed test", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return speeds.loadSpeeds().size() == 1;
            }
        });
        // a crash stored as ExceptionHandler stores it (the crash itself: DiagnosticsJobsTest)
        ErrorDataSource errors = new ErrorDataSource(Host.app());
        errors.open();
        // Inserted straight into the store with a fixed timestamp, so the tab can be matched on
        // that exact text.
        errors.insertErrorDB(new ErrorItem(Host.app(), SignInHost.ENGINEER, "2026/01/02 - 03:04:05",
                "java.lang.IllegalStateException: boom", "brand", "device", "model", "id", "product", "35",
                "15", "inc"));

        Activity about = about(home);
        tapLogo(about, 6);
        Activity engineer = Host.follow(10000);
        Host.tap(engineer.findViewById(R.id.engineer_tab_speed));
        TextView account = (TextView) engineer.findViewById(R.id.speedAccount);
        assertEquals(SignInHost.ENGINEER, account.getText().toString());
        // The speed date is matched only by its shape, a four-digit year followed by two-digit
        // fields, since its value depends on when the test runs.
        assertTrue(((TextView) engineer.findViewById(R.id.speedDate)).getText().toString()
                .matches("\\d{4}/\\d{2}/\\d{2} - \\d{2}:\\d{2}:\\d{2}"));

        Host.tap(engineer.findViewById(R.id.engineer_tab_other));
        Host.waitForText(engineer, "2026/01/02 - 03:04:05");
        assertEquals(SignInHost.ENGINEER, ((TextView) engineer.findViewById(R.id.userAccount)).getText().toString());
        // a tap on the row unfolds its details
        ListView list = (ListView) engineer.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Host.waitForText(engineer, "java.lang.IllegalStateException: boom");
    }
}
