/*
 * Covers the refusals and failure branches of sign-in, password reset, registration, remember-me,
 * phone binding and phone sharing, each against a freshly reset StandInServer back end. Some tests
 * write Sub_Flag, Binding_Flag or base_uri into the default SharedPreferences before the login
 * screen starts, so the screen opens in the state those flags select. Results are read from
 * toasts, dialog messages, those preferences, HomeSysSettings, and the server's state, remote logs
 * and sent messages. The private helpers at the end open a sharing row's edit dialog and poll
 * until the list or the server's record shows a change.
 */
package com.brinonix.homesys.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinonix.homesys.R;
import com.brinonix.homesys.launch.Host;
import com.brinonix.homesys.launch.Hosted;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.view.GatewayUDIDActivity;
import com.brinonix.homesys.view.LoginActivity;

import java.util.concurrent.Callable;

import org.codehaus.jackson.JsonNode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.StandInServer;

/** Branches and error paths of the sign-in, registration, account and sharing jobs. */
@RunWith(RobolectricTestRunner.class)
public class SignInRulesTest extends Hosted {

    private final Application app = Host.app();
    /**
     * Tests write flags here before the app starts and read back which ones the app removed.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());

    @Before
    public void backEnd() {
        Host.freshBackEnd();
    }

    /** Job 1, error 101: a wrong password keeps the login screen, says so and reports the error. */
    @Test
    public void wrongPasswordIsRefusedAndReported() {
        LoginActivity login = Host.start(LoginActivity.class);
        SignInHost.type(login, R.id.editTextSignMail, Host.OWNER);
        SignInHost.type(login, R.id.editTextSignPwd, "wrong-password");
        SignInHost.click(login, R.id.login_btnSignIn);
        // The toast is waited for because the refusal arrives only after the server has answered.
        SignInHost.waitForToast("Invalid login or password");
        assertFalse(HomeSysSettings.isLoggedIn(app));
        Host.waitUntil("the error report", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The code is matched in quotes, so the logs must hold it as the string "101", not
                // just as three digits somewhere.
                return StandInServer.remoteLogs().toString().contains("\"101\"");
            }
        });
        // No screen was asked for, so the login screen stays.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Job 2, error 101: a phone the server does not know loses its shared / bound flags and gets the fields back. */
    @Test
    public void unknownPhoneIsTreatedAsUnbound() {
        SignInHost.phoneId("stranger-phone-udid");
        prefs.edit().putBoolean("Sub_Flag", true).putBoolean("Binding_Flag", true)
                .putString("base_uri", StandInServer.running().getBaseUri()).apply();
        LoginActivity login = Host.start(LoginActivity.class);
        // The e-mail field is hidden, not gone, while the phone counts as shared or bound.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.editTextSignMail).getVisibility());

        SignInHost.click(login, R.id.login_btnSignIn);
        SignInHost.waitForToast(app.getString(R.string.account_unbind));
        // The keys are checked for being absent, not just false, so the app removed them.
        assertFalse(prefs.contains("Sub_Flag"));
        assertFalse(prefs.contains("Binding_Flag"));
        assertEquals(View.VISIBLE, login.findViewById(R.id.editTextSignMail).getVisibility());
    }

    /** Job 2: a shared phone that could not reach the server signs in by device id on the next try. */
    @Test
    public void sharedPhoneSignsInAfterAFailedTry() {
        SignInHost.phoneId("sub-phone-udid-01");
        prefs.edit().putBoolean("Sub_Flag", true).putString("base_uri", StandInServer.running().getBaseUri()).apply();
        LoginActivity login = Host.start(LoginActivity.class);
        // The server is stopped only after the screen has started, so the start still finds a
        // server address but the first sign-in fails.
        StandInServer.stop();
        SignInHost.click(login, R.id.login_btnSignIn);
        Host.waitUntil("the failure told", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertFalse("the wait dialog is gone, not only hidden",
                ShadowDialog.getLatestDialog().getWindow().getDecorView().isAttachedToWindow());
        Host.startBackEnd();
        // The stored Sub_Flag still drives the second try, now with the server up again.
        SignInHost.click(login, R.id.login_btnSignIn);
        assertTrue(Host.follow(30000) instanceof GatewayUDIDActivity);
    }

    /** Job 4: a text without '@' is no e-mail address; nothing is sent, and the binding flag is dropped anyway. */
    @Test
    public void resetNeedsAnEmailAddress() {
        // The flag is set before the login screen starts, so the reset screen runs while the phone
        // counts as bound.
        prefs.edit().putBoolean("Binding_Flag", true).apply();
        LoginActivity login = Host.start(LoginActivity.class);
        SignInHost.click(login, R.id.login_btnForgotPwd);
        Activity forgot = Host.follow(10000);
        SignInHost.type(forgot, R.id.resetPwd, "owner");
        SignInHost.click(forgot, R.id.btnResetPwd);
        assertEquals("This is not an email", ShadowToast.getTextOfLatestToast());
        // The default true means this passes only if the app stored false or removed the key.
        assertFalse(prefs.getBoolean("Binding_Flag", true));
        // No message dialog is shown, so no request was sent for the reset.
        assertNull(SignInHost.dialogMessage());
    }

    /** Job 7: different passwords stop the registration before anything is sent. */
    @Test
    public void registrationNeedsMatchingPasswords() {
        LoginActivity login = Host.start(LoginActivity.class);
        SignInHost.click(login, R.id.create_new_account);
        Activity account = Host.follow(10000);
        SignInHost.type(account, R.id.input_email, "typo@example.test");
        SignInHost.type(account, R.id.input_register_pwd, "secret123");
        // The confirmation differs from the password in its last character.
        SignInHost.type(account, R.id.input_confirm_register_pwd, "secret124");
        SignInHost.type(account, R.id.input_website, StandInServer.running().getBaseUri());
        SignInHost.click(account, R.id.submit_btn);
        assertEquals(app.getString(R.string.invalid_pwd), SignInHost.dialogMessage());
        // A copy of the server's state is searched, so the typed address must not appear in any
        // account.
        assertFalse(StandInServer.state().copy().path("accounts").toString().contains("typo@example.test"));
    }

    /** Job 37: turning remember-me off drops the stored password but keeps the session. */
    @Test
    public void rememberMeOffDropsOnlyThePassword() {
        Activity home = Host.signIn();
        Activity account = SignInHost.chooseRow(SignInHost.openSettings(home), R.string.titleaccount);
        ((CheckBox) account.findViewById(R.id.checksigned)).setChecked(false);
        account.onBackPressed();
        assertTrue(account.isFinishing());
        // Leaving by back gives RESULT_CANCELED, yet the change has already been stored.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(account).getResultCode());
        assertEquals("", HomeSysSettings.getAccountPwd(app));
        assertFalse(HomeSysSettings.getRememberMe(app));
        // The session stays, so only the stored password and the remember-me flag were cleared.
        assertTrue(HomeSysSettings.isLoggedIn(app));
    }

    /** Job 38: an empty code is not sent; a wrong one is refused and the phone stays unbound. */
    @Test
    public void bindingRefusesAnEmptyOrWrongCode() {
        // The phone id is set before sign-in, so the bind request would name this phone.
        SignInHost.phoneId("new-phone-udid-08");
        Activity a2 = SignInHost.chooseRow(SignInHost.openSettings(Host.signIn()), R.string.titleaccount_settings);
        SignInHost.click(a2, R.id.ly_master_account_setting);
        Activity master = Host.follow(10000);

        SignInHost.click(master, R.id.btn_submit_code);
        // Pressing submit with the code field empty only shows this toast and sends nothing.
        assertEquals("請輸入驗證碼!", ShadowToast.getTextOfLatestToast());
        SignInHost.type(master, R.id.ed_code, "000000");
        SignInHost.click(master, R.id.btn_submit_code);
        // The code is sent only after the confirm button of the dialog that follows is pressed.
        AccountJobsTest.dialogView(R.id.btn_confirmed).performClick();
        SignInHost.waitForToast("The bind code is not valid");
        assertFalse(prefs.getBoolean("Binding_Flag", false));
        // The server keeps no bound-phone entry for this device.
        assertNull(SignInHost.phoneEntry("bound_phones", "new-phone-udid-08"));
    }

    /** Job 39: a shared phone is switched on, renamed (not to an empty name) and removed, which kicks it out. */
    @Test
    public void sharedPhonesAreSwitchedRenamedAndRemoved() {
        // Sharing is reached from a bound phone, whose list holds two shared phones.
        Activity a2 = SignInHost.chooseRow(SignInHost.openSettings(AccountJobsTest.signInBoundPhone()),
                R.string.titleaccount_settings);
        SignInHost.click(a2, R.id.ly_account_sharing);
        Activity sharing = Host.follow(10000);
        RecyclerView rows = (RecyclerView) sharing.findViewById(R.id.listViewSettings);
        AccountJobsTest.waitForRows(rows, 2);

        edit(rows, 1, R.id.img_timeout);
        // Row 1 is the second shared phone; the server record moves to is_active "1" before the
        // row's status text is checked.
        waitForSubuser("sub-phone-udid-02", "is_active", "1");
        waitForRow(rows, 1, R.id.tv_status, app.getString(R.string.active));

        edit(rows, 0, R.id.tv_name);
        TextView nick = (TextView) AccountJobsTest.dialogView(R.id.txt_nickname);
        nick.setText("");
        // An empty nickname is refused in the dialog, and the same dialog is then sent again with
        // a name.
        AccountJobsTest.dialogView(R.id.btn_send).performClick();
        assertEquals("修改姓名不得空白", ShadowToast.getTextOfLatestToast());
        nick.setText("Anna's tablet");
        AccountJobsTest.dialogView(R.id.btn_send).performClick();
        waitForSubuser("sub-phone-udid-01", "nickname", "Anna's tablet");
        waitForRow(rows, 0, R.id.tv_name, "Anna's tablet");

        edit(rows, 0, R.id.img_delete);
        // Removal must both drop the server entry and send a kick_subuser message; either one
        // alone keeps the wait going.
        Host.waitUntil("the phone removed and kicked", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SignInHost.phoneEntry("subusers", "sub-phone-udid-01") == null
                        && StandInServer.sentMessages().toString().contains("kick_subuser");
            }
        });
        // The list then shrinks to one row.
        AccountJobsTest.waitForRows(rows, 1);
    }

    /** Opens the edit dialog of a sharing row and taps one of its views. */
    private static void edit(RecyclerView rows, int row, int id) {
        // The edit button is pressed only once both rows are laid out.
        AccountJobsTest.waitForRows(rows, 2);
        rows.getChildAt(row).findViewById(R.id.img_edit).performClick();
        // Idling lets the edit dialog show before its view is looked up.
        Host.idle();
        AccountJobsTest.dialogView(id).performClick();
        Host.idle();
    }

    /** Waits until the app's list shows the text in this row (the list has been read again). */
    private static void waitForRow(final RecyclerView rows, final int row, final int id, final String text) {
        Host.waitUntil("row " + row + " showing " + text, 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Every poll waits for two rows again and reads the child view afresh, so a view
                // dropped when the list is read again is not held from an earlier poll.
                AccountJobsTest.waitForRows(rows, 2);
                return text.equals(((TextView) rows.getChildAt(row).findViewById(id)).getText().toString());
            }
        });
    }

    /**
     * Polls the server's subusers entry for this phone until the field holds this text.
     */
    private static void waitForSubuser(final String udid, final String field, final String value) {
        Host.waitUntil(udid + " " + field + " = " + value, 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JsonNode sub = SignInHost.phoneEntry("subusers", udid);
                // asText compares the value as text, so the number 1 and the string "1" both match
                // "1"; a missing field gives "" and does not.
                return sub != null && value.equals(sub.path(field).asText());
            }
        });
    }
}
