/*
 * Exercises the System overview, gateway page, device details, add-device paths, firmware upgrade,
 * system settings and activity log under Robolectric. Each test checks the views and the
 * StandInServer's stored gateways, devices and logs. Every test starts on a fresh back end and
 * ends with SystemHost.settle. Screens are reached through Host.open, menu items or SystemHost
 * clicks that follow the newly started activity. Changes are confirmed by polling the server's
 * copies, because the app sends them asynchronously. Some values are sent as soon as they are
 * clicked and others only on leaving a screen, and the tests wait for each in that order.
 */
package com.brinonix.homesys.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brinonix.homesys.R;
import com.brinonix.homesys.launch.Host;
import com.brinonix.homesys.launch.Hosted;
import com.brinonix.homesys.view.AddDeviceActivity;
import com.brinonix.homesys.view.DeviceDetailsActivity;
import com.brinonix.homesys.view.LogsActivity;
import com.brinonix.homesys.view.SystemGatewayDetailActivity;
import com.brinonix.homesys.view.System_firmwareActivity;
import com.brinonix.homesys.view.WebViewActivity;
import com.brinonix.homesys.view.contextualsettings.SystemSettingsActivity;

import java.util.concurrent.Callable;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.backend.StandInServer;

/** Jobs 31-36: system overview, device details, adding devices, firmware upgrade, system settings, activity log. */
@RunWith(RobolectricTestRunner.class)
public class SystemJobsTest extends Hosted {

    /**
     * A fresh back end is needed because tests change names, settings, device lists and firmware
     * that other tests read back.
     */
    @Before
    public void backEnd() {
        Host.freshBackEnd();
    }

    /**
     * After each test, lets open progress dialogs close, for at most ten seconds, before the app
     * ends.
     */
    @After
    public void settle() {
        SystemHost.settle();
    }

    /**
     * Job 31: the device list with the siren's mute switch (muted, shown muted, unmuted), and the
     * gateway's battery, modem and USB.
     */
    @Test
    public void systemOverviewMutesTheSirenAndShowsTheGateway() {
        Activity system = Host.open(R.id.home_btn_system);
        // The checkbox is found inside the row holding the siren's name. The wait on device 4's
        // mute_siren ties this click to the server record.
        SystemHost.row(system, "Indoor siren").findViewById(R.id.mute_check_box).performClick();
        SystemHost.waitForDevice(4, "device_settings", "mute_siren", "1");
        // The muted state must show on screen before the switch is toggled back to 0.
        Host.waitForText(system, "Mute");
        SystemHost.row(system, "Indoor siren").findViewById(R.id.mute_check_box).performClick();
        SystemHost.waitForDevice(4, "device_settings", "mute_siren", "0");

        // SystemHost.click asserts the button is enabled, performs the click and follows to the
        // started activity.
        Activity gateway = SystemHost.click(system.findViewById(R.id.system_btn_gateway));
        assertTrue(gateway instanceof SystemGatewayDetailActivity);
        Host.waitForText(gateway, "4G - Example Mobile");
        assertEquals("4G modem", ((TextView) gateway.findViewById(R.id.gateway_usb1_status)).getText().toString());
        // The battery text only has to mention 24 hours; the modem and USB texts are matched
        // exactly.
        assertTrue(((TextView) gateway.findViewById(R.id.gateway_battery_status)).getText().toString().contains("24 hours"));
    }

    /**
     * Job 32: a detector's detection switched off (sent at once), and its name and sensitivity
     * changed (sent when leaving the screen).
     */
    @Test
    public void deviceDetailsDetectionNameAndSensitivity() {
        Activity system = Host.open(R.id.home_btn_system);
        Activity details = SystemHost.clickRow(system, "Living room motion");
        assertTrue(details instanceof DeviceDetailsActivity);
        EditText name = (EditText) details.findViewById(R.id.videos_settings_camera_name_edit);
        // The loaded name is awaited first, so the edit is made on a screen that has been filled
        // in from the server.
        SystemHost.waitForViewText(name, "Living room motion");
        name.setText("Lounge motion");
        ((RadioButton) details.findViewById(R.id.level4)).performClick();
        // Detection is sent on the click, so its new value is awaited before the screen is left.
        details.findViewById(R.id.videos_settings_pir_detector_cb).performClick();
        SystemHost.waitForDevice(1, "device_settings", "enable_detection", "0");
        // Leaving the screen is what sends the name and sensitivity. The sensitivity is read only
        // after the name has arrived, and radio level4 is expected to store 4.
        details.onBackPressed();
        SystemHost.waitForDevice(1, "device_settings", "name", "Lounge motion");
        assertEquals(4, SystemHost.device(1, "device_settings", "sensitivity").asInt());
    }

    /** Job 33: the add-device page from the System menu, and the native wizard binding a door contact under its own name. */
    @Test
    public void addDevicesByThePageAndByTheWizard() {
        Activity system = Host.open(R.id.home_btn_system);
        Host.menu(system, R.id.action_add);
        // nextStarted takes the intent without starting it, because this menu item opens a web
        // page rather than a native screen.
        Intent page = SystemHost.nextStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("webViewURL").endsWith("/mobile/add_device/1"));

        Host.menu(system, R.id.action_add_device);
        Activity wizard = Host.follow(20000);
        assertTrue(wizard instanceof AddDeviceActivity);
        // The wizard is walked by rows, first the category and then the device type, and each
        // click starts the next screen.
        Activity list = SystemHost.clickRow(wizard, "Security");
        Activity learning = SystemHost.clickRow(list, "Door contact");
        Host.waitForText(learning, "Open the cover and insert the batteries of the Door contact.");
        assertEquals("Door contact", ((TextView) learning.findViewById(R.id.addDevice)).getText().toString());
        // The device count is read before binding, so the new device is expected at index before,
        // the end of the list.
        final int before = StandInServer.state().listCopy(1, "devices").size();
        final Activity binding = SystemHost.click(learning.findViewById(R.id.next_bind));
        Host.waitUntil("a new device bound", 30000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll advances the paused main looper by one second. Timed work on the
                // binding screen, such as its timer text, therefore runs without real waiting.
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
                return StandInServer.state().listCopy(1, "devices").size() == before + 1
                        && ((TextView) binding.findViewById(R.id.timer)).getText().toString().startsWith("Bind time");
            }
        });
        assertEquals("Door contact", ((TextView) binding.findViewById(R.id.addDevice)).getText().toString());
        // Uses the old size as the index to reach the appended device; for example, with before =
        // 5 the new device is at index 5.
        JsonNode added = StandInServer.state().listCopy(1, "devices").get(before);
        assertEquals("MAGNETIC", added.path("device_type").asText());
    }

    /** Job 34: the gateway's firmware versions, and the upgrade, shown done once accepted. */
    @Test
    public void firmwareUpgrade() {
        Activity firmware = openFirmware();
        firmware.findViewById(R.id.update).performClick();
        Host.waitUntil("the gateway upgraded", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The upgrade counts as done only when the server shows the new version and no
                // pending upgrade count.
                JsonNode gw = StandInServer.gateway(1);
                return gw.path("gateway_firmware_version").asText().equals("2.4.1")
                        && gw.path("firmware_need_upgrade_cnt").asInt() == 0;
            }
        });
        final View ring = firmware.findViewById(R.id.update_progressbar);
        Host.waitUntil("the ring at 100", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The ring's target is read by reflection from mTargetProgress, so the test checks
                // the value the ring is heading to rather than a value part-way through its
                // animation.
                return ReflectionHelpers.<Integer>getField(ring, "mTargetProgress") == 100;
            }
        });
    }

    /** Job 34: an upgrade that cannot reach the gateway is not shown done. */
    @Test
    public void firmwareUpgradeThatFailsIsNotShownDone() {
        Activity firmware = openFirmware();
        // Stopping the server before the click makes the upgrade request fail.
        StandInServer.stop();
        firmware.findViewById(R.id.update).performClick();
        // A failure gives nothing to wait for, so the wait only lets 2000 ms of wall time pass
        // (within its 5000 ms limit) while the app runs. The target must still be 0 afterwards.
        final long end = System.currentTimeMillis() + 2000;
        Host.waitUntil("two seconds", 5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
        assertEquals(0, (int) ReflectionHelpers.<Integer>getField(firmware.findViewById(R.id.update_progressbar), "mTargetProgress"));
    }

    /** The firmware screen, reached from the gateway page, showing both versions. */
    private static Activity openFirmware() {
        Activity system = Host.open(R.id.home_btn_system);
        Activity gateway = SystemHost.click(system.findViewById(R.id.system_btn_gateway));
        Host.waitForText(gateway, gateway.getString(R.string.firmware_new));
        View button = gateway.findViewById(R.id.system_gateway_btn_firmware);
        // a finger scrolls to the end of the screen, where the screen shifts the button to
        ViewParent scroll = button.getParent();
        // Climbs the parents until the enclosing ScrollView is found.
        while (!(scroll instanceof ScrollView)) {
            scroll = scroll.getParent();
        }
        ((ScrollView) scroll).scrollTo(0, ((ScrollView) scroll).getChildAt(0).getHeight());
        Host.tap(gateway, button);
        Activity firmware = Host.follow(20000);
        assertTrue(firmware instanceof System_firmwareActivity);
        // Both the current and the offered gateway versions must show before the upgrade is tried.
        Host.waitForText(firmware, "GW: 2.4.0");
        Host.waitForText(firmware, "GW: 2.4.1");
        return firmware;
    }

    /** Job 35: the system name (sent on leaving) and the entry delay (sent on the click). */
    @Test
    public void systemSettingsNameAndDelays() {
        Activity system = Host.open(R.id.home_btn_system);
        Host.menu(system, R.id.action_settings);
        Activity settings = Host.follow(20000);
        assertTrue(settings instanceof SystemSettingsActivity);
        EditText name = (EditText) settings.findViewById(R.id.system_settings_gateway_name_edit);
        SystemHost.waitForViewText(name, "Home");
        // Entry delay level6 is sent on the click and is awaited as activation_timer 60 before the
        // name is edited.
        settings.findViewById(R.id.activation_delay_level6).performClick();
        Host.waitUntil("activation delay 60", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInServer.gateway(1).path("gateway_settings").path("activation_timer").asInt() == 60;
            }
        });
        name.setText("Holiday home");
        // The new name is sent only on leaving, so the server's gateway_name is polled afterwards.
        settings.onBackPressed();
        Host.waitUntil("the new name", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInServer.gateway(1).path("gateway_settings").path("gateway_name").asText().equals("Holiday home");
            }
        });
        // After both saves, alert_timer is expected to read 20.
        assertEquals(20, StandInServer.gateway(1).path("gateway_settings").path("alert_timer").asInt());
    }

    /** Job 36: the activity log, each entry with its icon from the system. */
    @Test
    public void activityLogWithIcons() {
        Activity logs = Host.open(R.id.home_btn_logs);
        assertTrue(logs instanceof LogsActivity);
        // The icon is taken from the row with this entry's text. Icons arrive later, so the wait
        // looks for a bitmap 96 pixels wide.
        final ImageView icon = (ImageView) SystemHost.row(logs, "System armed by owner").findViewById(R.id.log_icon);
        Host.waitUntil("the log icon", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return icon.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 96;
            }
        });
        // The list shows as many rows as the logs the server holds in this seed.
        assertEquals(StandInServer.state().listCopy(1, "logs").size(), ((ListView) logs.findViewById(R.id.logs_list)).getCount());
    }

    /** Job 36: of more than 50 logs, the latest 50 are listed. */
    @Test
    public void activityLogListsFifty() {
        // The seed is changed before the back end starts. The first gateway's first log is
        // appended until the list has 51 entries; for example, a seed of 3 logs gains 48 copies.
        HomeHost.freshBackEnd(new HomeHost.SeedChange() {
            @Override
            public void apply(ObjectNode seed) {
                ArrayNode logs = (ArrayNode) seed.get("gateways").get(0).get("logs");
                while (logs.size() <= 50) {
                    logs.add(logs.get(0));
                }
            }
        });
        final ListView list = (ListView) Host.open(R.id.home_btn_logs).findViewById(R.id.logs_list);
        Host.waitUntil("the logs listed", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() > 0;
            }
        });
        // The count is checked once rows appear, and it must be exactly 50 of the 51 logs.
        assertEquals(50, list.getCount());
    }

    /** The rule for restricted users (level "1", a shared phone): no adding, no renaming, no removal. */
    @Test
    public void restrictedUserSeesTheSystemReadOnly() {
        // Signs in on a shared phone, the restricted level "1" case described above.
        Activity home = Host.signInSharedPhone("sub-phone-udid-01");
        // SystemHost.tap presses a finger at the middle of the view and follows the screen that
        // starts.
        Activity system = SystemHost.tap(home.findViewById(R.id.home_btn_system));
        Host.waitForText(system, "Living room motion");
        // The options menu is read from Robolectric's shadow, and both add items must be hidden.
        Menu menu = shadowOf(system).getOptionsMenu();
        assertFalse(menu.findItem(R.id.action_add).isVisible());
        assertFalse(menu.findItem(R.id.action_add_device).isVisible());
        Activity details = SystemHost.clickRow(system, "Living room motion");
        SystemHost.waitForViewText((EditText) details.findViewById(R.id.videos_settings_camera_name_edit), "Living room motion");
        // The details screen shows the name, but the name field and sensitivity levels are
        // disabled, and btnLeft is gone.
        assertFalse(details.findViewById(R.id.videos_settings_camera_name_edit).isEnabled());
        assertFalse(details.findViewById(R.id.level1).isEnabled());
        assertEquals(View.GONE, details.findViewById(R.id.btnLeft).getVisibility());
    }
}
