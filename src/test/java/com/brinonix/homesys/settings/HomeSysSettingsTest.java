/*
 * Robolectric tests of what HomeSysSettings.resetSharedPreferences keeps and what it clears. The
 * signedIn helper writes a full signed-in session into the application's preferences. Each test
 * then calls the reset and reads the settings back through the same class's getters. The reset's
 * second argument and the stored remember-me choice together decide whether the password survives.
 */
package com.brinonix.homesys.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brinonix.homesys.launch.Hosted;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 44 (logout): what the preference reset keeps and what it clears. */
@RunWith(RobolectricTestRunner.class)
public class HomeSysSettingsTest extends Hosted {

    /**
     * The remember argument is stored as the remember-me choice, and
     * passwordIsDroppedWhenForcedOrNotRemembered depends on it. Every call rewrites all ten
     * settings, so a test can call this helper again to start over from a full session.
     */
    private Context signedIn(boolean remember) {
        Context c = RuntimeEnvironment.getApplication();
        HomeSysSettings.setAccountLogin(c, "owner@example.test");
        HomeSysSettings.setAccountPwd(c, "secret");
        HomeSysSettings.setRememberMe(c, remember);
        HomeSysSettings.setBaseUri(c, "http://127.0.0.1:18080");
        HomeSysSettings.setSessionCookie(c, "LKS=abc; Path=/");
        HomeSysSettings.setSessionCookieLKS(c, "abc");
        HomeSysSettings.setGatewayId(c, 7);
        HomeSysSettings.setUserLevel(c, "0");
        HomeSysSettings.setLoggedIn(c, true);
        HomeSysSettings.setVibrateOnAlerts(c, false);
        return c;
    }

    @Test
    public void logoutKeepsLoginChoicesAndClearsTheSession() {
        Context c = signedIn(true);
        // With false the reset is not forced, so a remembered password is kept.
        HomeSysSettings.resetSharedPreferences(c, false);

        assertEquals("owner@example.test", HomeSysSettings.getAccountLogin(c));
        assertEquals("secret", HomeSysSettings.getAccountPwd(c));
        assertTrue(HomeSysSettings.getRememberMe(c));
        // Vibrate-on-alerts was stored as false in signedIn, so reading false here shows that the
        // user's choice outlived the reset.
        assertFalse(HomeSysSettings.getVibrateOnAlerts(c));
        assertEquals("http://127.0.0.1:18080", HomeSysSettings.getBaseUri(c));
        assertFalse(HomeSysSettings.isLoggedIn(c));
        // A cleared session reads back as an empty cookie string and a gateway id of -1, not as
        // null or 0.
        assertEquals("", HomeSysSettings.getSessionCookie(c));
        assertEquals(-1, HomeSysSettings.getGatewayId(c));
    }

    @Test
    public void passwordIsDroppedWhenForcedOrNotRemembered() {
        Context c = signedIn(true);
        // Forcing the reset drops the password even though remember-me is true.
        HomeSysSettings.resetSharedPreferences(c, true);
        assertEquals("", HomeSysSettings.getAccountPwd(c));

        // Rebuilding the session with remember-me false checks the other case, an unforced reset
        // that still drops the password.
        c = signedIn(false);
        HomeSysSettings.resetSharedPreferences(c, false);
        assertEquals("", HomeSysSettings.getAccountPwd(c));
    }
}
