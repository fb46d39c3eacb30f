/*
 * Wraps android.util.Log with one process-wide threshold: setup picks a level and a tag, and each
 * method logs only when its level's flag is on, always under the shared tag.
 */
package com.talsavan.lib.utils;

import android.util.Log;

/** Logging class for android. */
public class LogUtil {
	
	/* Some enums */
	public enum DebugLevel {VERBOSE, INFO, DEBUG, WARNING, ERROR, NONE}

	/* Debug enablers */
	private static DebugLevel DEBUG_LEVEL = DebugLevel.DEBUG;
	/**
	 * Defaults match DebugLevel.DEBUG, with everything but verbose on; setup overwrites all five
	 * flags.
	 */
	private static boolean
		VERBOSE = false,
		INFO = true,
		DEBUG = true,
		WRANING = true,
		ERROR = true;
	
	/**
	 * Every message uses this one tag, and a tab argument is only prefixed to the message text.
	 */
	private static String DEBUG_TAB = "Hunt Mobile SDK";
	
	public static void setup(DebugLevel level, String app){
		DEBUG_LEVEL = level;
		DEBUG_TAB = app;
		VERBOSE = (DEBUG_LEVEL == DebugLevel.VERBOSE);
		// Each flag ORs in the one before it, so setup(INFO, app) leaves VERBOSE and DEBUG false
		// while INFO, WRANING and ERROR become true, and NONE turns all of them off.
		DEBUG 	= VERBOSE | (DEBUG_LEVEL == DebugLevel.DEBUG);
		INFO 	= DEBUG | (DEBUG_LEVEL == DebugLevel.INFO);
		WRANING	= INFO | (DEBUG_LEVEL == DebugLevel.WARNING);
		ERROR 	= WRANING | (DEBUG_LEVEL == DebugLevel.ERROR);
	}
	
	/* verbose */
	public static void v(String str){
		if(VERBOSE) Log.v(DEBUG_TAB, str);
	}
	
	public static void v(String tab, String str){
		if(VERBOSE) 
			Log.v(DEBUG_TAB, tab + ": " + str);
	}
	
	/* debug */
	public static void d(String str){
		if(DEBUG) Log.d(DEBUG_TAB, str);
	}
	
	public static void d(String tab, String str){
		if(DEBUG) 
			Log.d(DEBUG_TAB, tab + ": " + str);
	}
	
	/* warning */
	public static void w(String str){
		if(WRANING) Log.w(DEBUG_TAB, str);
	}
	
	public static void w(String tab, String str){
		if(WRANING) 
			Log.w(DEBUG_TAB, tab + ": " + str);
	}
	
	/* error */
	public static void e(String str){
		if(ERROR) Log.e(DEBUG_TAB, str);
	}
	
	public static void e(String tab, String str){
		if(ERROR) 
			Log.e(DEBUG_TAB, tab + ": " + str);
	}
	
	public static void e(String tab, String str, Exception e){
		if(ERROR) 
			Log.e(DEBUG_TAB, tab + " :" + str, e);
	}
	
	public static void e(String str, Exception e){
		if(ERROR) Log.e(DEBUG_TAB, str, e);
	}
	
	/* information */
	public static void i(String tab, String str){
		if(INFO) 
			Log.i(DEBUG_TAB, tab + " :" + str);
	}
	
	/**
	 * Joins tab and message with a single space instead of a colon.
	 */
	public static void i2(String tab, String str){
		if(INFO) 
			Log.i(DEBUG_TAB, tab + " " + str);
	}

}
