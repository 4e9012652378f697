// Stand-in for the Facebook SDK (sign-in service): the error a request or sign-in reports. See README.
package com.facebook.android;

public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
