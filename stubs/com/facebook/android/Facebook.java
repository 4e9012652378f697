// Stand-in for the Facebook SDK (sign-in service): keeps token and expiry, signs in at once, keeps the last post. See README.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {

	/**
	 * Lifetime of the tokens this stand-in gives, in milliseconds (60 days).
	 */
	private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60 * 1000;

	// Written by the thread that posts, read back by tests.
	private static volatile String lastPostPath;
	private static volatile Bundle lastPostParams;

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
		this.appId = appId;
	}

	/**
	 * Signs in at once with a token of its own and completes the listener.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		accessToken = appId + "-" + UUID.randomUUID();
		accessExpires = System.currentTimeMillis() + TOKEN_LIFETIME;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putLong("expires_in", TOKEN_LIFETIME / 1000);
		listener.onComplete(values);
	}

	/**
	 * Sign-in completes inside authorize, so no activity result is waited for.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Gives a valid session that ends within a day a new full lifetime.
	 */
	public void extendAccessTokenIfNeeded(Context context, DialogListener listener) {
		// The SDK's extend call reports back to the listener it is given; this stub never calls
		// the listener and only moves the expiry.
		if (isSessionValid() && accessExpires - System.currentTimeMillis() < 24 * 60 * 60 * 1000) {
			accessExpires = System.currentTimeMillis() + TOKEN_LIFETIME;
		}
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < accessExpires;
	}

	/**
	 * A post needs a valid session. The last one is kept so that it can be read back.
	 */
	public void request(String graphPath, Bundle params, String httpMethod) {
		// The SDK's request adds the token only when the session is valid, sends the call either
		// way and returns the response text; this stub sends nothing, returns nothing and throws
		// when the session is not valid.
		if (!isSessionValid()) {
			throw new FacebookError("No valid session");
		}
		if ("POST".equals(httpMethod)) {
			lastPostParams = params;
			lastPostPath = graphPath;
		}
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long accessExpires) {
		this.accessExpires = accessExpires;
	}

	/**
	 * For tests: the graph path of the last post, or null.
	 */
	public static String getLastPostPath() {
		return lastPostPath;
	}

	/**
	 * For tests: the parameters of the last post, or null.
	 */
	public static Bundle getLastPostParams() {
		return lastPostParams;
	}
}
