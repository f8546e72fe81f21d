// Stand-in for the Sina Weibo SDK: sign-in, acting as if there is no Weibo client and no network sign-in.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(WeiboAuthListener listener) {
		listener.onWeiboException(new WeiboException("Weibo client is not installed"));
	}

	// No sign-in is ever pending, so there is nothing to finish.
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
