/*
 * Same three fields as QQConnectSocialSecret, as a separate web-app type.
 */
package cn.com.zalmevik.iQoKit.sso;

public class QQConnectWebAppSocialSecret extends SocialSecretBase {
	public String AppId;
	public String AppKey;
	public String RedirectURI;
	
	public QQConnectWebAppSocialSecret() {
	}
}
