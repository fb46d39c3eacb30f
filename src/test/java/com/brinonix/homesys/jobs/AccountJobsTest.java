/*
 * Drives the app's registration, account-settings and sharing screens under Robolectric against
 * StandInServer, then checks both the screens and the records the server holds afterwards. Each
 * test starts after the @Before method calls Host.freshBackEnd. It moves from screen to screen by
 * clicking or typing through SignInHost and taking the next activity from Host.follow. The helpers
 * at the end cover recurring steps: pressing the keyboard's done key, opening one entry of the
 * master account settings through Entry, signing in as the bound phone, and polling for a
 * RecyclerView row count or a running code countdown. The sharing, history and web-login tests all
 * start from signInBoundPhone.
 */
package com.brinonix.homesys.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinonix.homesys.HomeActivity;
import com.brinonix.homesys.R;
import com.brinonix.homesys.launch.Host;
import com.brinonix.homesys.launch.Hosted;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.view.LoginActivity;
import com.brinonix.homesys.view.contextualsettings.AccountSettings2Activity;
import com.brinonix.homesys.view.contextualsettings.AccountSettingsActivity;
import com.brinonix.homesys.view.contextualsettings.MasterAccountSettingsActivity;
import com.brinonix.homesys.view.contextualsettings.WebLoginActivity;
import com.brinonix.homesys.view.registation.CreateNewAccountActivity;
import com.brinonix.homesys.view.registation.NewPersonalInfoActivity;
import com.brinonix.homesys.view.registation.NewSystemNameActivity;
import com.brinonix.homesys.view.registation.ReconnectSystemActivity;
import com.brinonix.homesys.view.registation.SystemRegisterationActivity;
import com.brinonix.homesys.view.share.AccountSharingActivity;
import com.brinonix.homesys.view.share.ShareHistoryActivity;

import java.util.concurrent.Callable;

import org.codehaus.jackson.JsonNode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.backend.StandInServer;

/** The registration, account and sharing jobs (7, 37, 38, 39, 40, 41), against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends Hosted {

    /**
     * Application context, used after a flow to read HomeSysSettings and the default shared
     * preferences that the app wrote.
     */
    private final Application app = Host.app();

    @Before
    public void backEnd() {
        // Called before every test, so a test does not start from accounts, bindings or logins
        // that an earlier test left on the server.
        Host.freshBackEnd();
    }

    /** Job 7: a new account and its first system, from the login screen to its home screen. */
    @Test
    public void newAccountRegistersItsSystemAndSignsIn() {
        // The running server's base URI is typed as the new account's website, so the registration
        // requests go to StandInServer.
        String base = StandInServer.running().getBaseUri();
        LoginActivity login = Host.start(LoginActivity.class);
        assertTrue(login.findViewById(R.id.create_new_account).isShown());
        SignInHost.click(login, R.id.create_new_account);
        // Host.follow returns the activity that the last click started, and fails if none appears
        // within the given bound.
        Activity account = Host.follow(10000);
        assertTrue(account instanceof CreateNewAccountActivity);
        SignInHost.type(account, R.id.input_email, "fresh@example.test");
        SignInHost.type(account, R.id.input_register_pwd, "fresh5678");
        SignInHost.type(account, R.id.input_confirm_register_pwd, "fresh5678");
        SignInHost.type(account, R.id.input_website, base);
        assertEquals("Confirm", ((TextView) account.findViewById(R.id.submit_btn)).getText().toString());
        SignInHost.click(account, R.id.submit_btn);

        Activity personal = Host.follow(30000);
        assertTrue(personal instanceof NewPersonalInfoActivity);
        // The first name starts with a non-ASCII letter; the check on the stored profile below
        // shows that it reaches the server unchanged.
        SignInHost.type(personal, R.id.input_first_name, "\u0141ucja");
        SignInHost.type(personal, R.id.input_last_name, "Fresh");
        SignInHost.type(personal, R.id.input_mobile_phone, "+33611111111");
        SignInHost.type(personal, R.id.input_landline, "+33122222222");
        // The done key is sent on the last field before submitting, as a user finishing with the
        // keyboard would.
        done(personal, R.id.input_landline);
        SignInHost.click(personal, R.id.submit_btn);

        Activity code = Host.follow(30000);
        assertTrue(code instanceof SystemRegisterationActivity);
        SignInHost.type(code, R.id.input_access_code, "FRESH0000SYSTEM1");
        done(code, R.id.input_access_code);
        SignInHost.click(code, R.id.next_btn);

        Activity name = Host.follow(30000);
        assertTrue(name instanceof NewSystemNameActivity);
        SignInHost.type(name, R.id.input_system_name, "Cottage");
        done(name, R.id.input_system_name);
        SignInHost.click(name, R.id.next_btn);

        final Activity reconnect = Host.follow(30000);
        assertTrue(reconnect instanceof ReconnectSystemActivity);
        // The check button's text is polled until it equals the qrcode_ok string; only then is the
        // button clicked to move on.
        Host.waitUntil("the system check", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reconnect.getString(R.string.qrcode_ok).equals(SignInHost.text(reconnect, R.id.test_btn));
            }
        });
        SignInHost.click(reconnect, R.id.test_btn);
        // After the check the app is back on the login screen, and signing in there with the new
        // credentials must reach HomeActivity.
        Activity again = Host.follow(10000);
        assertTrue(again instanceof LoginActivity);
        assertTrue(Host.signIn(again, "fresh@example.test", "fresh5678") instanceof HomeActivity);

        // The server-side checks read the new account by its e-mail. The profile names must match
        // what was typed, and the account's first gateway must carry the typed system name and a
        // firmware upgrade count of 0.
        JsonNode fresh = SignInHost.account("fresh@example.test");
        assertEquals("\u0141ucja", fresh.path("profile").path("first_name").asText());
        assertEquals("Fresh", fresh.path("profile").path("last_name").asText());
        JsonNode gw = StandInServer.gateway(fresh.path("gateway_ids").get(0).asInt());
        assertEquals("Cottage", gw.path("gateway_settings").path("gateway_name").asText());
        assertEquals(0, gw.path("firmware_need_upgrade_cnt").asInt());
    }

    /** Job 7's fields: an http website stays as typed after the action key; a typed full code enables Next. */
    @Test
    public void typedWebsiteAndAccessCodeAreTakenAsTheyAre() {
        String base = StandInServer.running().getBaseUri();
        Activity account = Host.start(CreateNewAccountActivity.class);
        SignInHost.type(account, R.id.input_website, base);
        // The done key is pressed so that any handling on the action key runs; the field must
        // still hold the base URI exactly as typed.
        done(account, R.id.input_website);
        assertEquals(base, SignInHost.text(account, R.id.input_website));

        Activity code = Host.start(SystemRegisterationActivity.class);
        SignInHost.type(code, R.id.input_access_code, "FRESH0000SYSTEM1");
        // No done key here: typing the full code alone must enable Next.
        assertTrue(code.findViewById(R.id.next_btn).isEnabled());
    }

    /**
     * Job 37: a changed login in the local account settings logs out back to the login screen (a
     * one-gateway account, so home's result goes back to the login screen).
     */
    @Test
    public void changedLoginLogsOutToTheLoginScreen() {
        // The login screen is built through a controller instead of Host.start, so the test can
        // pause and resume it after the results come back.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        Activity home = Host.signIn(login.get(), SignInHost.ENGINEER, Host.PASSWORD);
        Activity settings = SignInHost.openSettings(home);
        Activity account = SignInHost.chooseRow(settings, R.string.titleaccount);
        assertTrue(account instanceof AccountSettingsActivity);

        SignInHost.type(account, R.id.editTextlogin, "renamed@example.test");
        // Leaving the account screen with back is what submits the changed login in this flow.
        account.onBackPressed();
        // Each finishing screen's result is handed to the screen below it, from account settings
        // through settings and home to login, with the numbers shown.
        SignInHost.returnResult(account, settings, 10);
        SignInHost.returnResult(settings, home, 5);
        SignInHost.returnResult(home, login.get(), 3);
        // Pausing and resuming runs the login screen's resume path after the results arrive, as
        // when it comes back to the foreground.
        login.pause().resume();

        // After the logout the login field shows the new address, the app is no longer logged in,
        // and the session cookie is empty.
        assertEquals("renamed@example.test", SignInHost.text(login.get(), R.id.editTextSignMail));
        assertTrue(!HomeSysSettings.isLoggedIn(app));
        assertEquals("", HomeSysSettings.getSessionCookie(app));
    }

    /** Job 38: this phone asks for a code, validates it and is bound to the master account. */
    @Test
    public void phoneIsBoundToTheMasterAccountByCode() {
        // This device id is set before signing in, and the test expects it later among the
        // account's bound phones.
        SignInHost.phoneId("new-phone-udid-07");
        Activity master = accountSettings2(Host.signIn()).get(R.id.ly_master_account_setting);
        assertTrue(master instanceof MasterAccountSettingsActivity);

        SignInHost.click(master, R.id.btn_send_code);
        // The countdown shows that the send-code request was handled before the code is read back.
        Host.waitUntil("the code countdown", 20000, countdown(master));
        // The code to type is read from a copy of the server state's bind_code, the value the
        // server expects.
        SignInHost.type(master, R.id.ed_code, StandInServer.state().copy().path("bind_code").asText());
        SignInHost.click(master, R.id.btn_submit_code);
        // The binding ends with a confirmation dialog, and its confirm button leads back to the
        // login screen.
        dialogView(R.id.btn_confirmed).performClick();
        Activity login = Host.follow(20000);
        assertTrue(login instanceof LoginActivity);

        assertNotNull(SignInHost.phoneEntry("bound_phones", "new-phone-udid-07"));
        // Binding stores Binding_Flag in the default preferences, and the login screen then hides
        // the password field.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("Binding_Flag", false));
        assertEquals(View.INVISIBLE, login.findViewById(R.id.editTextSignPwd).getVisibility());
    }

    /** Job 39: the bound phone shares the account with the phone whose QR code it scans. */
    @Test
    public void boundPhoneSharesTheAccountByScanningAPhoneCode() {
        Activity sharing = accountSettings2(signInBoundPhone()).get(R.id.ly_account_sharing);
        assertTrue(sharing instanceof AccountSharingActivity);
        final RecyclerView rows = (RecyclerView) sharing.findViewById(R.id.listViewSettings);
        // Waits for the two existing rows first, so the row added by the scan can be told apart as
        // the third.
        waitForRows(rows, 2);

        shadowOf(sharing).clickMenuItem(R.id.action_add);
        // The scanned text is slash-separated; the test checks only its first two fields, the
        // device id and the token, on the server's subusers entry.
        SignInHost.scan(sharing, "guest-phone-udid/guest-token/3.2.0/2");
        waitForRows(rows, 3);
        JsonNode guest = SignInHost.phoneEntry("subusers", "guest-phone-udid");
        assertNotNull(guest);
        assertEquals("1", guest.path("is_active").asText());
        assertEquals("guest-token", guest.path("device_token").asText());
    }

    /** Job 40: the sharing history lists the account's sharing events, newest first. */
    @Test
    public void sharingHistoryListsTheEvents() {
        Activity history = accountSettings2(signInBoundPhone()).get(R.id.ly_share_history);
        assertTrue(history instanceof ShareHistoryActivity);
        final RecyclerView rows = (RecyclerView) history.findViewById(R.id.listViewSettings);
        // The expected row count and the first row's text come from the server's subuser_log, so
        // the first row must show the log's first entry.
        JsonNode log = StandInServer.state().accountCopy().path("subuser_log");
        waitForRows(rows, log.size());
        View first = rows.getChildAt(0);
        assertEquals(log.get(0).path("log_msg").asText(),
                ((android.widget.TextView) first.findViewById(R.id.tv_msg)).getText().toString());
    }

    /** Job 41: the bound phone logs the web page in by scanning the page's QR code. */
    @Test
    public void boundPhoneLogsTheWebPageInByQrCode() {
        final Activity web = accountSettings2(signInBoundPhone()).get(R.id.ly_web_login);
        assertTrue(web instanceof WebLoginActivity);
        SignInHost.click(web, R.id.web_login_scan);
        SignInHost.scan(web, "web-code-4711");
        // Waits for the web-login screen to finish before checking that the scanned code is a key
        // of the account's web_logins.
        SignInHost.waitUntilFinished(web);
        assertTrue(StandInServer.state().accountCopy().path("web_logins").has("web-code-4711"));
    }

    // ---------------------------------------------------------------- steps

    /** The editor's "done" key on a field, as the soft keyboard sends it. */
    private static void done(Activity a, int id) {
        ((EditText) a.findViewById(id)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Idling lets any work posted by the editor action run before the test reads or clicks the
        // screen.
        Host.idle();
    }

    /** Settings → "master account settings" → the entry with this id → the screen it opens. */
    private static Entry accountSettings2(Activity home) {
        // Opens settings from home and picks the row titled titleaccount_settings, which must open
        // AccountSettings2Activity.
        Activity a2 = SignInHost.chooseRow(SignInHost.openSettings(home), R.string.titleaccount_settings);
        assertTrue(a2 instanceof AccountSettings2Activity);
        return new Entry(a2);
    }

    /**
     * Holds an AccountSettings2Activity so that a test can open one of its entries and get the
     * resulting screen in one call.
     */
    private static final class Entry {
        private final Activity screen;

        Entry(Activity screen) {
            this.screen = screen;
        }

        Activity get(int id) {
            // The entry must be visible before it is clicked, so an entry hidden for this account
            // fails here.
            assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
            SignInHost.click(screen, id);
            return Host.follow(10000);
        }
    }

    /** The seeded bound phone signs in by its device id and opens its home screen. */
    static Activity signInBoundPhone() {
        // The bound phone's device id, Binding_Flag and base_uri are all set before LoginActivity
        // starts, so sign-in works without typing credentials.
        SignInHost.phoneId("master-phone-udid-01");
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("Binding_Flag", true)
                .putString("base_uri", StandInServer.running().getBaseUri()).apply();
        LoginActivity login = Host.start(LoginActivity.class);
        SignInHost.click(login, R.id.login_btnSignIn);
        // Sign-in leads to a gateway list; the test waits until the ListView has a row, then
        // clicks the first gateway to reach home.
        Activity list = Host.follow(30000);
        final android.widget.ListView rows = (android.widget.ListView) list.findViewById(R.id.listViewGateway);
        Host.waitUntil("the gateway list", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getChildCount() > 0;
            }
        });
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity home = Host.follow(30000);
        assertTrue(home instanceof HomeActivity);
        return home;
    }

    /**
     * Polls until the adapter and the RecyclerView both hold exactly n rows. Each poll measures
     * and lays the list out in a fixed 480 by 2000 box, because the RecyclerView creates its child
     * views during layout; a list of n rows counts only if all n fit in that height.
     */
    static void waitForRows(final RecyclerView rows, final int n) {
        Host.waitUntil(n + " rows", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
                rows.layout(0, 0, 480, 2000);
                return rows.getAdapter() != null && rows.getAdapter().getItemCount() == n && rows.getChildCount() == n;
            }
        });
    }

    /**
     * Gives a condition for Host.waitUntil. It holds once the send-code button is disabled and the
     * countdown text contains " : ", which shows that the countdown has started.
     */
    static Callable<Boolean> countdown(final Activity master) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !master.findViewById(R.id.btn_send_code).isEnabled()
                        && SignInHost.text(master, R.id.tv_count_down).contains(" : "); // "3:00" until it runs
            }
        };
    }

    /** A view of the latest shown dialog. */
    static View dialogView(int id) {
        // Fails the test at once if no dialog was shown or the latest dialog lacks the view,
        // instead of returning null.
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(d);
        View v = d.findViewById(id);
        assertNotNull(v);
        return v;
    }
}
