/*
 * Drives the automation screens and checks the devices and schedules StandInServer then holds.
 * These screens include the device rows, the heater and radiator valve controllers, the
 * temperature charts, the automation settings and the schedule calendar. The @Before method resets
 * the back end and calls SystemHost.realSpinners(true); the @After method settles and calls
 * realSpinners(false). Tests open the automation screen with Host.open and reach other screens
 * through its rows and menu. drag and pick imitate a finger on seek bars and picker dialogs.
 * Commands reach the server asynchronously, so results are polled with SystemHost.waitForDevice or
 * Host.waitUntil. openCalendar returns only after the application's scene_name is set.
 */
package com.brinonix.homesys.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.R;
import com.brinonix.homesys.launch.Host;
import com.brinonix.homesys.launch.Hosted;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.view.HeaterControllerActivity;
import com.brinonix.homesys.view.STTemptureActivity;
import com.brinonix.homesys.view.TRVControllerActivity;
import com.brinonix.homesys.view.TRVTemptureActivity;
import com.brinonix.homesys.view.automation_schedule_add;
import com.brinonix.homesys.view.automation_schedule_delete;
import com.brinonix.homesys.view.automation_schedule_modify;
import com.brinonix.homesys.view.automation_schedule_new;
import com.brinonix.homesys.view.contextualsettings.AutomationSettingsActivity;
import com.github.mikephil.charting.charts.LineChart;

import java.util.concurrent.Callable;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.backend.StandInServer;

/** Jobs 23-28: automation controls, heater, radiator valve, temperature history, automation settings and calendar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class AutomationJobsTest extends Hosted {

    @Before
    public void backEnd() {
        Host.freshBackEnd();
        // Turned on here and off in settle, so realSpinners(true) covers only the current test.
        SystemHost.realSpinners(true);
    }

    @After
    public void settle() {
        // Lets pending work settle before the flag is switched back, so nothing left running sees
        // the changed setting.
        SystemHost.settle();
        SystemHost.realSpinners(false);
    }

    /** Job 23: a plug on, a dimmer level, a shutter down, a blind's level and slat, and a scene played. */
    @Test
    public void automationSwitchesDimsMovesAndPlaysAScene() {
        final Activity automation = Host.open(R.id.home_btn_automation);
        assertTrue(Host.titleBesideBack(automation));
        // Each control is checked on the server by device id and device_state key, not on the
        // screen.
        SystemHost.row(automation, "Lamp plug").findViewById(R.id.plug_on_off_btn).performClick();
        SystemHost.waitForDevice(6, "device_state", "onoff", "1");

        SeekBar dimmer = (SeekBar) SystemHost.row(automation, "Dining light").findViewById(R.id.dimmer_intensity_sb);
        // Moving the dimmer to 30 through drag must store level "30" for device 7.
        drag(dimmer, 30);
        SystemHost.waitForDevice(7, "device_state", "level", "30");

        SystemHost.row(automation, "Bedroom shutter").findViewById(R.id.shutter_down_btn).performClick();
        // The shutter's down button must store level "0".
        SystemHost.waitForDevice(8, "device_state", "level", "0");

        drag((SeekBar) SystemHost.row(automation, "Blinds").findViewById(R.id.dimmer_intensity_sb), 80);
        SystemHost.waitForDevice(9, "device_state", "level", "80");
        // Clicking the blinds row opens the picker dialog; choosing 4 must store slat "4".
        SystemHost.row(automation, "Blinds").performClick();
        pick(4);
        SystemHost.waitForDevice(9, "device_state", "slat", "4");

        // the scenes row lies below the action bar, in reach of a finger; while the scenes still
        // load it only says "No scene to show !", and the user taps it again
        Host.waitUntil("the scene picker", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The condition itself taps the scenes row, so each poll taps again until the
                // picker dialog appears.
                Host.tap(automation, automation.findViewById(R.id.automation_scenes_layout));
                return picker() != null;
            }
        });
        pick(1); // "Leaving home": lamp and light off, shutter down
        // Playing the scene must turn both the lamp plug and the dining light off on the server.
        SystemHost.waitForDevice(6, "device_state", "onoff", "0");
        SystemHost.waitForDevice(7, "device_state", "onoff", "0");
    }

    /** Job 23's error path: a command to a device another phone removed meanwhile shows the system's answer. */
    @Test
    public void commandToARemovedDeviceShowsTheError() throws Exception {
        Activity automation = Host.open(R.id.home_btn_automation);
        View plug = SystemHost.row(automation, "Lamp plug").findViewById(R.id.plug_on_off_btn);
        // Deletes device 6 directly on the server with the app's own session cookie and expects
        // status 200, while the screen still shows the row.
        assertEquals(200, Host.call("DELETE", "/gateway/1/device/6", null, HomeSysSettings.getSessionCookie(Host.app())).status);
        plug.performClick();
        Host.waitUntil("the error shown", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The toast must show the server's error text for the missing device.
                return "Unknown device 6".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Job 23: a plug and a dimmer whose state has no on/off value are listed as off; the plug switches on. */
    @Test
    public void plugAndDimmerWithoutOnOffAreOff() {
        HomeHost.freshBackEnd(new HomeHost.SeedChange() {
            @Override
            public void apply(ObjectNode seed) {
                // Removes onoff from every device state of the first gateway, so no listed device
                // has an on/off value.
                for (JsonNode d : seed.get("gateways").get(0).get("devices")) {
                    ((ObjectNode) d.get("device_state")).remove("onoff");
                }
            }
        });
        Activity automation = Host.open(R.id.home_btn_automation);
        // The dimmer without an on/off value must show progress 0.
        assertEquals(0, ((SeekBar) SystemHost.row(automation, "Dining light").findViewById(R.id.dimmer_intensity_sb)).getProgress());
        SystemHost.row(automation, "Lamp plug").findViewById(R.id.plug_on_off_btn).performClick();
        SystemHost.waitForDevice(6, "device_state", "onoff", "1");
    }

    /** Job 24: a heater mode chosen on the heater screen, shown once the system confirms it. */
    @Test
    public void heaterMode() {
        Activity automation = Host.open(R.id.home_btn_automation);
        HomeHost.waitForXmpp("owner"); // the screen shows a mode once the system confirms it
        Activity heater = SystemHost.clickRow(automation, "Bathroom heater");
        assertTrue(heater instanceof HeaterControllerActivity);
        // The eco button starts with the on drawable; the test waits for it before choosing
        // comfort.
        waitForDrawable(heater, R.id.btn_eco, R.drawable.btn_heater_on);
        heater.findViewById(R.id.btn_comfort).performClick();
        SystemHost.waitForDevice(10, "device_state", "mode", "comfort");
        waitForDrawable(heater, R.id.btn_comfort, R.drawable.btn_heater_on);
        // Once comfort shows as on, eco must show the off drawable.
        assertEquals(R.drawable.btn_heater_off, drawable(heater, R.id.btn_eco));
    }

    /** Jobs 24 and 25: a heater or radiator valve mode that cannot be sent closes the wait and says so. */
    @Test
    public void heaterAndValveModesThatFailSaySo() {
        Activity automation = Host.open(R.id.home_btn_automation);
        Activity heater = SystemHost.clickRow(automation, "Bathroom heater");
        waitForDrawable(heater, R.id.btn_eco, R.drawable.btn_heater_on);
        Activity valve = SystemHost.clickRow(automation, "Bedroom radiator");
        // The server is stopped only after both screens are open, so that both mode commands fail.
        StandInServer.stop();
        modeFails(heater, R.id.btn_comfort);
        // Clears the recorded toasts so that the valve check cannot pass on the heater's toast.
        ShadowToast.reset();
        modeFails(valve, R.id.btn_trv_comfort);
    }

    /**
     * Clicks a mode button while the server is down, then waits until no dialog is shown and the
     * automation_error toast has appeared.
     */
    private static void modeFails(final Activity screen, int button) {
        screen.findViewById(button).performClick();
        Host.waitUntil("the failure told", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StoreHost.dialog() == null && ShadowToast.showedToast(screen.getString(R.string.automation_error));
            }
        });
    }

    /** Job 25: a radiator valve's mode and schedule, and its temperature history. */
    @Test
    public void radiatorValveModesAndHistory() {
        Activity automation = Host.open(R.id.home_btn_automation);
        HomeHost.waitForXmpp("owner");
        final Activity trv = SystemHost.clickRow(automation, "Bedroom radiator");
        assertTrue(trv instanceof TRVControllerActivity);
        trv.findViewById(R.id.btn_trv_eco).performClick();
        SystemHost.waitForDevice(11, "device_state", "mode", "eco");
        // The eco mode must be stored for device 11 and then shown as on.
        waitForDrawable(trv, R.id.btn_trv_eco, R.drawable.btn_heater_on);
        trv.findViewById(R.id.btn_trv_schedule).performClick();
        SystemHost.waitForDevice(11, "device_state", "schedule", "1");
        // Switching to schedule must store schedule "1" and show the text "Schedule \n(ECO)".
        SystemHost.waitForViewText((TextView) trv.findViewById(R.id.txt_scheduleType), "Schedule \n(ECO)");

        Host.menu(trv, R.id.trv_temps);
        Activity history = Host.follow(20000);
        assertTrue(history instanceof TRVTemptureActivity);
        // The valve's history screen is opened from the trv_temps menu item and must chart 12
        // points.
        waitForPoints(history, 12);
    }

    /** Job 26: temperature history by day, week and month, in Celsius or Fahrenheit. */
    @Test
    public void temperatureHistoryRangesAndUnits() {
        Activity automation = Host.open(R.id.home_btn_automation);
        Activity history = SystemHost.clickRow(automation, "Living room climate");
        assertTrue(history instanceof STTemptureActivity);
        waitForPoints(history, 12);
        // The first Celsius point is kept for comparison after switching to Fahrenheit.
        float celsius = firstPoint(history);
        history.findViewById(R.id.radio_last_7day).performClick();
        // Day, week and month ranges must chart 12, 28 and 30 points; switching units keeps the 30
        // points.
        waitForPoints(history, 28);
        history.findViewById(R.id.radio_last_30day).performClick();
        waitForPoints(history, 30);
        history.findViewById(R.id.radio_f).performClick();
        waitForPoints(history, 30);
        // Requires the first Fahrenheit point to be above 50 and the first Celsius point below 30.
        assertTrue(firstPoint(history) > 50 && celsius < 30);
    }

    /** Job 27: the automation schedule switched on (its schedules row opens job 28's calendar). */
    @Test
    public void automationSettingsScheduleSwitch() {
        Activity automation = Host.open(R.id.home_btn_automation);
        Host.menu(automation, R.id.action_settings);
        Activity settings = Host.follow(20000);
        assertTrue(settings instanceof AutomationSettingsActivity);
        settings.findViewById(R.id.automation_settings_checkbox).performClick();
        // Clicking the checkbox must store automation_schedule as 1 in the gateway settings.
        Host.waitUntil("automation schedule on", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInServer.gateway(1).path("gateway_settings").path("automation_schedule").asInt() == 1;
            }
        });
    }

    /** Job 28: the native calendar lists the week's schedules and adds a weekly scene schedule. */
    @Test
    public void automationCalendarAddsAWeeklySchedule() {
        Activity calendar = openCalendar();
        Host.waitForText(calendar, "Good morning");
        final Activity add = SystemHost.click(calendar.findViewById(R.id.imageButton1));
        assertTrue(add instanceof automation_schedule_add);
        // The count before the add, so that exactly one more schedule is expected after
        // submitting.
        final int before = StandInServer.state().schedulesCopy(1, "automation").size();
        ((android.widget.Spinner) add.findViewById(R.id.spinner3)).setSelection(2); // "Leaving home"
        // Idling lets the spinner's selection handling run before the other choices are made.
        Host.idle();
        add.findViewById(R.id.radioButton7).performClick(); // weekly
        add.findViewById(R.id.checkBox1).performClick();    // not on Sunday
        add.findViewById(R.id.checkBox7).performClick();    // nor on Saturday
        add.findViewById(R.id.button2).performClick();      // submit
        Host.waitUntil("the schedule added", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInServer.state().schedulesCopy(1, "automation").size() == before + 1 && add.isFinishing();
            }
        });
        // The new schedule must carry the chosen scene, its name as description, and weekdays
        // "1,2,3,4,5" after unchecking the Sunday and Saturday boxes.
        JsonNode added = lastAutomationSchedule();
        assertEquals("Leaving home", added.path("description").asText());
        assertEquals(2, added.path("scene_id").asInt());
        assertEquals("1,2,3,4,5", added.path("weekdays").asText());
    }

    /** Job 28: a week that cannot be read, for a dropped session or an unreachable gateway, leaves the calendar usable. */
    @Test
    public void automationCalendarWeekThatFailsLeavesItUsable() {
        Activity calendar = openCalendar();
        Host.waitForText(calendar, "Good morning");
        // The failure cases are run by SystemHost.weeksThatFailLeaveItUsable.
        SystemHost.weeksThatFailLeaveItUsable(calendar);
    }

    /** Job 28: a listed run opens its schedule to change the hour; the run's delete icon deletes the schedule. */
    @Test
    public void automationCalendarModifiesAndDeletes() {
        final Activity calendar = openCalendar();
        View run = SystemHost.row(calendar, "07:00");
        Activity modify = SystemHost.click(run.findViewById(R.id.textView3));
        assertTrue(modify instanceof automation_schedule_modify);
        // Waits for the form to load the schedule's title before changing its hour.
        SystemHost.waitForViewText((TextView) modify.findViewById(R.id.editText1), "Good morning");
        ((android.widget.Spinner) modify.findViewById(R.id.spinner1)).setSelection(8);
        // Lets the hour spinner's selection be handled before submitting.
        Host.idle();
        modify.findViewById(R.id.button2).performClick();
        // The test expects spinner1 position 8 to give 08:00, with schedule 601's weekdays and
        // scene unchanged.
        Host.waitUntil("the schedule at 08:00", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JsonNode s = automationSchedule(601);
                return s != null && s.path("event_start_date").asText().endsWith(" 08:00:00")
                        && s.path("weekdays").asText().equals("1,2,3,4,5") && s.path("scene_id").asInt() == 1;
            }
        });

        // The run's view is reused; its delete icon opens a delete screen whose button3 removes
        // schedule 601.
        final Activity delete = SystemHost.click(run.findViewById(R.id.imageView2));
        assertTrue(delete instanceof automation_schedule_delete);
        delete.findViewById(R.id.button3).performClick();
        Host.waitUntil("the schedule deleted", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return automationSchedule(601) == null && delete.isFinishing();
            }
        });
    }

    /** Job 28: a date picked before the hour is the schedule's date, when adding one and when changing one. */
    @Test
    public void automationCalendarKeepsThePickedDate() {
        Activity calendar = openCalendar();
        Host.waitForText(calendar, "Good morning");
        Activity add = SystemHost.click(calendar.findViewById(R.id.imageButton1));
        // The date returned by SystemHost.pickDate must be the start of the stored date, followed
        // by the 09 hour chosen at spinner1 position 9.
        final String added = SystemHost.pickDate(add, R.id.editText2, 5);
        ((android.widget.Spinner) add.findViewById(R.id.spinner1)).setSelection(9);
        ((android.widget.Spinner) add.findViewById(R.id.spinner3)).setSelection(2); // "Leaving home"
        Host.idle();
        add.findViewById(R.id.button2).performClick();
        Host.waitUntil("the schedule added on the picked day", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lastAutomationSchedule().path("event_start_date").asText().startsWith(added + " 09:");
            }
        });

        SystemHost.pickDate(calendar, R.id.editText1, 2); // the week of "Leaving home" in two days
        // The 08:30 run opens schedule 602; the test picks a new date and hour 10 there.
        Activity modify = SystemHost.click(SystemHost.row(calendar, "08:30").findViewById(R.id.textView3));
        final String changed = SystemHost.pickDate(modify, R.id.editText2, 3);
        ((android.widget.Spinner) modify.findViewById(R.id.spinner1)).setSelection(10);
        Host.idle();
        modify.findViewById(R.id.button2).performClick();
        Host.waitUntil("the schedule changed to the picked day", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The stored start must be the picked date at 10:30:00, keeping the run's 30
                // minutes.
                return automationSchedule(602).path("event_start_date").asText().equals(changed + " 10:30:00");
            }
        });
    }

    /** Job 28: a run made weekly keeps the hour picked, the title as typed and no day unasked. */
    @Test
    public void automationCalendarChangeToWeeklySendsTheForm() {
        Activity calendar = openCalendar();
        SystemHost.pickDate(calendar, R.id.editText1, 2); // the week of "Leaving home" in two days
        Activity modify = SystemHost.click(SystemHost.row(calendar, "08:30").findViewById(R.id.textView3));
        SystemHost.waitForViewText((TextView) modify.findViewById(R.id.editText1), "Leaving home");
        ((TextView) modify.findViewById(R.id.editText1)).setText("Off to work");
        ((android.widget.Spinner) modify.findViewById(R.id.spinner1)).setSelection(10);
        Host.idle();
        modify.findViewById(R.id.radioButton7).performClick(); // weekly
        modify.findViewById(R.id.button2).performClick();
        Host.waitUntil("the schedule made weekly", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until schedule 602's recurrence is 4, the value expected once weekly is
                // sent.
                return automationSchedule(602).path("recurrence").asInt() == 4;
            }
        });
        JsonNode changed = automationSchedule(602);
        assertEquals("Off to work", changed.path("description").asText());
        assertTrue(changed.path("event_start_date").asText().endsWith(" 10:30:00"));
        // With no weekday checked, weekdays must be stored as an empty string.
        assertEquals("", changed.path("weekdays").asText());
    }

    /** Job 28's check: a schedule is not sent until a scene is chosen. */
    @Test
    public void automationCalendarAddNeedsAScene() {
        Activity calendar = openCalendar();
        Host.waitForText(calendar, "Good morning");
        Activity add = SystemHost.click(calendar.findViewById(R.id.imageButton1));
        int before = StandInServer.state().schedulesCopy(1, "automation").size();
        // Submitting with no scene chosen must leave the server's schedule count unchanged and
        // keep the screen open.
        add.findViewById(R.id.button2).performClick();
        Host.idle();
        assertEquals(before, StandInServer.state().schedulesCopy(1, "automation").size());
        assertFalse(add.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    private static JsonNode automationSchedule(int id) {
        // Scans a copy of the server's automation schedules by event_id and returns null when none
        // matches, which the delete check relies on.
        for (JsonNode s : StandInServer.state().schedulesCopy(1, "automation")) {
            if (s.path("event_id").asInt() == id) {
                return s;
            }
        }
        return null;
    }


    private static Activity openCalendar() {
        Activity automation = Host.open(R.id.home_btn_automation);
        Host.menu(automation, R.id.action_settings);
        Activity settings = Host.follow(20000);
        Activity calendar = SystemHost.click(settings.findViewById(R.id.automation_schedule));
        assertTrue(calendar instanceof automation_schedule_new);
        Host.waitUntil("the calendar's scene list", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The calendar counts as ready only once HomeSysApplication's scene_name is
                // non-null, so later steps find the scene names loaded.
                return HomeSysApplication.getInstance().scene_name != null;
            }
        });
        return calendar;
    }

    private static JsonNode lastAutomationSchedule() {
        JsonNode list = StandInServer.state().schedulesCopy(1, "automation");
        // The newest schedule is taken to be the last entry of the server's list.
        return list.get(list.size() - 1);
    }

    /** Drags a seek bar from where it is to the value, as a finger would. */
    static void drag(SeekBar bar, int value) {
        // The listener comes from the bar's shadow. Start and stop tracking wrap setProgress, so
        // code that runs when the finger lifts sees the final value.
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(value);
        l.onStopTrackingTouch(bar);
        Host.idle();
    }

    /** The picker dialog on screen, or null. */
    private static Dialog picker() {
        Dialog dialog = StoreHost.dialog();
        // A dialog counts only if it contains the scene_picker view, so other dialogs on screen
        // are ignored.
        return dialog != null && dialog.findViewById(R.id.scene_picker) != null ? dialog : null;
    }

    /** Waits for the picker dialog, turns its number picker to the value and confirms it. */
    static void pick(int value) {
        Host.waitUntil("a picker dialog", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picker() != null;
            }
        });
        Dialog dialog = picker();
        ((NumberPicker) dialog.findViewById(R.id.scene_picker)).setValue(value);
        // The value is set on the number picker first; scene_play then confirms it.
        dialog.findViewById(R.id.scene_play).performClick();
        Host.idle();
    }

    private static int drawable(Activity a, int id) {
        android.widget.ImageButton b = (android.widget.ImageButton) a.findViewById(id);
        // Compares drawables by the resource id that Robolectric records as their source.
        return shadowOf(b.getDrawable()).getCreatedFromResId();
    }

    private static void waitForDrawable(final Activity a, final int id, final int res) {
        Host.waitUntil("drawable on " + id, 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return drawable(a, id) == res;
            }
        });
    }

    private static void waitForPoints(final Activity a, final int count) {
        Host.waitUntil(count + " points on the chart", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                LineChart chart = (LineChart) a.findViewById(R.id.chart_temp);
                // Requires chart data and an exact entry count, so a partly loaded chart does not
                // pass.
                return chart.getData() != null && chart.getData().getEntryCount() == count;
            }
        });
    }

    private static float firstPoint(Activity a) {
        // The Y value of the first entry in the chart's first data set.
        return ((LineChart) a.findViewById(R.id.chart_temp)).getData().getDataSets().get(0).getValues().get(0).getY();
    }
}
