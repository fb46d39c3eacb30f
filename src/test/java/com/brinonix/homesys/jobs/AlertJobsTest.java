/*
 * Exercises the alert list, the alert detail and the alert notification settings screens against
 * StandInServer, checking both what the screens show and what the server holds. The class runs
 * with native graphics and the HomeHost.RegisteringContext shadow. Tests reach the list through
 * openAlerts and the settings through openAlertSettings, and read single alerts back from the
 * server with alert(). Some tests call HomeHost.freshBackEnd with a SeedChange before signing in,
 * which swaps the seed set by @Before for an edited one. Server effects arrive asynchronously, so
 * outcomes are polled with Host.waitUntil.
 */
package com.brinonix.homesys.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinonix.homesys.R;
import com.brinonix.homesys.launch.Host;
import com.brinonix.homesys.launch.Hosted;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.view.AlertActivity;
import com.brinonix.homesys.view.AlertDetailActivity;
import com.brinonix.homesys.view.contextualsettings.AlertContextualSettingsActivity;

import java.util.concurrent.Callable;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.StandInServer;

/** Jobs 16 (alerts: list, detail, read, delete) and 17 (alert notification settings). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HomeHost.RegisteringContext.class)
public class AlertJobsTest extends Hosted {

    @Before
    public void backEnd() {
        // Runs before every test; tests that need another seed call HomeHost.freshBackEnd again
        // after it.
        Host.freshBackEnd();
    }


    /**
     * Job 16: the list, then a new alert's detail with its recipients (each with the picture of
     * its kind: SMS, e-mail, call) and video; it is read now.
     */
    @Test
    public void alertDetailShowsRecipientsAndVideosAndMarksItRead() {
        // A precondition: alert a2003 starts as new, so its later read state can only come from
        // opening its detail.
        assertTrue(alert("a2003").path("isNew").asBoolean());
        AlertActivity alerts = openAlerts(Host.signIn());
        ListView list = (ListView) alerts.findViewById(R.id.listView1);
        HomeHost.clickRowWithText(alerts, list, "Intrusion detected by Living room motion");
        final Activity detail = Host.follow(20000);
        assertTrue(detail instanceof AlertDetailActivity);
        Host.waitForText(detail, "Intrusion detected by Living room motion");
        LinearLayout recipients = (LinearLayout) detail.findViewById(R.id.alert_detail_linear);
        // The detail must list three recipients, the first showing the seeded phone number.
        assertEquals(3, recipients.getChildCount());
        assertEquals("+33600000001", ((TextView) recipients.getChildAt(0).findViewById(R.id.row_info_recip)).getText().toString());
        int[] pictures = {R.drawable.picto_alert_sms, R.drawable.picto_alert_email, R.drawable.picto_alert_outcall};
        // Each icon is matched by the drawable resource it was created from, so the rows must come
        // in the order SMS, e-mail, call.
        for (int i = 0; i < pictures.length; i++) {
            View icon = recipients.getChildAt(i).findViewById(R.id.iconRecip);
            assertEquals(pictures[i], shadowOf(icon.getBackground()).getCreatedFromResId());
        }
        ListView videos = (ListView) detail.findViewById(R.id.listViewVid);
        // The list's adapter count includes header and footer views, so these are subtracted
        // before comparing with the one expected video.
        assertEquals(1, videos.getAdapter().getCount() - videos.getHeaderViewsCount() - videos.getFooterViewsCount());
        // Opening the detail marks the alert read on the server asynchronously, so its isNew flag
        // is polled until it turns false.
        Host.waitUntil("the alert read on the stand-in", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !alert("a2003").path("isNew").asBoolean();
            }
        });
    }

    /**
     * Job 16: one alert is deleted from its detail after confirming; two are deleted together
     * from the list; confirming an empty choice deletes nothing.
     */
    @Test
    public void deleteOneFromDetailAndTwoFromTheList() {
        final AlertActivity alerts = openAlerts(Host.signIn());
        // Waits for the owner's XMPP connection before deleting anything.
        HomeHost.waitForXmpp("owner");
        final ListView list = (ListView) alerts.findViewById(R.id.listView1);
        HomeHost.clickRowWithText(alerts, list, "Front door opened");
        Activity detail = Host.follow(20000);
        Host.waitForText(detail, "Front door opened");
        Host.tap(detail, detail.findViewById(R.id.removeAlert));
        // The delete icon opens a confirmation dialog; only its positive button sends the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The anonymous Callable below needs a final reference, and detail is not final.
        final Activity shown = detail;
        Host.waitUntil("the alert gone from the stand-in and its screen closed", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return alert("a2002") == null && shown.isFinishing();
            }
        });

        // back on the list: delete mode, an empty choice first, then both remaining alerts
        HomeHost.backTo(alerts);
        // Polls until both the list count and its child views are 2, so the checkboxes tapped
        // below exist.
        Host.waitUntil("two alerts listed", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == 2 && list.getChildCount() == 2;
            }
        });
        // The delete menu item turns on the list's selection mode with its checkboxes and the
        // btnLeft action.
        alerts.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        Host.idle();
        Host.tap(alerts, alerts.findViewById(R.id.btnLeft));
        // Confirming with nothing checked only shows this toast; the server still has both alerts.
        assertEquals("No element selected !", ShadowToast.getTextOfLatestToast());
        assertEquals(2, StandInServer.state().listCopy(1, "alerts").size());

        Host.tap(alerts, list.getChildAt(0).findViewById(R.id.checkbox));
        Host.tap(alerts, list.getChildAt(1).findViewById(R.id.checkbox));
        Host.tap(alerts, alerts.findViewById(R.id.btnLeft));
        // Done once the server has no alerts left and the screen shows its noalerts view.
        Host.waitUntil("no alert left on the stand-in nor on the screen", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInServer.state().listCopy(1, "alerts").size() == 0
                        && alerts.findViewById(R.id.noalerts).isShown();
            }
        });
    }

    /**
     * Job 17: the alert phones and e-mails are changed and kept when leaving the screen; push
     * notifications are turned off on the server.
     */
    @Test
    public void alertSettingsChangePhonesMailsAndPush() {
        final AlertContextualSettingsActivity settings = openAlertSettings(Host.signIn());
        final EditText phone1 = (EditText) settings.findViewById(R.id.alerts_phone1);
        // The edit waits until the seeded first phone is shown, so it changes the loaded form
        // rather than running before the settings arrive.
        Host.waitUntil("the alert phones", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "+33600000001".equals(phone1.getText().toString());
            }
        });
        phone1.setText("+33611111111");
        // Chooses call for the first phone; the gateway's first alert phone is later expected to
        // have type 1.
        Host.tap(settings, settings.findViewById(R.id.phone1_call));
        ((EditText) settings.findViewById(R.id.alerts_email2)).setText("neighbour@example.test");

        // The number of push registrations before the tap; afterwards there must be more.
        int pushes = StandInServer.state().pushRegistrationsCopy().size();
        Host.tap(settings, settings.findViewById(R.id.alert_push_cb));
        Host.waitUntil("push turned off on the server", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JsonNode all = StandInServer.state().pushRegistrationsCopy();
                // Push is off once the newest registration has remove "1" and HomeSysSettings
                // reports push as not wanted.
                return all.size() > 0 && "1".equals(all.get(all.size() - 1).path("remove").asText())
                        && !HomeSysSettings.isPushWanted(settings);
            }
        });
        assertTrue(StandInServer.state().pushRegistrationsCopy().size() > pushes);

        // Phones and e-mails are sent when leaving the screen, so the server is polled only after
        // the back press.
        settings.onBackPressed();
        Host.waitUntil("the new phone and e-mail on the gateway", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JsonNode s = StandInServer.gateway(1).path("gateway_settings");
                return "+33611111111".equals(s.path("alert_phones").get(0).path("number").asText())
                        && s.path("alert_phones").get(0).path("type").asInt() == 1
                        && "neighbour@example.test".equals(s.path("alert_emails").get(1).path("address").asText());
            }
        });
        // The screen closes after it sends the changes.
        Host.waitUntil("the screen closed", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return settings.isFinishing();
            }
        });
    }

    /** Job 17 on a gateway with one alert phone and one e-mail: the edited phone is kept. */
    @Test
    public void singleAlertPhoneIsKeptWhenLeaving() {
        HomeHost.freshBackEnd(new HomeHost.SeedChange() {
            @Override
            public void apply(ObjectNode seed) {
                // Removes the element at index 1 from both the alert phone and alert e-mail lists
                // of the first gateway's settings.
                JsonNode s = seed.get("gateways").get(0).path("gateway").path("gateway_settings");
                ((ArrayNode) s.get("alert_phones")).remove(1);
                ((ArrayNode) s.get("alert_emails")).remove(1);
            }
        });
        final AlertContextualSettingsActivity settings = openAlertSettings(Host.signIn());
        final EditText phone1 = (EditText) settings.findViewById(R.id.alerts_phone1);
        Host.waitUntil("the alert phone", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "+33600000001".equals(phone1.getText().toString());
            }
        });
        // Taps the second phone's call choice on a gateway with one phone; after leaving, the
        // server must still hold exactly one phone, with the edited number.
        Host.tap(settings, settings.findViewById(R.id.phone2_call));
        phone1.setText("+33611111111");
        settings.onBackPressed();
        Host.waitUntil("the new phone on the gateway", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JsonNode phones = StandInServer.gateway(1).path("gateway_settings").path("alert_phones");
                return phones.size() == 1 && "+33611111111".equals(phones.get(0).path("number").asText())
                        && settings.isFinishing();
            }
        });
    }

    /**
     * Job 17: coming back to the screen keeps a phone typed before leaving, and a screen without
     * edits that came back and read the settings again closes at once, sending nothing.
     */
    @Test
    public void alertSettingsOutlastLeavingAndComingBack() {
        Activity home = Host.signIn();
        final AlertContextualSettingsActivity settings = openAlertSettings(home);
        final EditText phone1 = (EditText) settings.findViewById(R.id.alerts_phone1);
        Host.waitUntil("the alert phones", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "+33600000001".equals(phone1.getText().toString());
            }
        });
        // Lets outstanding requests settle before the edit and again after coming back, so a
        // reload of the settings has had its chance to replace the typed phone.
        HomeHost.settledRequests();
        phone1.setText("+33611111111");
        HomeHost.backTo(settings);
        HomeHost.settledRequests();
        assertEquals("+33611111111", phone1.getText().toString());
        settings.onBackPressed();
        Host.waitUntil("the typed phone on the gateway", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "+33611111111".equals(StandInServer.gateway(1).path("gateway_settings")
                        .path("alert_phones").get(0).path("number").asText()) && settings.isFinishing();
            }
        });

        // The second visit makes no edits. After coming back, the screen has read the settings
        // again, and back must finish it at once, with no waiting.
        AlertContextualSettingsActivity again = openAlertSettings(home);
        HomeHost.settledRequests();
        HomeHost.backTo(again);
        HomeHost.settledRequests();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    /** Without SMS support the SMS choices are off. */
    @Test
    public void smsSupportLocksTheSmsChoices() {
        HomeHost.freshBackEnd(new HomeHost.SeedChange() {
            @Override
            public void apply(ObjectNode seed) {
                // The owner's sms_support is false, so both SMS choices are disabled while call
                // stays enabled.
                HomeHost.owner(seed).put("sms_support", false);
            }
        });
        AlertContextualSettingsActivity settings = openAlertSettings(Host.signIn());
        assertFalse(settings.findViewById(R.id.phone1_sms).isEnabled());
        assertFalse(settings.findViewById(R.id.phone2_sms).isEnabled());
        assertTrue(settings.findViewById(R.id.phone1_call).isEnabled());
    }

    /** A level 1 user can change neither phones nor e-mails, only push. */
    @Test
    public void userLevelLocksThePhonesAndMails() {
        HomeHost.freshBackEnd(new HomeHost.SeedChange() {
            @Override
            public void apply(ObjectNode seed) {
                // user_level is stored as the string "1", the form in which the app is expected to
                // read it.
                HomeHost.owner(seed).put("user_level", "1");
            }
        });
        AlertContextualSettingsActivity settings = openAlertSettings(Host.signIn());
        assertFalse(settings.findViewById(R.id.alerts_phone1).isEnabled());
        assertFalse(settings.findViewById(R.id.phone2_call).isEnabled());
        assertFalse(settings.findViewById(R.id.alerts_email1).isEnabled());
        assertTrue(settings.findViewById(R.id.alert_push_cb).isEnabled());
    }

    // ---------------------------------------------------------------- the way there

    private static AlertActivity openAlerts(Activity home) {
        // Opens the list with HomeHost.tapDiamond on home's alerts button.
        HomeHost.tapDiamond(home, home.findViewById(R.id.home_btn_alerts));
        Activity alerts = Host.follow(20000);
        assertTrue(alerts instanceof AlertActivity);
        // Host.onTop is called on each reached screen before the test uses it.
        Host.onTop(alerts);
        return (AlertActivity) alerts;
    }

    private static AlertContextualSettingsActivity openAlertSettings(Activity home) {
        AlertActivity alerts = openAlerts(home);
        // The settings screen is reached through the alert list's settings menu item.
        alerts.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        Activity settings = Host.follow(20000);
        assertTrue(settings instanceof AlertContextualSettingsActivity);
        Host.onTop(settings);
        return (AlertContextualSettingsActivity) settings;
    }

    /**
     * Scans a copy of the server's alert list for the id and returns null when it is absent, which
     * the delete test relies on.
     */
    private static JsonNode alert(String id) {
        for (JsonNode a : StandInServer.state().listCopy(1, "alerts")) {
            if (id.equals(a.path("alert_id").asText())) {
                return a;
            }
        }
        return null;
    }
}
