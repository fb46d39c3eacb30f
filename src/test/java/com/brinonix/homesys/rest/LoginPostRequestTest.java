package com.brinonix.homesys.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.gateway.Gateways;
import com.brinonix.homesys.launch.Host;
import com.brinonix.homesys.launch.Hosted;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.springframework.web.client.HttpClientErrorException;

/**
 * The session rule: the LKS cookie of a login answer is kept (whole, and its value alone) and is
 * the session the next request sends; a request under another cookie is refused (305).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPostRequestTest extends Hosted {

    private final Application app = Host.app();

    @Test
    public void loginCookieIsTheSessionOfTheNextRequest() {
        Host.freshBackEnd();
        Host.signIn();
        String cookie = HomeSysSettings.getSessionCookie(app);
        assertTrue(cookie, cookie.startsWith("LKS="));
        assertEquals(cookie.substring(4).split(";")[0], HomeSysSettings.getSessionCookieLKS(app));

        Object ok = run(new GatewaysGETRequest());
        assertTrue(ok instanceof Gateways);
        assertEquals(1, ((Gateways) ok).getGateways().size());

        HomeSysSettings.setSessionCookie(app, "LKS=not-a-session; Path=/");
        Object refused = run(new GatewaysGETRequest());
        assertTrue(String.valueOf(refused), refused instanceof HttpClientErrorException);
        assertTrue(((HttpClientErrorException) refused).getResponseBodyAsString().contains("305"));
    }

    /** Runs the request through the app's spice manager: its answer, or the cause of its failure. */
    private static Object run(GatewaysGETRequest request) {
        final Object[] out = new Object[1];
        HomeSysApplication.spiceManager.execute(request, new RequestListener<Gateways>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                out[0] = e.getCause() != null ? e.getCause() : e;
            }

            @Override
            public void onRequestSuccess(Gateways gateways) {
                out[0] = gateways;
            }
        });
        Host.waitUntil("the request's answer", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return out[0] != null;
            }
        });
        return out[0];
    }
}
