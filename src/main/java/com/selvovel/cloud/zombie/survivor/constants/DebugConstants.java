package com.selvovel.cloud.zombie.survivor.constants;

import android.util.Log;

public class DebugConstants {

	/**
	 * TAG for debug logs
	 */
	private static final String DEBUG_TAG = "Zombdroid";
	
	/**
	 * To switch debug depending if we are on beta/release mode
	 */
	public static final boolean DEBUG_MODE = false;
	
	/**
	 * To enable all zombie/citizen killed / saved
	 */
	public static final boolean DEBUG_ALL_LEVELS = false;
	
	/**
	 * Will print message only if we are in debug mode
	 * @param log message to print
	 */
	public static void logInfo(String log) {
		// DEBUG_MODE is a compile-time constant, so while it is false this Log call is compiled
		// out. Callers still build their message string.
		if (DEBUG_MODE) {
			Log.i(DEBUG_TAG, log);
		}
	}

	/**
	 * Will print error message only if we are in debug mode
	 * @param log message to print
	 */
	public static void logError(String log) {
		if (DEBUG_MODE) {
			Log.e(DEBUG_TAG, log);
		}
	}

}
