package utilities.log;

import android.util.Log;

/**
 * Debug logging on top of android.util.Log. Nothing is written unless DEVELOPER_MODE is on
 * (Directory turns it off at start up). The message arguments are still built by the caller.
 */
public class Dlog {

	/**
	 * Master switch for every d() overload.
	 */
	public static boolean DEVELOPER_MODE = false;

	/**
	 * Logs at debug level whenever developer mode is on. A null message is logged as "null".
	 */
	public static void d(String tag, String msg) {
		if (DEVELOPER_MODE) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	/**
	 * debugThis is the caller's own switch (its DEBUG_THIS flag): false keeps the line quiet even
	 * in developer mode.
	 */
	public static void d(String tag, String msg, boolean debugThis) {
		if (debugThis) {
			d(tag, msg);
		}
	}

	/**
	 * Logs only when both of the caller's switches are on, e.g. (DEBUG_THIS, DEBUG_METHOD_CALLS),
	 * as if the call were wrapped in if (debugMethodCalls).
	 */
	public static void d(String tag, String msg, boolean debugThis, boolean debugMethodCalls) {
		if (debugMethodCalls) {
			d(tag, msg, debugThis);
		}
	}
}
