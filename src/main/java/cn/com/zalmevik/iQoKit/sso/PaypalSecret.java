/*
 * Holds PayPal client ids for production and sandbox, an environment name, and merchant display
 * details preset to PayPal's own policy pages.
 */
package cn.com.zalmevik.iQoKit.sso;

public class PaypalSecret extends SocialSecretBase {
	
	public String Environment;

	public String Production_ClientId;
	public String SandBox_ClientId;
	
	public String MerchantName = "Paypal";
	public String MerchantPrivacyPolicyUri = "https://www.paypal.com/webapps/mpp/ua/privacy-full";
	public String MerchantUserAgreementUri = "https://www.paypal.com/webapps/mpp/ua/useragreement-full";
	
	public PaypalSecret() {
		
	}
}
