/*
 * Base for the service credential holders; type holds a SocialConstants code.
 */
package cn.com.zalmevik.iQoKit.sso;

public class SocialSecretBase {
	public int type; // 对应SocialConstants
}
