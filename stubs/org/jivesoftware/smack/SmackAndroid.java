// Stand-in for aSmack's org.jivesoftware.smack.SmackAndroid (Smack's Android set-up; aSmack is in
// no served artifact). Here Smack 4.0.7 runs on the host JVM, and this does what it needs there.
package org.jivesoftware.smack;

import android.content.Context;

import org.jivesoftware.smack.debugger.ConsoleDebugger;

/**
 * Prepares Smack 4.0.7 for this process before the first connection. On a JVM Smack needs one
 * thing: with {@link SmackConfiguration#DEBUG_ENABLED} set (the app sets it) a new connection
 * looks for a debugger and, with no other configured, picks smack-core's Swing LiteDebugger, whose
 * window cannot open on a headless host, so the connection fails. This names smack-core's
 * ConsoleDebugger (XMPP traffic to standard output) in the "smack.debuggerClass" property, unless
 * one is named already, and loads Smack's configuration (its startup classes).
 */
public class SmackAndroid {

	private static final String DEBUGGER_PROPERTY = "smack.debuggerClass";

	private SmackAndroid() {
	}

	public static synchronized void init(Context context) {
		if (System.getProperty(DEBUGGER_PROPERTY) == null) {
			System.setProperty(DEBUGGER_PROPERTY, ConsoleDebugger.class.getName());
		}
		SmackConfiguration.getVersion();
	}
}
