// Stand-in for Google Analytics v2 (analytics service): plain, sends nothing. See README.
package com.google.analytics.tracking.android;

public class Tracker {

	public void sendEvent(String category, String action, String label, Long value) {
	}
}
