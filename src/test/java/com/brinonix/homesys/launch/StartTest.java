package com.brinonix.homesys.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.brinonix.homesys.HomeActivity;
import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.R;
import com.brinonix.homesys.view.LoginActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.StandInServer;

/** The program's start: LoginActivity through the real manifest and Application, then job 1's way home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends Hosted {

    @Before
    public void backEnd() {
        Host.freshBackEnd();
    }

    @Test
    public void loginScreenOpensWithItsFieldsAndButtons() {
        assertTrue(Host.app() instanceof HomeSysApplication);
        LoginActivity login = Host.start(LoginActivity.class);
        assertNotNull(login.findViewById(R.id.editTextSignMail));
        assertNotNull(login.findViewById(R.id.editTextSignPwd));
        assertTrue(login.findViewById(R.id.login_btnSignIn).isShown());
        assertTrue(login.findViewById(R.id.login_btnForgotPwd).isShown());
    }

    @Test
    public void signInReachesHomeShowingTheGatewayName() {
        // If a gateway list opens after sign-in, Host.signIn taps its row 0, so this lands on the
        // first gateway's home screen.
        final Activity home = Host.signIn();
        assertTrue(home instanceof HomeActivity);
        final String name = StandInServer.gateway(1).path("gateway_settings").path("gateway_name").asText();
        // The title fills in later; until then any exception in the check counts as not yet.
        Host.waitUntil("the gateway name in the action bar", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView title = (TextView) home.getActionBar().getCustomView().findViewById(R.id.action_bar_title);
                return name.equals(title.getText().toString());
            }
        });
        // Checked after the title shows, so the stored name is compared once the screen has loaded
        // it.
        assertEquals(name, com.brinonix.homesys.settings.HomeSysSettings.getGatewayName(home));
    }
}
