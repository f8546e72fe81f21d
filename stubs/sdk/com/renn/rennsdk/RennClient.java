// Stand-in for the Renren SDK: the client; nobody signs in unless a test has set a token.
package com.renn.rennsdk;

import android.app.Activity;
import android.content.Context;

public class RennClient {
	private static RennClient instance;

	private String appId;
	private String apiKey;
	private String secretKey;
	private String scope;
	private LoginListener loginListener;
	private AccessToken accessToken;
	private Long uid;

	public interface LoginListener {
		void onLoginSuccess();

		void onLoginCanceled();
	}

	public static synchronized RennClient getInstance(Context context) {
		if (instance == null) {
			instance = new RennClient();
		}
		return instance;
	}

	public void init(String appId, String apiKey, String secretKey) {
		this.appId = appId;
		this.apiKey = apiKey;
		this.secretKey = secretKey;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public void setLoginListener(LoginListener listener) {
		loginListener = listener;
	}

	// Only tests call this: it stands for a user who has signed in.
	public void setSignedIn(AccessToken token, Long uid) {
		this.accessToken = token;
		this.uid = uid;
	}

	public void login(Activity activity) {
		if (loginListener == null) {
			return;
		}
		if (accessToken != null) {
			loginListener.onLoginSuccess();
		} else {
			loginListener.onLoginCanceled();
		}
	}

	public void logout() {
		accessToken = null;
		uid = null;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}

	public Long getUid() {
		return uid;
	}
}
