package com.zalrera.yp.facebook;

import java.util.LinkedList;

/**
 * Relays Facebook logout events (start and end) to the listeners added here.
 */
public class SessionEvents {

	private static LinkedList<LogoutListener> mLogoutListeners = new LinkedList<LogoutListener>();

	public static void addLogoutListener(LogoutListener listener) {
		mLogoutListeners.add(listener);
	}

	public static void onLogoutBegin() {
		for (LogoutListener l : mLogoutListeners) {
			l.onLogoutBegin();
		}
	}

	public static void onLogoutFinish() {
		for (LogoutListener l : mLogoutListeners) {
			l.onLogoutFinish();
		}
	}

	/**
	 * Told whether a Facebook sign-in succeeded.
	 */
	public static interface AuthListener {

		public void onAuthSucceed();

		public void onAuthFail(String error);
	}

	/**
	 * Told when a Facebook logout starts and when it has finished.
	 */
	public static interface LogoutListener {

		public void onLogoutBegin();

		public void onLogoutFinish();
	}
}
