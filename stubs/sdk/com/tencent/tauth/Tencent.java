// Stand-in for the QQ Connect SDK: the entry point. The QQ app counts as present when its package,
// com.tencent.mobileqq, is installed on the phone; sign-in never succeeds by itself.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private final String appId;
	private String accessToken;
	private String expiresIn;
	private String openId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/**
	 * Sign-in always fails at once with error -1 in this stub, unlike the QQ Connect SDK, which
	 * opens QQ or a web page.
	 */
	public void login(Activity activity, String scope, IUiListener listener) {
		listener.onError(new UiError(-1, "QQ is not installed"));
	}

	public void logout(Context context) {
		accessToken = null;
		expiresIn = null;
		openId = null;
	}

	public void setAccessToken(String token, String expiresIn) {
		this.accessToken = token;
		this.expiresIn = expiresIn;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public boolean isSupportSSOLogin(Activity activity) {
		try {
			activity.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Sharing here only checks params and echoes them back as JSON, whereas the real SDK opens QQ.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		String missing = null;
		int reqType = params.getInt("req_type");
		if (reqType == 1) {
			if (isEmpty(params.getString("targetUrl"))) {
				missing = "targetUrl";
			} else if (isEmpty(params.getString("title"))) {
				missing = "title";
			}
		} else if (reqType == 5) {
			String path = params.getString("imageLocalUrl");
			if (isEmpty(path) || !new File(path).isFile()) {
				missing = "imageLocalUrl";
			}
		} else {
			missing = "req_type";
		}
		if (missing != null) {
			listener.onError(new UiError(-6, "missing or invalid " + missing));
			return;
		}
		JSONObject shared = new JSONObject();
		try {
			for (String key : params.keySet()) {
				shared.put(key, params.get(key));
			}
		} catch (JSONException e) {
			listener.onError(new UiError(-6, e.getMessage()));
			return;
		}
		listener.onComplete(shared);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
