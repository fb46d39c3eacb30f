// Stand-in for com.amitshekhar.android:android-networking (not served): a request's outcome.
package com.androidnetworking.common;

import com.androidnetworking.error.ANError;

/**
 * The outcome of a synchronous request: the result of a 2xx answer, or the error.
 */
public class ANResponse<T> {

    private final T result;
    private final ANError error;

    private ANResponse(T result, ANError error) {
        this.result = result;
        this.error = error;
    }

    public static <T> ANResponse<T> success(T result) {
        return new ANResponse<T>(result, null);
    }

    public static <T> ANResponse<T> failed(ANError error) {
        return new ANResponse<T>(null, error);
    }

    /** @return true only for a 2xx answer */
    public boolean isSuccess() {
        return error == null;
    }

    public T getResult() {
        return result;
    }

    public ANError getError() {
        return error;
    }
}
