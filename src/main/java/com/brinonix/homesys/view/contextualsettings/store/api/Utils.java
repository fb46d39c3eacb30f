package com.brinonix.homesys.view.contextualsettings.store.api;

import android.util.Log;

import com.androidnetworking.error.ANError;

/**
 * Logging helper for the store's network errors.
 */
public class Utils {

    /**
     * Logs an error from a store request: for an ANError its HTTP code, body and detail, for any
     * other Throwable its message and stack trace.
     */
    public static void logError(String tag, Throwable e) {
        if (e instanceof ANError) {
            ANError anError = (ANError) e;
            if (anError.getErrorCode() != 0) {
                // The server answered with an error status.
                Log.e(tag, "onError errorCode : " + anError.getErrorCode());
                Log.e(tag, "onError errorBody : " + anError.getErrorBody());
                Log.e(tag, "onError errorDetail : " + anError.getErrorDetail());
            } else {
                // No answer (connection error, timeout, cancelled request).
                Log.e(tag, "onError errorDetail : " + anError.getErrorDetail());
            }
        } else {
            Log.e(tag, "onError errorMessage : " + e.getMessage(), e);
        }
    }
}
