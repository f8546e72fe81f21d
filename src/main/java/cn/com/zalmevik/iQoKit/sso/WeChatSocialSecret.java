/*
 * Holds a WeChat app id, description and app secret.
 */
package cn.com.zalmevik.iQoKit.sso;

public class WeChatSocialSecret extends SocialSecretBase {
	public String AppId;
	public String AppDesc;
	public String AppSecret;
	
	public WeChatSocialSecret() {
	}
}
