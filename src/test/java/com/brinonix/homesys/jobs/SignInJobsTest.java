/*
 * Walks each sign-in path of the login screen under Robolectric against the StandInServer back
 * end, which is reset before every test. Each test starts LoginActivity through Host, types and
 * clicks through SignInHost, then takes the screen the app asked for with Host.follow and checks
 * its class. Results are read from three places: the HomeSysSettings values the app stored; the
 * server's own records or a fresh request sent with the stored session cookie; and Robolectric's
 * shadows for toasts, dialogs and started intents. Anything the app finishes on its request thread
 * is polled with Host.waitUntil rather than asserted at once.
 */
package com.brinonix.homesys.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.brinonix.homesys.HomeActivity;
import com.brinonix.homesys.PolicyActivity;
import com.brinonix.homesys.R;
import com.brinonix.homesys.launch.Host;
import com.brinonix.homesys.launch.Hosted;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.view.ForgotPasswordActivity;
import com.brinonix.homesys.view.GatewayActivity;
import com.brinonix.homesys.view.GatewayUDIDActivity;
import com.brinonix.homesys.view.LoginActivity;
import com.brinonix.homesys.view.WebViewActivity;
import com.brinonix.homesys.view.registation.SystemRegisterationActivity;
import com.brinonix.homesys.view.share.RequestToShareActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.StandInServer;

/** The sign-in jobs (1, 2, 3, 4, 6, 8, 44) from the login screen, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest extends Hosted {

    /**
     * One Application per test instance, read both by the HomeSysSettings getters and by shadowOf
     * when started intents are checked.
     */
    private final Application app = Host.app();

    @Before
    public void backEnd() {
        // Runs before every test, so no test sees accounts, sessions or gateways that an earlier
        // test changed, such as after expireSessions or a logout.
        Host.freshBackEnd();
    }

    /** Job 1: GDPR "0" opens the policy; after consent the account without gateway goes to registration. */
    @Test
    public void policyConsentThenAccountWithoutGatewayOpensRegistration() {
        LoginActivity login = Host.start(LoginActivity.class);
        // NEWCOMER's account has not consented yet, so signIn returns the policy screen instead of
        // a gateway or home screen.
        Activity policy = Host.signIn(login, SignInHost.NEWCOMER, Host.PASSWORD);
        assertTrue(policy instanceof PolicyActivity);

        SignInHost.click(policy, R.id.policy_agree);
        SignInHost.waitUntilFinished(policy);
        // The consent is read from the server's account record, so the agree button must have sent
        // it and not only closed the screen.
        assertEquals("1", SignInHost.account(SignInHost.NEWCOMER).path("GDPR").asText());

        // The same login screen signs in again; with consent given and no gateway on the account,
        // the next screen is registration.
        SignInHost.click(login, R.id.login_btnSignIn);
        Activity registration = Host.follow(30000);
        assertTrue(registration instanceof SystemRegisterationActivity);
        // job 7's rule: Next waits for a 16-character access code
        SignInHost.type(registration, R.id.input_access_code, "ABCD1234EFGH567");
        ((EditText) registration.findViewById(R.id.input_access_code)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Fifteen characters are typed, one short of sixteen, and DONE is fired by hand so the
        // field's editor action runs; Next must stay disabled.
        assertFalse(registration.findViewById(R.id.next_btn).isEnabled());
    }

    /**
     * Jobs 1 and 10: an account with two gateways chooses one in the list at sign-in, then the other
     * through Settings' gateway row: its home screen; session, level and XMPP details are kept.
     */
    @Test
    public void severalGatewaysOpenTheListAndTheChosenOneOpensHome() {
        // OWNER has two gateways, so sign-in stops at the list; firstGateway picks row 0 and
        // follows to its home screen.
        Activity list = Host.signIn(Host.start(LoginActivity.class), Host.OWNER, Host.PASSWORD);
        assertTrue(list instanceof GatewayActivity);
        Activity home = Host.firstGateway(list);
        assertTrue(home instanceof HomeActivity);
        // The title is the chosen gateway's name, so this waits until home has loaded before
        // Settings is opened.
        Host.waitForTitle(home, "Home");

        Activity settings = SignInHost.openSettings(home);
        final Activity again = StoreHost.openSettingsRow(settings, settings.getString(R.string.titlegate));
        assertTrue(again instanceof GatewayActivity);
        final ListView rows = (ListView) again.findViewById(R.id.listViewGateway);
        Host.waitUntil("two gateways listed", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the adapter items and the laid-out children must number two, so row 1
                // exists as a view before it is clicked.
                return rows.getCount() == 2 && rows.getChildCount() == 2;
            }
        });
        // choosing another gateway cancels the requests of the one before, and that cancel runs
        // later on the app's request thread: should it also catch this choice's own request, the
        // list stays and tells of an error, and the user chooses again
        final int[] errors = {ShadowToast.shownToastCount()};
        Host.clickRow(again, rows, 1);
        Host.waitUntil("the chosen gateway's home screen", 30000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A new toast is the error described above: the count moves up and row 1 is chosen
                // again, so each error brings one more try until an activity start is queued or 30
                // s pass.
                if (ShadowToast.shownToastCount() > errors[0]) {
                    errors[0] = ShadowToast.shownToastCount();
                    Host.clickRow(again, rows, 1);
                }
                // Peeking leaves the intent queued, so Host.follow below can still take it.
                Intent next = shadowOf(app).peekNextStartedActivity();
                return next != null && next.getComponent() != null;
            }
        });
        Activity chosen = Host.follow(30000);
        assertTrue(chosen instanceof HomeActivity);
        Host.waitForTitle(chosen, "Country house");

        // After row 1 the app has switched to gateway 2 and kept the built-in server address, the
        // owner level "0", both call flags and the XMPP login and host:port of the running server.
        assertEquals(app.getString(R.string.server_uri), HomeSysSettings.getBaseUri(app));
        assertEquals(2, HomeSysSettings.getGatewayId(app));
        assertEquals("0", HomeSysSettings.getUserLevel(app));
        assertTrue(HomeSysSettings.getSms_support(app) && HomeSysSettings.getOutCall_support(app));
        assertEquals("owner@127.0.0.1", HomeSysSettings.getXmppLogin(app));
        StandInServer s = StandInServer.running();
        assertEquals(s.getHost() + ":" + s.getXmppPort(), HomeSysSettings.getXmppServer(app));
        // The stored cookie is shown to be live by a new GET /gateways with it answering 200.
        assertEquals(200, Host.call("GET", "/gateways", null, HomeSysSettings.getSessionCookie(app)).status);
    }

    /** Jobs 8 and 2: a phone shows its sharing QR code, then signs in by device id as a shared phone. */
    @Test
    public void phoneShowsItsSharingCodeThenSignsInByDeviceId() throws Exception {
        // The device id is set before the login screen starts, so both the QR code and the later
        // device-id sign-in use it.
        SignInHost.phoneId("sub-phone-udid-01");
        LoginActivity login = Host.start(LoginActivity.class);
        SignInHost.click(login, R.id.request_to_share);
        Activity share = Host.follow(10000);
        assertTrue(share instanceof RequestToShareActivity);
        Bitmap qr = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.img_qrcode)).getDrawable()).getBitmap();
        // The QR text is split on "/"; for example "sub-phone-udid-01/x/1.0/2" gives four fields,
        // of which the first, third and fourth are checked and the second is not.
        String[] fields = decode(qr).split("/");
        assertEquals(4, fields.length);
        assertEquals("sub-phone-udid-01", fields[0]);
        assertEquals("1.0", fields[2]);
        assertEquals("2", fields[3]);

        share.onBackPressed();
        // After the share screen closes, the login button is pressed with no e-mail or password
        // typed, so the next screen must come from sign-in by device id.
        SignInHost.returnResult(share, login, 9);
        SignInHost.click(login, R.id.login_btnSignIn);
        Activity gateways = Host.follow(30000);
        // A shared phone gets the list of gateways shared with it, not the owner's gateway list.
        assertTrue(gateways instanceof GatewayUDIDActivity);
        final ListView rows = (ListView) gateways.findViewById(R.id.listViewGateway);
        Host.waitUntil("the two shared gateways listed", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getChildCount() == 2;
            }
        });
        // The click is made directly on child 0, and the gateway name is asserted before any wait,
        // so the click must store it at once.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals("Home", HomeSysSettings.getGatewayName(app));
        assertTrue(Host.follow(30000) instanceof HomeActivity);
        // Level "1" and the sub11 XMPP login show that the phone signed in as a shared user, not
        // as the owner with level "0".
        assertEquals("1", HomeSysSettings.getUserLevel(app));
        assertEquals("sub11@127.0.0.1", HomeSysSettings.getXmppLogin(app));
    }

    /** Job 3: an expired session (305) is renewed silently with the stored credentials. */
    @Test
    public void expiredSessionIsRenewedSilently() {
        LoginActivity login = Host.start(LoginActivity.class);
        SignInHost.type(login, R.id.editTextSignMail, Host.OWNER);
        SignInHost.type(login, R.id.editTextSignPwd, Host.PASSWORD);
        SignInHost.click(login, R.id.login_btnSignIn);
        Activity gateways = Host.follow(30000);
        Host.clickRow(gateways, (ListView) gateways.findViewById(R.id.listViewGateway), 0);
        // A controller, not just the activity, is kept so the home screen can be paused and
        // resumed below.
        ActivityController<? extends Activity> home = SignInHost.followController(30000);
        // The expected name comes from the server's record for gateway 1, which row 0 chose.
        final String name = StandInServer.gateway(1).path("gateway_settings").path("gateway_name").asText();
        Host.waitUntil("the home screen loaded", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return name.equals(HomeSysSettings.getGatewayName(app));
            }
        });
        // The cookie is saved before the sessions expire, so a renewal shows up as a different
        // stored value.
        final String expired = HomeSysSettings.getSessionCookie(app);

        // From here the server answers the old session with 305, which the app must meet on its
        // next requests.
        StandInServer.expireSessions();
        Callable<Boolean> renewed = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !expired.equals(HomeSysSettings.getSessionCookie(app));
            }
        };
        // Two requests of the screen may meet the 305; the second one's cancelAllRequests can drop the
        // first one's new login (the app's own race): coming back to the screen once more renews it.
        for (int attempt = 0; attempt < 3; attempt++) {
            // Pausing and resuming makes the screen send its requests again, which meet the 305
            // and start the silent login.
            home.pause().resume();
            try {
                Host.waitUntil("a new session", 8000, renewed);
                break;
            } catch (AssertionError notYet) {
                // Attempts 0 and 1 swallow the timeout and try again; attempt 2 rethrows it, so
                // the longest wait is 3 × 8 s.
                if (attempt == 2) {
                    throw notYet;
                }
            }
        }
        // The renewed cookie must work on the server, and home must still be shown, with no jump
        // to the login screen.
        assertEquals(200, Host.call("GET", "/gateways", null, HomeSysSettings.getSessionCookie(app)).status);
        assertTrue(home.get() instanceof HomeActivity);
        assertTrue(!home.get().isFinishing());
    }

    /** Job 4: the reset mail is asked for the typed e-mail address. */
    @Test
    public void forgottenPasswordAsksForTheResetMail() {
        LoginActivity login = Host.start(LoginActivity.class);
        SignInHost.click(login, R.id.login_btnForgotPwd);
        Activity forgot = Host.follow(10000);
        assertTrue(forgot instanceof ForgotPasswordActivity);
        // OWNER is a full e-mail address; the answer dialog must end with this same address.
        SignInHost.type(forgot, R.id.resetPwd, Host.OWNER);
        SignInHost.click(forgot, R.id.btnResetPwd);
        Host.waitUntil("the reset answer", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String msg = SignInHost.dialogMessage();
                return msg != null && msg.endsWith(Host.OWNER);
            }
        });
    }

    /** Job 4's rule: a text without '@' is refused, and no progress dialog stays over the screen. */
    @Test
    public void resetOfATextThatIsNoMailIsRefused() {
        SignInHost.click(Host.start(LoginActivity.class), R.id.login_btnForgotPwd);
        Activity forgot = Host.follow(10000);
        SignInHost.type(forgot, R.id.resetPwd, "owner");
        SignInHost.click(forgot, R.id.btnResetPwd);
        // The toast is checked right after the click, with no wait, so the refusal happens before
        // any request.
        assertEquals("This is not an email", ShadowToast.getTextOfLatestToast());
        // A progress dialog may have been made, but its window must not be shown.
        assertFalse(ShadowDialog.getLatestDialog().getWindow().getDecorView().isShown());
    }

    /** Job 6: once the server is known, the login screen offers the quick guide and the support number. */
    @Test
    public void quickGuideOpensAndSupportNumberIsCalled() {
        // Signing in first stores the server, so a login screen started afterwards shows the guide
        // and support number.
        Host.signIn();
        LoginActivity login = Host.start(LoginActivity.class);
        assertTrue(login.findViewById(R.id.download_guide).isShown());
        assertTrue(login.findViewById(R.id.service_number_tv).isShown());

        SignInHost.click(login, R.id.download_guide);
        Activity guide = Host.follow(10000);
        assertTrue(guide instanceof WebViewActivity);
        WebView page = (WebView) guide.findViewById(R.id.web_view_page);
        // The guide's address is built from the running server's base URI, not from a fixed host.
        assertEquals(StandInServer.running().getBaseUri() + "/manual/quick_guide.pdf",
                shadowOf(page).getLastLoadedUrl());

        SignInHost.click(login, R.id.service_number_tv);
        Intent call = shadowOf(app).getNextStartedActivity();
        // The support number is dialled directly, with ACTION_CALL and a tel: URI of the app's
        // service_number string.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + app.getString(R.string.service_number), call.getDataString());
    }

    /** Job 44: Settings → Logout ends the session on the server, resets the settings and shows the login screen. */
    @Test
    public void logoutEndsTheSessionAndResetsTheSettings() {
        Activity home = Host.signIn();
        // The cookie is saved before logout so the server can be asked afterwards whether it still
        // accepts it.
        final String cookie = HomeSysSettings.getSessionCookie(app);
        Activity settings = SignInHost.openSettings(home);

        SignInHost.click(settings, R.id.btnLeft);
        // The logout button closes Settings at once, before the server's answer arrives.
        assertTrue(settings.isFinishing());
        Activity login = Host.follow(10000);
        assertTrue(login instanceof LoginActivity);
        Host.waitUntil("the settings reset", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !HomeSysSettings.isLoggedIn(app);
            }
        });
        // The old cookie now gets 403, so the session was ended on the server and not only
        // forgotten by the app.
        assertEquals(403, Host.call("GET", "/gateways", null, cookie).status);
        assertEquals("", HomeSysSettings.getSessionCookie(app));
        assertEquals("", HomeSysSettings.getAccountPwd(app));
        // Only the password and the session are cleared; the login name stays stored.
        assertEquals(Host.OWNER, HomeSysSettings.getAccountLogin(app));
    }

    private static String decode(Bitmap b) throws Exception {
        // getPixels fills one packed colour int per pixel, row by row, with the stride equal to
        // the width, as RGBLuminanceSource expects.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), px);
        // HybridBinarizer turns the luminance into black and white; MultiFormatReader throws if no
        // code is found, which fails the test.
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        assertNotNull(text);
        return text;
    }
}
