/*
 * Holds a QQ Connect app id, app key and redirect URI.
 */
package cn.com.zalmevik.iQoKit.sso;

public class QQConnectSocialSecret extends SocialSecretBase {
	public String AppId;
	public String AppKey;
	public String RedirectURI;
	
	public QQConnectSocialSecret() {
	}
}
