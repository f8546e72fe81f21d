/*
 * Integer codes 0 to 7, one per supported social service, matching the type field of
 * SocialSecretBase.
 */
package cn.com.zalmevik.iQoKit.sso;

public class SocialConstants {
	
	public static final int WeChat = 0;
	public static final int QQConnect = 1;
	public static final int QQConnectWebApp = 2;
    public static final int TencentWeibo = 3;
    public static final int SinaWeibo = 4;
    public static final int Renren = 5;
    public static final int Douban = 6;
    public static final int Paypal = 7;

}
