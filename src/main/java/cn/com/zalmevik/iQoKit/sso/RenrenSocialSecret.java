/*
 * Holds a Renren app id, API key, secret key and redirect URI.
 */
package cn.com.zalmevik.iQoKit.sso;

public class RenrenSocialSecret extends SocialSecretBase {
	public String AppId;
	public String ApiKey;
	public String SecretKey;
	public String RedirectURI;
	
	public RenrenSocialSecret() {
	}
}
