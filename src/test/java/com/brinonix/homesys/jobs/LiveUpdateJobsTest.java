/*
 * Robolectric tests that sign in, wait for the live-update connection, then change data through
 * HomeHost.OtherPhone calls to the back end and poll until the open screen shows the change. Each
 * poll uses Host.waitUntil with a 20-second limit. The other phone acts only after waitForXmpp
 * returns for the signed-in user. The push test skips the network and calls
 * GcmIntentService.onMessageReceived directly, then checks which activity it started. Helpers read
 * back-end state (alertIsNew), count list rows (rows) and read a CustomButton badge by reflection
 * (badge).
 */
package com.brinonix.homesys.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brinonix.homesys.R;
import com.brinonix.homesys.launch.Host;
import com.brinonix.homesys.launch.Hosted;
import com.brinonix.homesys.pushgcm.GcmIntentService;
import com.brinonix.homesys.view.AlertDetailActivity;
import com.brinonix.homesys.view.DialogActivity;
import com.brinonix.homesys.view.LoginActivity;
import com.brinonix.homesys.view.widgets.CustomButton;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.backend.StandInServer;

/** Jobs 45 (live updates over XMPP, kick_subuser) and 46 (alert push). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HomeHost.RegisteringContext.class)
public class LiveUpdateJobsTest extends Hosted {

    /**
     * Used only to build request bodies as ObjectNode trees.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    @Before
    public void backEnd() {
        // Runs before each test, so expected counts such as one new alert and two gateways hold
        // from the start.
        Host.freshBackEnd();
    }


    /**
     * Job 45: changes made on the stand-in by another phone show on the open screen: a new alert
     * on the home badge, a new gateway name in the home title, a new alarm mode on the security
     * screen.
     */
    @Test
    public void anotherPhonesChangesShowOnTheOpenScreen() {
        Activity home = Host.signIn();
        Host.onTop(home);
        HomeHost.waitForXmpp("owner");
        final CustomButton alerts = (CustomButton) home.findViewById(R.id.home_btn_alerts);
        // badge returns null while the badge is hidden, and "1".equals(null) is false, so this
        // keeps polling until the badge is both shown and set to 1.
        Host.waitUntil("the badge of the seeded new alert", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "1".equals(badge(alerts));
            }
        });
        HomeHost.OtherPhone other = new HomeHost.OtherPhone();
        ObjectNode panic = JSON.createObjectNode();
        // Builds {"gateway_command":{"panic":"1"}}, which the next wait expects to add one alert
        // and move the badge from 1 to 2.
        panic.putObject("gateway_command").put("panic", "1");
        other.call("POST", "/gateway/1", panic);
        Host.waitUntil("the new alert counted on the home screen", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "2".equals(badge(alerts));
            }
        });
        ObjectNode rename = JSON.createObjectNode();
        rename.putObject("gateway_settings").put("gateway_name", "Beach house");
        other.call("PUT", "/gateway/1", rename);
        Host.waitForTitle(home, "Beach house");

        // Host.follow takes the activity that the tap started, waiting up to 20 seconds.
        HomeHost.tapDiamond(home, home.findViewById(R.id.home_btn_security));
        Activity security = Host.follow(20000);
        Host.onTop(security);
        // The arm toggle is read before the mode changes, so the wait below sees its selected
        // state flip.
        final View arm = security.findViewById(R.id.toggle_security_arm);
        ObjectNode mode = JSON.createObjectNode();
        mode.putObject("gateway_settings").put("alarm_mode", "ARM");
        other.call("PUT", "/gateway/1", mode);
        Host.waitUntil("full arm shown on the security screen", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return arm.isSelected();
            }
        });
    }

    /**
     * Job 45: a gateway another phone adds to the account shows on the open gateway list, and a
     * device it renames shows its new name on the open device page.
     */
    @Test
    public void anotherPhonesNewGatewayAndDeviceNameShowOnTheOpenScreen() {
        // Signing in from the login screen with these credentials lands on the gateway list, which
        // the first wait expects to hold two rows.
        Activity gateways = Host.signIn(Host.start(LoginActivity.class), Host.OWNER, Host.PASSWORD);
        Host.onTop(gateways);
        HomeHost.waitForXmpp("owner");
        ListView list = (ListView) gateways.findViewById(R.id.listViewGateway);
        Host.waitUntil("the two gateways listed", 20000, rows(list, 2));
        ObjectNode code = JSON.createObjectNode();
        code.put("access_code", "NEWGATEWAY000001");
        HomeHost.OtherPhone other = new HomeHost.OtherPhone();
        // Registers a gateway by access code for the same account, which the next wait expects to
        // raise the row count from 2 to 3.
        other.call("POST", "/reggw", code);
        Host.waitUntil("the new gateway listed", 20000, rows(list, 3));

        Activity home = Host.firstGateway(gateways);
        Host.onTop(home);
        HomeHost.tapDiamond(home, home.findViewById(R.id.home_btn_system));
        // Host.next(home) is the system screen opened by the tap; its row for the device opens the
        // device page.
        Activity details = SystemHost.clickRow(Host.next(home), "Living room motion");
        Host.onTop(details);
        EditText name = (EditText) details.findViewById(R.id.videos_settings_camera_name_edit);
        SystemHost.waitForViewText(name, "Living room motion");
        ObjectNode rename = JSON.createObjectNode();
        rename.putObject("device_settings").put("name", "Hall motion");
        // Renames device 1 of gateway 1, the device whose name field the page already shows.
        other.call("PUT", "/gateway/1/device/1", rename);
        SystemHost.waitForViewText(name, "Hall motion");
    }

    /** Job 45: a shared phone whose sharing the owner removes is sent back to the login screen. */
    @Test
    public void removedSharedPhoneIsLoggedOut() {
        final Activity home = Host.signInSharedPhone("sub-phone-udid-01");
        HomeHost.waitForXmpp("sub11");
        // Clears earlier started intents, so the getNextStartedActivity call below returns the one
        // started after the removal.
        HomeHost.forgetStarted();
        ObjectNode remove = JSON.createObjectNode();
        remove.put("action", "delsubuser");
        remove.put("udid", "sub-phone-udid-01");
        // The udid matches the one the shared phone signed in with, so this removal is aimed at
        // that phone.
        new HomeHost.OtherPhone().call("POST", "/appMain", remove);
        Host.waitUntil("the shared phone's home screen closed", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.isFinishing();
            }
        });
        Intent next = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Job 46: a push naming an alert opens that alert (left unread, without the remove button); a
     * push with only a text shows it in a dialog.
     */
    @Test
    public void pushOpensTheAlertOrShowsItsText() {
        Host.signIn();
        HomeHost.forgetStarted();
        GcmIntentService push = Robolectric.buildService(GcmIntentService.class).create().get();
        // A push carrying alert ids and a gateway id is expected to open the alert detail; the
        // next push carries only "message" and is expected to open a dialog.
        push.onMessageReceived(new RemoteMessage.Builder("push@example.test")
                .addData("aid", "a2003").addData("auid", "a2003").addData("gid", "1")
                .addData("alert", "Intrusion detected by Living room motion").build());
        Intent opened = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(AlertDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The "from" extra marks the detail as opened by a push, which the test ties to the hidden
        // remove button and the alert staying unread.
        assertEquals("GcmIntentServiceAlert", opened.getStringExtra("from"));
        final Activity detail = Host.start(AlertDetailActivity.class, opened);
        Host.waitForText(detail, "Intrusion detected by Living room motion");
        assertTrue(detail.findViewById(R.id.removeAlert).getVisibility() != View.VISIBLE);
        // Lets pending work finish before reading back-end state, so a late mark-as-read would
        // show up here.
        Host.idle();
        assertTrue(alertIsNew("a2003"));

        push.onMessageReceived(new RemoteMessage.Builder("push@example.test")
                .addData("message", "The system lost its power supply").build());
        opened = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), opened.getComponent().getClassName());
        Host.start(DialogActivity.class, opened);
        assertEquals("The system lost its power supply",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Scans gateway 1's alerts and returns the isNew flag of the one with this alert_id; an id
     * that is not found also gives false.
     */
    private static boolean alertIsNew(String id) {
        for (org.codehaus.jackson.JsonNode a : StandInServer.state().listCopy(1, "alerts")) {
            if (id.equals(a.path("alert_id").asText())) {
                return a.path("isNew").asBoolean();
            }
        }
        return false;
    }

    /**
     * Exact count, not at least n, so a list that overshoots keeps the wait failing.
     */
    private static Callable<Boolean> rows(final ListView list, final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == n;
            }
        };
    }

    /**
     * Reads the private fields isHidden and badgeNumber by name; a renamed field throws
     * NoSuchFieldException, and a hidden badge returns null whatever number it holds.
     */
    private static String badge(CustomButton b) throws Exception {
        Field hidden = CustomButton.class.getDeclaredField("isHidden");
        hidden.setAccessible(true);
        if ((Boolean) hidden.get(b)) {
            return null;
        }
        Field number = CustomButton.class.getDeclaredField("badgeNumber");
        number.setAccessible(true);
        return (String) number.get(b);
    }
}
