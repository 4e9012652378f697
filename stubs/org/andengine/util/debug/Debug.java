// Stand-in for AndEngine (utilities). See README.
package org.andengine.util.debug;

import android.util.Log;

/** Logs to android.util.Log under the tag "AndEngine". */
public class Debug {

	private static final String TAG = "AndEngine";

	public static void d(final String pMessage) {
		Log.d(TAG, pMessage);
	}

	public static void e(final Throwable pThrowable) {
		Log.e(TAG, "", pThrowable);
	}
}
