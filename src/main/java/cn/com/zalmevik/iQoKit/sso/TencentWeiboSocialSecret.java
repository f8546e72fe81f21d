/*
 * Holds a Tencent Weibo app key, app secret and redirect URI.
 */
package cn.com.zalmevik.iQoKit.sso;

// Tencent Weibo Secret
public class TencentWeiboSocialSecret extends SocialSecretBase {
	public String AppKey;
	public String AppSecret;
	public String RedirectURI;
	
	public TencentWeiboSocialSecret() {	}
	
}
