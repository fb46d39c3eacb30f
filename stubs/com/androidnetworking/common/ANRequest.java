// Stand-in for com.amitshekhar.android:android-networking (not served): a request, built with
// AndroidNetworking.get/post and run on the OkHttp client given to AndroidNetworking.initialize.
package com.androidnetworking.common;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One HTTP request, handed to OkHttp: a GET with query parameters or a POST with a form body.
 * {@link #executeForString()} runs it on the caller's thread.
 */
public class ANRequest {

    private final Request request;

    private ANRequest(Request request) {
        this.request = request;
    }

    /**
     * Sends the request and reads the answer's body as text.
     *
     * @return the body of a 2xx answer, or the {@link ANError} for any other answer or for no answer
     */
    public ANResponse<String> executeForString() {
        long start = System.currentTimeMillis();
        AndroidNetworking.log("--> " + request.method() + " " + request.url());
        Response response;
        try {
            response = AndroidNetworking.getClient().newCall(request).execute();
        } catch (IOException e) {
            AndroidNetworking.log("<-- " + request.url() + " failed: " + e);
            return ANResponse.failed(new ANError(e));
        }
        try {
            ResponseBody body = response.body();
            String text = body != null ? body.string() : "";
            long millis = System.currentTimeMillis() - start;
            AndroidNetworking.log("<-- " + response.code() + " " + request.url() + " (" + millis + " ms, "
                    + text.length() + " chars)");
            AndroidNetworking.measured(text.length(), millis);
            if (response.isSuccessful()) {
                return ANResponse.success(text);
            }
            return ANResponse.failed(new ANError(response.code(), text));
        } catch (IOException e) {
            AndroidNetworking.log("<-- " + request.url() + " body failed: " + e);
            return ANResponse.failed(new ANError(e));
        } finally {
            response.close();
        }
    }

    /** Builds a GET; query parameters are added to the URL. */
    public static class GetRequestBuilder {
        private final HttpUrl.Builder url;

        public GetRequestBuilder(String url) {
            this.url = HttpUrl.get(url).newBuilder();
        }

        public GetRequestBuilder addQueryParameter(String key, String value) {
            url.addQueryParameter(key, value);
            return this;
        }

        public ANRequest build() {
            return new ANRequest(new Request.Builder().url(url.build()).get().build());
        }
    }

    /** Builds a POST; body parameters are sent form-url-encoded. */
    public static class PostRequestBuilder {
        private final String url;
        private final FormBody.Builder form = new FormBody.Builder();

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            form.add(key, value);
            return this;
        }

        public ANRequest build() {
            RequestBody body = form.build();
            return new ANRequest(new Request.Builder().url(url).post(body).build());
        }
    }
}
