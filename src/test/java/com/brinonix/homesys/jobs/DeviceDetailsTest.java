package com.brinonix.homesys.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brinonix.homesys.R;
import com.brinonix.homesys.launch.Host;
import com.brinonix.homesys.launch.Hosted;
import com.brinonix.homesys.view.WebViewActivity;

import java.util.concurrent.Callable;

import org.codehaus.jackson.JsonNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.StandInServer;

/**
 * Job 32's settings by kind of device (curtain set-up and test, alarm-bridge pulses, multisensor
 * inputs, test page and removal) and job 25's valve temperatures, window and key lock, which the
 * device details screen edits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class DeviceDetailsTest extends Hosted {

    @Before
    public void backEnd() {
        Host.freshBackEnd();
    }

    @After
    public void settle() {
        SystemHost.settle();
    }

    /**
     * Opens the system screen, taps the device's row, and waits until the name field shows the
     * device. Reads of prefilled fields in the tests come after this wait.
     */
    private static Activity details(String device) {
        Activity system = Host.open(R.id.home_btn_system);
        Activity details = SystemHost.clickRow(system, device);
        SystemHost.waitForViewText((EditText) details.findViewById(R.id.videos_settings_camera_name_edit), device);
        return details;
    }

    /** Curtain set-up: calibration, blind or shade, the blind's tilt, and the test run. */
    @Test
    public void curtainCalibrationTypeTiltAndTest() {
        Activity d = details("Living room blind");
        d.findViewById(R.id.calibration_btn).performClick();
        SystemHost.waitForDevice(9, "device_settings", "curtain_init", "1");

        EditText tilt = (EditText) d.findViewById(R.id.input_slat);
        assertEquals("45.0", tilt.getText().toString());
        // The field rewrites typed text into one-decimal form ("30" becomes "30.0"), and that form
        // is the value stored for curtain_tilt.
        tilt.setText("30");
        assertEquals("30.0", tilt.getText().toString());
        d.findViewById(R.id.submit_btn).performClick();
        SystemHost.waitForDevice(9, "device_settings", "curtain_tilt", "30.0");

        d.findViewById(R.id.test_btn).performClick();
        // Only the first entry of gateway 1's logs list is compared, so the poll succeeds only
        // once the test entry sits at index 0.
        Host.waitUntil("the test logged", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInServer.state().listCopy(1, "logs").get(0).path("desc").asText().equals("Living room blind tested");
            }
        });

        d.findViewById(R.id.curtain_select_btn).performClick();
        Host.idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker np = (NumberPicker) picker.findViewById(R.id.scene_picker);
        np.setValue(1); // "Shade", as the wheel turned by a finger reports it
        // NumberPicker.setValue does not call the value-change listener, so the test calls it by
        // hand with old value 0 and new value 1.
        shadowOf(np).getOnValueChangeListener().onValueChange(np, 0, 1);
        picker.findViewById(R.id.scene_play).performClick();
        // Choosing wheel index 1 (Shade) stores curtain_type "2", and with Shade chosen the tilt
        // setting is hidden, as the last assertion checks.
        SystemHost.waitForDevice(9, "device_settings", "curtain_type", "2");
        SystemHost.waitForViewText((TextView) d.findViewById(R.id.curtain_name), "Shade");
        assertFalse(d.findViewById(R.id.Slat_setting).isShown());
    }

    /** Alarm-bridge pulses: an output switched on with no pulse length is refused, then sent. */
    @Test
    public void alarmBridgePulsesNeedALength() {
        Activity d = details("Alarm bridge");
        EditText pulse1 = (EditText) d.findViewById(R.id.input_pulse_1);
        assertEquals("1", pulse1.getText().toString());
        assertFalse(d.findViewById(R.id.input_pulse_2).isEnabled());
        pulse1.setText("");
        d.findViewById(R.id.confirm_btn).performClick();
        // With output 1's pulse empty, confirming shows this refusal, and bdg_p1 still holds its
        // earlier 1 because nothing was sent.
        assertEquals("Output 1 Pulse is invalid", dialogText());
        assertEquals(1, SystemHost.device(14, "device_state", "bdg_p1").asInt());

        pulse1.setText("250");
        // Switching output 3's pulse off makes the send store 0 for bdg_p3 beside the new 250 for
        // bdg_p1.
        d.findViewById(R.id.group_3_pulse_no).performClick();
        d.findViewById(R.id.confirm_btn).performClick();
        SystemHost.waitForDevice(14, "device_state", "bdg_p1", "250");
        assertEquals(0, SystemHost.device(14, "device_state", "bdg_p3").asInt());
        Host.waitUntil("the success dialog", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Success".equals(dialogText());
            }
        });
    }

    /** Multisensor inputs: each input's name and its NC / NO type. */
    @Test
    public void multisensorInputNamesAndTypes() {
        Activity d = details("Window multisensor");
        EditText name2 = (EditText) d.findViewById(R.id.input_type_2);
        assertEquals("Cellar door", name2.getText().toString());
        name2.setText("Garage door");
        d.findViewById(R.id.group_2_type_no).performClick();
        d.findViewById(R.id.submit).performClick();
        // Polls because the success dialog appears only after the back end answers; dialogText
        // returns null until then.
        Host.waitUntil("the success dialog", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Success".equals(dialogText());
            }
        });
        assertEquals("Garage door", SystemHost.device(15, "device_settings", "int2_name").asText());
        // Choosing NO for input 2 stores mode 2 for it, while input 1, left alone, keeps mode 1.
        assertEquals(2, SystemHost.device(15, "device_settings", "int2_mode").asInt());
        assertEquals(1, SystemHost.device(15, "device_settings", "int1_mode").asInt());
    }

    /** The device test page, and removing the device after the confirmation. */
    @Test
    public void testPageAndRemoval() {
        final Activity d = details("Front door");
        d.findViewById(R.id.btnRight).performClick();
        Intent page = SystemHost.nextStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The record that the removal below deletes has id 3, the same number that ends this page
        // URL.
        assertTrue(page.getStringExtra("webViewURL").endsWith("/mobile/test_device/1/3"));

        d.findViewById(R.id.btnLeft).performClick();
        Host.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitUntil("the device removed and its page closed", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInServer.device(3) == null && d.isFinishing();
            }
        });
    }

    /** Job 25: a valve's eco temperature, open-window detection and key lock, sent on leaving. */
    @Test
    public void radiatorValveTemperatureWindowAndKeyLock() {
        Activity d = details("Bedroom radiator");
        TextView eco = (TextView) d.findViewById(R.id.number_pick);
        // Fahrenheit is rounded to a whole number: 17.0 °C is 62.6 °F, shown as 63, and 19.0 °C
        // after the picker is 66.2 °F, shown as 66.
        assertEquals("17.0 C° / 63 F°", eco.getText().toString());
        eco.performClick();
        Host.idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.numberPicker1)).setValue(8); // two above 17.0
        picker.findViewById(R.id.button1).performClick();
        assertEquals("19.0 C° / 66 F°", eco.getText().toString());
        d.findViewById(R.id.tb_open_windows).performClick();
        d.findViewById(R.id.tb_keylock).performClick();
        // Nothing is sent while the toggles change; only leaving with Back sends them. The wait
        // therefore follows the back press, and comfort_temperature stays at its 21.0.
        d.onBackPressed();
        SystemHost.waitForDevice(11, "device_state", "eco_temperature", "19.0");
        assertEquals(21.0, SystemHost.device(11, "device_state", "comfort_temperature").asDouble(), 0.01);
        assertEquals(0, SystemHost.device(11, "device_state", "open_window_setting").asInt());
        assertEquals(1, SystemHost.device(11, "device_state", "key_lock").asInt());
    }

    /**
     * Idles first so a dialog posted by a click is shown before it is read. Returns null when
     * there is no dialog or the dialog has no msgView, so it can be polled safely before any
     * dialog appears.
     */
    private static String dialogText() {
        Host.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView msg = dialog == null ? null : (TextView) dialog.findViewById(R.id.msgView);
        return msg == null ? null : msg.getText().toString();
    }
}
