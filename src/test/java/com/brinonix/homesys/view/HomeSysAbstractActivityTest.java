/*
 * Robolectric tests of LoginActivity.displayErrorToaster. Spring HTTP errors are wrapped in
 * RoboSpice NetworkExceptions and passed to the method, and each step checks both the returned
 * code and its visible effect: a toast, a cleared password or a started web page. A single
 * activity serves every step in order, so the 103 step relies on the password stored before the
 * activity started. The 106 step relies on the back-end base URI stored in the settings.
 */
package com.brinonix.homesys.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.brinonix.homesys.R;
import com.brinonix.homesys.launch.Host;
import com.brinonix.homesys.launch.Hosted;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.octo.android.robospice.exception.NetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.nio.charset.Charset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;

/**
 * The error contract of displayErrorToaster: a 4xx answer's error_id (101 bad login, 103 password
 * to clear, 106 service expired) is acted on and returned, any 5xx is 500, and a 4xx without an
 * error body gives null. (305, the silent re-login, is the job 3 test.)
 */
@RunWith(RobolectricTestRunner.class)
public class HomeSysAbstractActivityTest extends Hosted {

    /**
     * The status is always 403 Forbidden. The error_id inside the JSON body, not the status,
     * decides the outcome. The body is encoded as UTF-8 so the activity can read it back as text.
     */
    private static SpiceException clientError(String body) {
        return new NetworkException("failed", new HttpClientErrorException(HttpStatus.FORBIDDEN, "Forbidden",
                body.getBytes(Charset.forName("UTF-8")), Charset.forName("UTF-8")));
    }

    @Test
    public void errorIdsMapToTheirActions() {
        // The fresh back end's base URI is stored so that the 106 expiration URL can be compared
        // with base + "/expiration/" + token.
        String base = Host.freshBackEnd().getBaseUri();
        HomeSysSettings.setBaseUri(Host.app(), base);
        // A password is stored before the activity starts so that the 103 step has something to
        // clear, both in the settings and in the sign-in field.
        HomeSysSettings.setAccountPwd(Host.app(), "demo1234");
        LoginActivity login = Host.start(LoginActivity.class);

        assertEquals(Integer.valueOf(101), login.displayErrorToaster(clientError("{\"error_id\":101,\"error_desc\":\"x\"}")));
        // For 101 the toast shows a fixed message, not the error_desc "x" from the body.
        assertEquals("Invalid login or password", ShadowToast.getTextOfLatestToast());

        assertEquals(Integer.valueOf(103), login.displayErrorToaster(
                clientError("{\"error_id\":103,\"error_desc\":\"Password expired\"}")));
        // For 103 the toast shows the server's error_desc, and the stored password and the
        // password field are both emptied.
        assertEquals("Password expired", ShadowToast.getTextOfLatestToast());
        assertEquals("", HomeSysSettings.getAccountPwd(Host.app()));
        assertEquals("", ((EditText) login.findViewById(R.id.editTextSignPwd)).getText().toString());

        // For 106 the error_desc is used as a token in the path: "tok42" gives base +
        // "/expiration/tok42", opened in WebViewActivity through the "webViewURL" extra.
        assertEquals(Integer.valueOf(106), login.displayErrorToaster(
                clientError("{\"error_id\":106,\"error_desc\":\"tok42\"}")));
        Intent page = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(base + "/expiration/tok42", page.getStringExtra("webViewURL"));

        // Any server error maps to 500. Here a 502 Bad Gateway still returns 500.
        assertEquals(Integer.valueOf(500), login.displayErrorToaster(
                new NetworkException("failed", new HttpServerErrorException(HttpStatus.BAD_GATEWAY))));
        // A 4xx whose body is not JSON with an error_id returns null.
        assertNull(login.displayErrorToaster(clientError("<html>Forbidden</html>")));
    }
}
