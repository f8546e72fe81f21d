// Stand-in for the Tencent Weibo SDK: the token a client sign-in hands back.
package com.tencent.weibo.sdk.android.component.sso;

public class WeiboToken {
	public String accessToken;
	public String refreshToken;
	public String openID;
	public long expiresIn;
}
