// Stand-in for the Tencent Weibo SDK: client sign-in, acting as if the Tencent Weibo client is not on the phone.
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;

public class AuthHelper {
	private static OnAuthListener listener;

	public static void register(Context context, long appId, String appSecret, OnAuthListener authListener) {
		listener = authListener;
	}

	public static void unregister(Context context) {
		listener = null;
	}

	public static void auth(Context context, String extra) {
		OnAuthListener current = listener;
		if (current != null) {
			current.onWeiBoNotInstalled();
		}
	}
}
