/*
 * Holds a Sina Weibo app key, app secret and redirect URI.
 */
package cn.com.zalmevik.iQoKit.sso;

public class SinaWeiboSocialSecret extends SocialSecretBase {
	public String AppKey;
	public String AppSecret;
	public String RedirectURI;
	
	public SinaWeiboSocialSecret() {
	}
}
