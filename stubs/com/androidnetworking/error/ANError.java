// Stand-in for com.amitshekhar.android:android-networking (not served): the error of a request.
package com.androidnetworking.error;

/**
 * The failure of a request: either the server answered with a non-2xx status (the code and body
 * are kept) or no answer came (code 0, the cause is kept).
 */
public class ANError extends Exception {

    public static final String RESPONSE_FROM_SERVER_ERROR = "responseFromServerError";
    public static final String CONNECTION_ERROR = "connectionError";

    private final int errorCode;
    private final String errorBody;
    private final String errorDetail;

    /** The server answered with an error status. */
    public ANError(int errorCode, String errorBody) {
        super("HTTP " + errorCode);
        this.errorCode = errorCode;
        this.errorBody = errorBody;
        this.errorDetail = RESPONSE_FROM_SERVER_ERROR;
    }

    /** No answer came (connection refused, timeout, cancelled). */
    public ANError(Throwable cause) {
        super(cause);
        this.errorCode = 0;
        this.errorBody = null;
        this.errorDetail = CONNECTION_ERROR;
    }

    /** @return the HTTP status, or 0 when there was no answer */
    public int getErrorCode() {
        return errorCode;
    }

    /** @return the error answer's body, or null */
    public String getErrorBody() {
        return errorBody;
    }

    /** @return {@link #RESPONSE_FROM_SERVER_ERROR} or {@link #CONNECTION_ERROR} */
    public String getErrorDetail() {
        return errorDetail;
    }
}
