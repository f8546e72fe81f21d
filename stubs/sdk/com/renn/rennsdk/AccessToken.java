// Stand-in for the Renren SDK: a signed-in user's token.
package com.renn.rennsdk;

public class AccessToken {
	public String accessToken;
	public String refreshToken;
	public long expiresIn;
}
