/*
 * Debugable implementation that passes every log call straight to android.util.Log with the same
 * tag, message and throwable. showDebugToast logs the message and then shows it as a toast on the
 * UI thread. executeDebug runs the given task at once on the calling thread.
 */
package com.brinonix.homesys.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Debug implements Debugable {

	@Override
	public void logDebug(String tag, String msg) {
		Log.d(tag, msg);
	}

	@Override
	public void logDebug(String tag, String msg, Throwable tr) {
		Log.d(tag, msg, tr);
	}

	@Override
	public void logInfo(String tag, String msg) {
		Log.i(tag, msg);
	}

	@Override
	public void logError(String tag, String msg) {
		Log.e(tag, msg);
	}

	@Override
	public void logError(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}

	@Override
	public void logVerbose(String tag, String msg) {
		Log.v(tag, msg);
	}

	@Override
	public void logWarning(String tag, String msg) {
		Log.w(tag, msg);
	}

	/**
	 * Generic showDebugToast for debug methods
	 * 
	 * @param context
	 *            - the context
	 * @param msg
	 *            - the msg
	 * @param duration
	 *            - the duration Toast.LENGTH_LONG || Toast.LENGTH_SHORT
	 */
	@Override
	public void showDebugToast(final Context context, final String msg,
			final int duration) {

		try {
			Log.i("TOAST", msg);

			// The context must be an Activity to reach runOnUiThread; any other context throws
			// ClassCastException, handled below.
			Activity activityContext = (Activity) context;

			// Posting to the UI thread lets this be called from background threads, since a toast
			// needs a Looper thread.
			activityContext.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context, msg, duration).show();
				}
			});

		} catch (ClassCastException cE) {
			// Goes through Utils.debugger, which is Release when Utils' debug flag is off, so this
			// error line may be dropped; the message itself is still logged after it.
			Utils.debugger.logError(Debug.class.getSimpleName(), cE.getMessage(), cE);
			Log.i("TOAST", msg);
		}

	}

	/**
	 * Runs synchronously on the caller's thread; Release's version skips the task entirely.
	 */
	public void executeDebug(Runnable run) {
		run.run();
	}
}
