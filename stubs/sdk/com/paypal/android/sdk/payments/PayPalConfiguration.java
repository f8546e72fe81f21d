// Stand-in for the PayPal SDK: the merchant's PayPal settings.
package com.paypal.android.sdk.payments;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Unlike the PayPal SDK, this class defines no environment constants such as sandbox or
 * production, so a caller passes its own string to environment.
 */
public class PayPalConfiguration implements Parcelable {
	private String environment;
	private String clientId;
	private String merchantName;
	private Uri merchantPrivacyPolicyUri;
	private Uri merchantUserAgreementUri;

	public PayPalConfiguration() {
	}

	public PayPalConfiguration environment(String environment) {
		this.environment = environment;
		return this;
	}

	public PayPalConfiguration clientId(String clientId) {
		this.clientId = clientId;
		return this;
	}

	public PayPalConfiguration merchantName(String merchantName) {
		this.merchantName = merchantName;
		return this;
	}

	public PayPalConfiguration merchantPrivacyPolicyUri(Uri uri) {
		this.merchantPrivacyPolicyUri = uri;
		return this;
	}

	public PayPalConfiguration merchantUserAgreementUri(Uri uri) {
		this.merchantUserAgreementUri = uri;
		return this;
	}

	public String getEnvironment() {
		return environment;
	}

	public String getClientId() {
		return clientId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(environment);
		out.writeString(clientId);
		out.writeString(merchantName);
		Uri.writeToParcel(out, merchantPrivacyPolicyUri);
		Uri.writeToParcel(out, merchantUserAgreementUri);
	}

	public static final Parcelable.Creator<PayPalConfiguration> CREATOR = new Parcelable.Creator<PayPalConfiguration>() {
		@Override
		public PayPalConfiguration createFromParcel(Parcel in) {
			PayPalConfiguration config = new PayPalConfiguration();
			config.environment = in.readString();
			config.clientId = in.readString();
			config.merchantName = in.readString();
			config.merchantPrivacyPolicyUri = Uri.CREATOR.createFromParcel(in);
			config.merchantUserAgreementUri = Uri.CREATOR.createFromParcel(in);
			return config;
		}

		@Override
		public PayPalConfiguration[] newArray(int size) {
			return new PayPalConfiguration[size];
		}
	};
}
