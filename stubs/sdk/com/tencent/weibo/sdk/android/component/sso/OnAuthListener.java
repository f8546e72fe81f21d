// Stand-in for the Tencent Weibo SDK: receives the answer to a client sign-in.
package com.tencent.weibo.sdk.android.component.sso;

public interface OnAuthListener {
	void onWeiBoNotInstalled();

	void onWeiboVersionMisMatch();

	void onAuthPassed(String name, WeiboToken token);

	void onAuthFail(int result, String error);
}
