/*
 * Adds the device language header to every outgoing request. When the request has no usable value
 * under the cookie header name, it puts the session cookie saved in settings onto a wrapped
 * request before passing it down the interceptor chain.
 */
package com.brinonix.homesys.rest.utils;

import com.brinonix.homesys.settings.HomeSysSettings;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.support.HttpRequestWrapper;

public class AuthHeaderHttpRequestIntercept implements ClientHttpRequestInterceptor {


    /**
     * Used only to read the saved session cookie from settings.
     */
    private Context ctxt;
    public static final String COOKIE_HEADER_TAG = "Set-Cookie";

    public AuthHeaderHttpRequestIntercept(Context pCtxt) {
        ctxt = pCtxt;
    }

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
            throws IOException {

        // Added before the cookie check, so it is present on both the wrapped and the unwrapped
        // path.
        request.getHeaders().add("X-UserLang", NetworkUtils.getDeviceLanguage());

        List<String> savedCookie = request.getHeaders().get(COOKIE_HEADER_TAG);
        // A missing list, or a first value that is null or empty, counts as having no cookie; any
        // other first value is left as it is.
        if (savedCookie == null || savedCookie.get(0) == null || savedCookie.get(0).isEmpty()) {
            String rawCookie = HomeSysSettings.getSessionCookie(ctxt);
            // An empty saved cookie sends the request unchanged; a null return from settings would
            // throw NullPointerException here.
            if (!rawCookie.isEmpty()) {
                HttpRequestWrapper wrapper = new HttpRequestWrapper(request);
                // set replaces any values already under this header name rather than adding
                // another one.
                wrapper.getHeaders().set(COOKIE_HEADER_TAG, rawCookie);
                return execution.execute(wrapper, body);
            }
        }
        return execution.execute(request, body);
    }
}
