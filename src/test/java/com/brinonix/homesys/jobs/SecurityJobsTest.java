/*
 * Drives the app's security screens with Robolectric from a signed-in home screen and checks each
 * outcome against the back-end state read from StandInServer: gateway settings, device settings,
 * alerts and gateway 1's security schedules. Before each test the back end is reset, and two tests
 * reseed it with a changed seed. Each test reaches its screen through openSecurity,
 * openSecuritySettings or openCalendar, acts on views, then passes a condition to Host.waitUntil
 * that usually compares the back-end JSON with what the screen shows. The rowCheckBox and settled
 * helpers find list rows by scrolling through the list. The schedules, schedule and byId helpers
 * search copies of the schedule list.
 */
package com.brinonix.homesys.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brinonix.homesys.R;
import com.brinonix.homesys.launch.Host;
import com.brinonix.homesys.launch.Hosted;
import com.brinonix.homesys.view.SecurityActivity;
import com.brinonix.homesys.view.contextualsettings.PreAlarmSettingActivity;
import com.brinonix.homesys.view.contextualsettings.SecuritySettingsActivity;
import com.brinonix.homesys.view.security_schedule;
import com.brinonix.homesys.view.security_schedule_add;

import java.util.concurrent.Callable;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.StandInServer;

/**
 * Jobs 11 (arm / disarm / part-arm), 12 (panic), 13 (security settings), 14 (the security
 * schedule calendar) and 15 (pre-alarm), from the start against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HomeHost.RegisteringContext.class)
public class SecurityJobsTest extends Hosted {

    /** Android reports a spinner's selection once it changed (Robolectric would report every set). */
    @BeforeClass
    public static void realSpinners() {
        // This must be set before any test calls Spinner.setSelection, because the spinner-driven
        // schedule tests rely on selection listeners firing only on real changes.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * Clearing the property after the class leaves later test classes in the same JVM on
     * Robolectric's default spinner behaviour.
     */
    @AfterClass
    public static void defaultSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Before
    public void backEnd() {
        // Each test starts from a fresh back end, so an alarm mode, setting or schedule changed by
        // one test cannot leak into the next. Tests that need a different seed call
        // HomeHost.freshBackEnd again after this.
        Host.freshBackEnd();
    }


    /** Job 11: each of the four toggles sets its mode on the gateway, and the screen shows it. */
    @Test
    public void armPartArmAndDisarm() {
        Activity home = Host.signIn();
        HomeHost.waitForXmpp("owner");
        final Activity security = openSecurity(home);
        Host.waitForText(security, "Panic");
        // top gives the toggle's y position in the window, so the toggle passes only if it starts
        // at or below the action bar's height and is not hidden under the bar.
        assertTrue("the first toggle shows below the action bar",
                top(security.findViewById(R.id.toggle_security_arm)) >= security.getActionBar().getHeight());
        // toggles and modes are parallel arrays: tapping toggles[i] must yield modes[i], for
        // example index 1, partial_1, expects "PARTARM1". The order ends with disarm.
        int[] toggles = {R.id.toggle_security_arm, R.id.toggle_security_partial_1, R.id.toggle_security_partial_2,
            R.id.toggle_security_disarm};
        final String[] modes = {"ARM", "PARTARM1", "PARTARM2", "DISARM"};
        for (int i = 0; i < toggles.length; i++) {
            final View toggle = security.findViewById(toggles[i]);
            Host.tap(security, toggle);
            final String mode = modes[i];
            // The next toggle is tapped only after this condition holds, which needs both the
            // gateway's alarm_mode text and the tapped toggle's selected state.
            Host.waitUntil(mode + " on the gateway and on the screen", 20000, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return mode.equals(alarmMode()) && toggle.isSelected();
                }
            });
        }
    }

    /** Job 12: panic asks first; "No" sends nothing, "Yes" raises the panic alert. */
    @Test
    public void panicAfterConfirmation() {
        Activity security = openSecurity(Host.signIn());
        // The alert count is taken before any tap, as the baseline that the "No" answer must leave
        // unchanged.
        int alerts = StandInServer.state().listCopy(1, "alerts").size();

        View panic = Host.waitForText(security, "Panic");
        Host.tap(security, panic);
        // The negative button is "No". After idling, the alert list must still have its baseline
        // size.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertEquals(alerts, StandInServer.state().listCopy(1, "alerts").size());

        Host.tap(security, panic);
        // A second tap opens a fresh confirmation, so the latest dialog is this one and not the
        // one already answered.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitUntil("the panic alert on the stand-in", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the first entry of the alerts list is checked, so the test relies on the
                // new panic alert being listed first.
                return StandInServer.state().listCopy(1, "alerts").get(0).path("alertDescription").asText()
                        .startsWith("Panic alarm");
            }
        });
    }

    /**
     * Job 13: schedule on/off, a sensor's part-arm membership and the siren on part-arm change on
     * the gateway; the schedule entry opens the security schedule calendar (job 14's way in).
     */
    @Test
    public void securitySettingsChangeTheGateway() {
        final Activity settings = openSecuritySettings(Host.signIn());
        final CheckBox schedule = (CheckBox) settings.findViewById(R.id.security_settings_enable_schedule_cb);
        // The seed starts with the schedule enabled, so one tap must turn it off.
        assertTrue(schedule.isChecked());
        Host.tap(settings, schedule);
        Host.waitUntil("security_schedule 0 on the gateway", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both sides must agree: the gateway's security_schedule must be 0 and the box
                // must be unchecked.
                return StandInServer.gateway(1).path("gateway_settings").path("security_schedule").asInt() == 0
                        && !schedule.isChecked();
            }
        });

        ListView list = (ListView) settings.findViewById(R.id.security_settings_devices_list);
        final CheckBox frontDoor = rowCheckBox(settings, list, "Front door");
        assertTrue(frontDoor.isChecked());
        Host.tap(settings, frontDoor);
        Host.waitUntil("the front door out of part-arm 1", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Device 3's partarm1_mode is read as the front door's part-arm 1 membership.
                return StandInServer.device(3).path("device_settings").path("partarm1_mode").asInt() == 0;
            }
        });
        // settled waits until the row has shown unchecked for over a second before the second tap.
        // Tapping earlier could hit a row that a reload is about to replace or reset.
        Host.tap(settings, settled(settings, list, "Front door", false));
        Host.waitUntil("the front door back in part-arm 1", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInServer.device(3).path("device_settings").path("partarm1_mode").asInt() == 1;
            }
        });

        // The siren row is found by its string resource title and, like sensor rows, must carry a
        // sensor_checkbox.
        CheckBox siren = rowCheckBox(settings, list, settings.getString(R.string.security_settings_voice_upon_detection));
        assertTrue(siren.isChecked());
        Host.tap(settings, siren);
        Host.waitUntil("no siren on part-arm 1", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInServer.gateway(1).path("gateway_settings").path("play_alert_siren_sound_partarm1").asInt() == 0;
            }
        });
        Host.tap(settings, settled(settings, list, settings.getString(R.string.security_settings_voice_upon_detection), false));
        Host.waitUntil("the siren on part-arm 1 again", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInServer.gateway(1).path("gateway_settings").path("play_alert_siren_sound_partarm1").asInt() == 1;
            }
        });

        // list is not final, so this final alias lets the anonymous Callable below use it.
        final ListView top = list;
        Host.waitUntil("the schedule entry back at the top", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // rowCheckBox left the list scrolled down, so each poll scrolls back to row 0
                // until the schedule details view is shown and can be tapped.
                top.setSelection(0);
                return settings.findViewById(R.id.textView_security_settings_schedule_details).isShown();
            }
        });
        Host.tap(settings, settings.findViewById(R.id.textView_security_settings_schedule_details));
        // Host.follow returns the activity started by the tap, which must be the schedule
        // calendar.
        assertTrue(Host.follow(20000) instanceof security_schedule);
    }

    /** User level 2 sees the modes and settings but can change none of them. */
    @Test
    public void levelTwoIsReadOnly() {
        HomeHost.freshBackEnd(new HomeHost.SeedChange() {
            @Override
            public void apply(ObjectNode seed) {
                // The seed stores the level as the string "2", not a number.
                HomeHost.owner(seed).put("user_level", "2");
            }
        });
        Activity home = Host.signIn();
        Activity security = openSecurity(home);
        View arm = security.findViewById(R.id.toggle_security_arm);
        assertFalse(arm.isEnabled());
        Host.tap(security, arm);
        Host.idle();
        // The tap on the disabled toggle must leave the seeded mode "DISARM" on the gateway.
        assertEquals("DISARM", alarmMode());

        // The same home activity is reused, so openSecuritySettings opens the security screen
        // again before going to its settings.
        Activity settings = openSecuritySettings(home);
        assertFalse(settings.findViewById(R.id.security_settings_enable_schedule_cb).isEnabled());
        assertFalse(settings.findViewById(R.id.textView_security_settings_schedule_details).isEnabled());
        ListView list = (ListView) settings.findViewById(R.id.security_settings_devices_list);
        assertFalse(rowCheckBox(settings, list, "Front door").isEnabled());
    }

    /**
     * Job 14: the week's schedules show; one is added, one changed (keeping its name) and one
     * deleted on the gateway.
     */
    @Test
    public void scheduleCalendarAddsChangesAndDeletes() {
        final security_schedule calendar = openCalendar();
        final ListView week = (ListView) calendar.findViewById(R.id.view1);
        Host.waitForText(calendar, "Working days");

        // add a one-time part-arm-1 schedule from 02:xx to 03:xx today (xx: now's five-minute step)
        final int before = java.util.Calendar.getInstance().get(java.util.Calendar.MINUTE) / 5 * 5;
        Host.tap(calendar, calendar.findViewById(R.id.imageButton1));
        final Activity add = Host.follow(20000);
        Host.tap(add, add.findViewById(R.id.radioButton4));
        // Offset 0 picks today's date in the end date field.
        SystemHost.pickDate(add, R.id.editText3, 0);
        ((Spinner) add.findViewById(R.id.spinner1)).setSelection(2);
        ((Spinner) add.findViewById(R.id.spinner3)).setSelection(3);
        // Idling lets the spinners' selection listeners run before save is tapped.
        Host.idle();
        Host.tap(add, add.findViewById(R.id.button2));
        Host.waitUntil("the new schedule on the gateway", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JsonNode s = schedule("Partial arm 1");
                // The start date has the form "yyyy-MM-dd HH:mm:ss", so characters 11 to 13 are
                // the hour ("02") and 14 to 16 are the minutes. For "… 02:35:00" the minutes are
                // 35.
                int minutes = s == null ? -1 : Integer.parseInt(s.path("event_start_date").asText().substring(14, 16));
                // Minutes round down to a five-minute step, for example 39 gives 35. Both before
                // and after are accepted because the step can change while the test runs: 14:39
                // gives 35 and 14:40 gives 40.
                int after = java.util.Calendar.getInstance().get(java.util.Calendar.MINUTE) / 5 * 5;
                return s != null && s.path("alarm_mode").asInt() == 2
                        && s.path("event_start_date").asText().substring(11, 13).equals("02")
                        && (minutes == before || minutes == after) && add.isFinishing();
            }
        });

        // change the first row's (a weekly schedule's) end time to 18:00
        Host.tap(calendar, week.getChildAt(0).findViewById(R.id.textView3));
        // Tapping the first row's textView3 opens the modify screen for that row.
        Activity modify = Host.follow(20000);
        ((Spinner) modify.findViewById(R.id.spinner7)).setSelection(18);
        Host.idle();
        Host.tap(modify, modify.findViewById(R.id.button2));
        Host.waitUntil("the changed end time on the gateway", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Schedule 501 is the first row, "Working days", as the assertion after this wait
                // also checks.
                JsonNode s = byId(501);
                return s != null && s.path("event_stop_date").asText().endsWith(" 18:00:00");
            }
        });
        // Changing only the end time must leave the description as it was.
        assertEquals("Working days", byId(501).path("description").asText());

        // delete the first row
        final int count = schedules().size();
        // The first row's imageView2 starts the delete screen, and its button3 confirms the
        // delete.
        Host.tap(calendar, week.getChildAt(0).findViewById(R.id.imageView2));
        final Activity delete = Host.follow(20000);
        Host.tap(delete, delete.findViewById(R.id.button3));
        Host.waitUntil("the schedule deleted on the gateway", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait needs both one fewer schedule and the delete screen finishing.
                return schedules().size() == count - 1 && delete.isFinishing();
            }
        });
    }

    /** Job 14: a week that cannot be read, for a dropped session or an unreachable gateway, leaves the calendar usable. */
    @Test
    public void scheduleCalendarWeekThatFailsLeavesItUsable() {
        security_schedule calendar = openCalendar();
        Host.waitForText(calendar, "Working days");
        // SystemHost.weeksThatFailLeaveItUsable performs the failing-week checks on the calendar
        // once its first week has loaded.
        SystemHost.weeksThatFailLeaveItUsable(calendar);
    }

    /**
     * Job 14's overlap rule: a schedule that overlaps another is refused and the overlap dialog
     * lists the other, which can be deleted from there; an end before the start is refused.
     */
    @Test
    public void overlappingScheduleIsListedAndCanBeRemoved() {
        security_schedule calendar = openCalendar();
        Host.tap(calendar, calendar.findViewById(R.id.imageButton1));
        final security_schedule_add add = (security_schedule_add) Host.follow(20000);
        // This baseline count must be unchanged after the refused save.
        int before = schedules().size();

        // end before start: refused, the screen stays
        SystemHost.pickDate(add, R.id.editText3, 0);
        ((Spinner) add.findViewById(R.id.spinner1)).setSelection(12);
        ((Spinner) add.findViewById(R.id.spinner3)).setSelection(11);
        // The start hour 12 and end hour 11 on the same picked day make the end come before the
        // start.
        Host.idle();
        Host.tap(add, add.findViewById(R.id.button2));
        Host.waitUntil("the refusal", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast("The end must be after the start");
            }
        });
        assertEquals(before, schedules().size());
        // The refused add screen stays open, and the next step reuses it.
        assertFalse(add.isFinishing());

        // every day 10:xx-11:xx overlaps "Working days"
        Host.tap(add, add.findViewById(R.id.radioButton7));
        ((Spinner) add.findViewById(R.id.spinner5)).setSelection(10);
        ((Spinner) add.findViewById(R.id.spinner7)).setSelection(11);
        // radioButton7 with hours 10 to 11 gives a schedule that overlaps "Working days", as the
        // comment above states.
        Host.idle();
        Host.tap(add, add.findViewById(R.id.button2));
        Host.waitUntil("the overlap dialog", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The overlap dialog is recognised by a view1 list inside the latest dialog. Other
                // dialogs have none and return null from findViewById.
                return ShadowDialog.getLatestDialog().findViewById(R.id.view1) != null;
            }
        });
        assertFalse(add.isFinishing());
        Dialog overlap = ShadowDialog.getLatestDialog();
        assertNotNull(overlap);
        ListView others = (ListView) overlap.findViewById(R.id.view1);
        // The first row of the overlap list must name the overlapped schedule.
        assertTrue(HomeHost.holdsText(others.getChildAt(0), "Working days"));
        // The delete is clicked inside the dialog directly with performClick, not through
        // Host.tap.
        others.getChildAt(0).findViewById(R.id.imageView2).performClick();
        Host.waitUntil("the overlapped schedule deleted", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The overlapped schedule 501 must be gone from the gateway.
                return byId(501) == null;
            }
        });
    }

    /**
     * Job 14: a night schedule's dates picked before its hours are the ones it keeps: the start
     * the day after tomorrow at 21:00, the end the day after at 01:30.
     */
    @Test
    public void changedScheduleKeepsThePickedDates() {
        security_schedule calendar = openCalendar();
        Host.waitForText(calendar, "Working days");
        // Offset 1 moves the calendar to the week that holds tomorrow's "Night part arm".
        SystemHost.pickDate(calendar, R.id.editText1, 1); // the week of tomorrow's "Night part arm"
        HomeHost.clickRowWithText(calendar, (ListView) calendar.findViewById(R.id.view1), "Night part arm");
        Activity modify = Host.follow(20000);
        // pickDate returns the picked date as text, which the wait later matches. Here the start
        // is two days ahead and the end three days ahead.
        final String start = SystemHost.pickDate(modify, R.id.editText2, 2);
        ((Spinner) modify.findViewById(R.id.spinner1)).setSelection(21);
        Host.idle();
        final String end = SystemHost.pickDate(modify, R.id.editText3, 3);
        ((Spinner) modify.findViewById(R.id.spinner3)).setSelection(1);
        Host.idle();
        Host.tap(modify, modify.findViewById(R.id.button2));
        Host.waitUntil("the picked dates on the gateway", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JsonNode s = byId(502);
                // The match is exact, so both the picked dates and the set hours must reach the
                // gateway unchanged.
                return s.path("event_start_date").asText().equals(start + " 21:00:00")
                        && s.path("event_stop_date").asText().equals(end + " 01:30:00");
            }
        });
    }

    /** Job 14: a schedule that ends the day after it starts keeps its end date when sent back unchanged. */
    @Test
    public void scheduleSentBackKeepsItsEndDate() {
        HomeHost.freshBackEnd(new HomeHost.SeedChange() {
            @Override
            public void apply(ObjectNode seed) {
                // Index 1 of gateway 0's seeded security schedules is the one changed here, the
                // same "Night part arm" row opened below, and its end is moved to a date-template
                // value.
                ObjectNode night = (ObjectNode) seed.get("gateways").get(0).get("schedules").get("security").get(1);
                night.put("event_stop_date", "{today:+2d} 01:30:00");
            }
        });
        security_schedule calendar = openCalendar();
        Host.waitForText(calendar, "Working days");
        SystemHost.pickDate(calendar, R.id.editText1, 1); // the week of tomorrow's "Night part arm"
        HomeHost.clickRowWithText(calendar, (ListView) calendar.findViewById(R.id.view1), "Night part arm");
        Activity modify = Host.follow(20000);
        Host.idle();
        // Save is tapped without changing any field, so the end date must come back as seeded.
        Host.tap(modify, modify.findViewById(R.id.button2));
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DATE, 2);
        // The expected end date is today plus 2, formatted like the gateway's date part, so it
        // matches the seeded end template.
        final String end = new java.text.SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        Host.waitUntil("the end date kept on the gateway", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The toast shows the save went through, and the end date must still be two days
                // ahead at 01:30.
                return ShadowToast.showedToast("Schedule modified")
                        && byId(502).path("event_stop_date").asText().equals(end + " 01:30:00");
            }
        });
    }

    /**
     * Job 14: a new schedule keeps the title typed without the keyboard's Done, and its start
     * stays today when the end date (tomorrow) was picked before the start hour.
     */
    @Test
    public void newScheduleKeepsTheTypedTitleAndItsStartDate() {
        security_schedule calendar = openCalendar();
        Host.tap(calendar, calendar.findViewById(R.id.imageButton1));
        Activity add = Host.follow(20000);
        ((EditText) add.findViewById(R.id.editText1)).setText("Late guests");
        // The end date, tomorrow, is picked before any start hour is set, which is the order this
        // test needs.
        final String end = SystemHost.pickDate(add, R.id.editText3, 1);
        // The start date is expected to stay today, formatted at the moment the test runs.
        final String start = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        ((Spinner) add.findViewById(R.id.spinner1)).setSelection(20);
        ((Spinner) add.findViewById(R.id.spinner3)).setSelection(2);
        Host.idle();
        Host.tap(add, add.findViewById(R.id.button2));
        Host.waitUntil("the typed title and both dates on the gateway", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JsonNode s = schedule("Late guests");
                // Only the date and hour are checked, by prefix. The minutes depend on the current
                // time.
                return s.path("event_start_date").asText().startsWith(start + " 20:")
                        && s.path("event_stop_date").asText().startsWith(end + " 02:");
            }
        });
    }

    /** Job 15: the pre-alarm screen lists the detectors with pre-alarm and turns one off. */
    @Test
    public void preAlarmPerDetector() {
        Activity home = Host.signIn();
        HomeHost.waitForXmpp("owner");
        // the settings list offers pre-alarm once a detector that has it was looked at
        HomeHost.tapDiamond(home, home.findViewById(R.id.home_btn_system));
        // Opening the system screen and one detector is what makes the settings list offer
        // pre-alarm, as the comment above states.
        Activity system = Host.follow(20000);
        HomeHost.clickRowWithText(system, (ListView) system.findViewById(R.id.devices_list), "Hall motion camera");
        Activity detector = Host.follow(20000);
        // The wait ends once the detector screen shows the camera's name, meaning the detector has
        // been looked at.
        SystemHost.waitForViewText((TextView) detector.findViewById(R.id.videos_settings_camera_name_edit), "Hall motion camera");
        // The original home activity is used again to reach settings.
        HomeHost.tapDiamond(home, home.findViewById(R.id.home_btn_settings));
        Activity settings = Host.follow(20000);
        HomeHost.clickRowWithText(settings, (ListView) settings.findViewById(R.id.listViewSettings),
                settings.getString(R.string.titleprealarm));
        final Activity preAlarm = Host.follow(20000);
        assertTrue(preAlarm instanceof PreAlarmSettingActivity);
        Host.onTop(preAlarm);
        ListView list = (ListView) preAlarm.findViewById(R.id.pre_alarm_list);
        Host.waitForText(preAlarm, "Hall motion camera");
        // Only one detector in the seed has pre-alarm, so the list must have exactly one row.
        assertEquals(1, list.getCount());
        final CheckBox check = (CheckBox) list.getChildAt(0).findViewById(R.id.pre_alarm_check);
        assertTrue(check.isChecked());
        Host.tap(preAlarm, check);
        Host.waitUntil("pre-alarm off on the detector and on the screen", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list and its first row are looked up again on each poll, because a reload
                // can replace the row views. Device 2's pre_push must be 0.
                return StandInServer.device(2).path("device_settings").path("pre_push").asInt() == 0
                        && !((CheckBox) ((ListView) preAlarm.findViewById(R.id.pre_alarm_list)).getChildAt(0)
                                .findViewById(R.id.pre_alarm_check)).isChecked();
            }
        });
    }

    // ---------------------------------------------------------------- the way there

    private static Activity openSecurity(Activity home) {
        // The security screen opens from the home screen's security button through tapDiamond.
        HomeHost.tapDiamond(home, home.findViewById(R.id.home_btn_security));
        Activity security = Host.follow(20000);
        assertTrue(security instanceof SecurityActivity);
        Host.onTop(security);
        return security;
    }

    private static Activity openSecuritySettings(Activity home) {
        Activity security = openSecurity(home);
        // The settings menu item is fed straight to onOptionsItemSelected as a RoboMenuItem,
        // without opening the action bar menu.
        security.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        Activity settings = Host.follow(20000);
        assertTrue(settings instanceof SecuritySettingsActivity);
        Host.onTop(settings);
        // This returns only after the devices list shows "Front door", so callers can look up rows
        // right away.
        Host.waitForText(settings, "Front door");
        return settings;
    }

    private static security_schedule openCalendar() {
        Activity settings = openSecuritySettings(Host.signIn());
        // The calendar opens from the schedule details entry, the same path
        // securitySettingsChangeTheGateway checks.
        Host.tap(settings, settings.findViewById(R.id.textView_security_settings_schedule_details));
        return (security_schedule) Host.follow(20000);
    }

    /** The part-arm check box of the row titled title (scrolled into view). */
    private static CheckBox rowCheckBox(Activity a, final ListView list, final String title) {
        // A one-element array lets the anonymous Callable hand the found box back to this method.
        final CheckBox[] box = new CheckBox[1];
        Host.waitUntil("a row \"" + title + "\"", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < list.getCount(); i++) {
                    // A ListView holds child views only for visible rows, so each position is
                    // scrolled into view and laid out before its children are searched.
                    list.setSelection(i);
                    Host.idle();
                    for (int c = 0; c < list.getChildCount(); c++) {
                        View row = list.getChildAt(c);
                        // A row counts only if it holds the title and has a sensor_checkbox.
                        if (HomeHost.holdsText(row, title) && row.findViewById(R.id.sensor_checkbox) != null) {
                            box[0] = (CheckBox) row.findViewById(R.id.sensor_checkbox);
                            return true;
                        }
                    }
                }
                // Returning false asks Host.waitUntil to try again, for example while the list is
                // still loading.
                return false;
            }
        });
        // box[0] is set only when the Callable returned true.
        return box[0];
    }

    /**
     * The row's box once the screen has shown it in this state for a second: the reloads that
     * follow a change (live updates, cached reads) have settled, as a user would see before tapping.
     */
    private static CheckBox settled(final Activity a, final ListView list, final String title, final boolean checked) {
        final CheckBox[] box = new CheckBox[1];
        // since[0] is 0 until the box is first seen in the wanted state. It records when that
        // streak began.
        final long[] since = {0};
        Host.waitUntil(title + " settled", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The box is found again on every poll, because reloads can rebuild the row views.
                box[0] = rowCheckBox(a, list, title);
                if (box[0].isChecked() != checked) {
                    // Any poll that sees the wrong state restarts the one-second streak.
                    since[0] = 0;
                    return false;
                }
                since[0] = since[0] == 0 ? System.currentTimeMillis() : since[0];
                // For example, a first match at 5000 ms sets since to 5000. A poll at 5600 ms
                // returns false, and one at 6100 ms returns true because 1100 is more than 1000.
                return System.currentTimeMillis() - since[0] > 1000;
            }
        });
        return box[0];
    }

    private static int top(View v) {
        int[] at = new int[2];
        // getLocationInWindow fills at with x and y, so at[1] is the view's top in window
        // coordinates.
        v.getLocationInWindow(at);
        return at[1];
    }

    private static String alarmMode() {
        // The mode is read as text, so callers compare it with names such as "ARM" or "DISARM".
        return StandInServer.gateway(1).path("gateway_settings").path("alarm_mode").asText();
    }

    private static JsonNode schedules() {
        // Every schedule helper reads gateway 1's "security" schedules.
        return StandInServer.state().schedulesCopy(1, "security");
    }

    private static JsonNode schedule(String description) {
        for (JsonNode s : schedules()) {
            // Returns the first schedule with this exact description, or null if none has it.
            if (description.equals(s.path("description").asText())) {
                return s;
            }
        }
        return null;
    }

    private static JsonNode byId(int id) {
        for (JsonNode s : schedules()) {
            // Matches on event_id, for example 501 for "Working days". Returns null once the
            // schedule is deleted.
            if (s.path("event_id").asInt() == id) {
                return s;
            }
        }
        return null;
    }
}
