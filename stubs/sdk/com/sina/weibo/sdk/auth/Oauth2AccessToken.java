// Stand-in for the Sina Weibo SDK: an access token read from a sign-in answer.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
	private String token;
	private long expiresTime;
	private String uid;

	// Reads "access_token", "expires_in" (seconds from now, as a string) and "uid".
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken result = new Oauth2AccessToken();
		result.token = values.getString("access_token");
		result.uid = values.getString("uid");
		String expiresIn = values.getString("expires_in");
		if (expiresIn != null && !expiresIn.isEmpty()) {
			try {
				result.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
			} catch (NumberFormatException e) {
				result.expiresTime = 0;
			}
		}
		return result;
	}

	public boolean isSessionValid() {
		return token != null && !token.isEmpty() && expiresTime > System.currentTimeMillis();
	}

	public String getToken() {
		return token;
	}

	// Milliseconds since the epoch.
	public long getExpiresTime() {
		return expiresTime;
	}

	public String getUid() {
		return uid;
	}
}
