/*
 * No-op Debugable: every method, including executeDebug, ignores its arguments. When Utils selects
 * it, logging, toasts and debug-only tasks have no effect.
 */
package com.brinonix.homesys.utils;

import android.content.Context;

public class Release implements Debugable {

	@Override
	public void logDebug(String tag, String msg) {

	}

	@Override
	public void logDebug(String tag, String msg, Throwable tr) {

	}

	@Override
	public void logInfo(String tag, String msg) {

	}

	@Override
	public void logError(String tag, String msg) {

	}

	@Override
	public void logError(String tag, String msg, Throwable tr) {

	}

	@Override
	public void logVerbose(String tag, String msg) {

	}

	@Override
	public void logWarning(String tag, String msg) {

	}

	@Override
	public void showDebugToast(Context context, String msg, int duration) {

	}

	public void executeDebug(Runnable run) {

	}
}
