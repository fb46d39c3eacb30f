package com.brinonix.homesys.utils;

import android.content.Context;

/**
 * Logging and debug-toast contract. Utils.debugger holds either Debug, which logs, or Release,
 * where every method does nothing.
 */
public interface Debugable {

	public void logDebug(String tag, String msg);

	public void logDebug(String tag, String msg, Throwable tr);

	public void logInfo(String tag, String msg);

	public void logError(String tag, String msg);

	public void logError(String tag, String msg, Throwable tr);

	public void logVerbose(String tag, String msg);

	public void logWarning(String tag, String msg);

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
	public void showDebugToast(Context context, String msg, int duration);
}
