package com.brinonix.homesys.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.brinonix.homesys.R;
import com.brinonix.homesys.launch.Host;
import com.brinonix.homesys.launch.Hosted;
import com.brinonix.homesys.view.RemoteActivity;
import com.brinonix.homesys.view.RemoteDetailsActivity;

import java.util.concurrent.Callable;

import org.codehaus.jackson.JsonNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.StandInServer;

/** Jobs 29 and 30: IR remotes with their number pad, and renaming a remote. */
@RunWith(RobolectricTestRunner.class)
public class RemoteJobsTest extends Hosted {

    @Before
    public void backEnd() {
        Host.freshBackEnd();
    }

    @After
    public void settle() {
        SystemHost.settle();
    }

    /**
     * Job 29: a TV remote (with the temperature sensors listed under its keys): its power key,
     * then a number key from its number pad, played by the IR blaster.
     */
    @Test
    public void remoteKeysAndNumberPad() {
        Activity remotes = Host.open(R.id.home_btn_remote);
        Activity tv = SystemHost.clickRow(remotes, "Living room TV");
        assertTrue(tv instanceof RemoteActivity);
        waitForLearnt(tv, R.id.key_power);
        final ListView climate = (ListView) tv.findViewById(R.id.lv_tempList);
        Host.waitUntil("the temperature sensor under the keys", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return climate.getAdapter() != null && climate.getAdapter().getCount() == 1;
            }
        });
        tv.findViewById(R.id.key_power).performClick();
        waitForPlayed("subdevice_id", "13", "command", "11");

        Activity pad = SystemHost.click(tv.findViewById(R.id.key_number));
        waitForLearnt(pad, R.id.number_5);
        pad.findViewById(R.id.number_5).performClick();
        waitForPlayed("remote_id", "1", "key", "5");
    }

    /** Job 30: a remote renamed from its details (long press on the list, then the name field). */
    @Test
    public void renameARemote() {
        Activity remotes = Host.open(R.id.home_btn_remote);
        Activity details = longPressAndChoose(remotes, "Ceiling fan");
        assertTrue(details instanceof RemoteDetailsActivity);
        EditText name = (EditText) details.findViewById(R.id.remote_name);
        SystemHost.waitForViewText(name, "Ceiling fan");
        name.setText("Bedroom fan");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.waitUntil("the remote renamed", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return remote(3).path("name").asText().equals("Bedroom fan");
            }
        });
        assertEquals(7, remote(3).path("commands").size());
    }

    /** Job 29's rule: only the keys a remote learnt are live; an air conditioner's keys use its own commands. */
    @Test
    public void onlyLearntKeysPlay() {
        Activity remotes = Host.open(R.id.home_btn_remote);
        Activity fan = SystemHost.clickRow(remotes, "Ceiling fan");
        waitForLearnt(fan, R.id.key_power);
        assertFalse(fan.findViewById(R.id.key_mute).isSelected());
        fan.findViewById(R.id.key_mute).performClick();
        Host.idle();
        assertEquals(0, StandInServer.state().listCopy(1, "ir_played").size());
        fan.finish();

        Activity air = SystemHost.clickRow(remotes, "Bedroom air conditioner");
        waitForLearnt(air, R.id.key_cold);
        air.findViewById(R.id.key_cold).performClick();
        waitForPlayed("subdevice_id", "13", "command", "41");
    }

    // ------------------------------------------------------------------ helpers

    /** Long-presses the list row with this text and chooses the first entry of its context menu. */
    static Activity longPressAndChoose(Activity a, String text) {
        View row = SystemHost.row(a, text);
        assertTrue(row.performLongClick());
        Host.idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 0, 0);
        return Host.follow(20000);
    }

    static JsonNode remote(int id) {
        for (JsonNode r : StandInServer.state().listCopy(1, "remotes")) {
            if (r.path("id").asInt() == id) {
                return r;
            }
        }
        return null;
    }

    /** Waits until the key shows as learnt (selected) once the remote has loaded. */
    static void waitForLearnt(final Activity a, final int key) {
        Host.waitUntil("key learnt", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(key).isSelected();
            }
        });
    }

    /** Waits until the last IR play the stand-in recorded has these two values. */
    static void waitForPlayed(final String k1, final String v1, final String k2, final String v2) {
        Host.waitUntil("played " + v1 + "/" + v2, 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JsonNode played = StandInServer.state().listCopy(1, "ir_played");
                JsonNode last = played.size() == 0 ? null : played.get(played.size() - 1);
                return last != null && v1.equals(last.path(k1).asText()) && v2.equals(last.path(k2).asText());
            }
        });
    }
}
