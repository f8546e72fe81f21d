/*
 * Holds Douban API key, secret key and redirect URI as public fields.
 */
package cn.com.zalmevik.iQoKit.sso;

public class DoubanSocialSecret extends SocialSecretBase {
	public String ApiKey;
	public String SecretKey;
	public String RedirectURI;
	
	public DoubanSocialSecret() {	}
	
}
