// Stand-in for the PayPal SDK: the address to ship to.
package com.paypal.android.sdk.payments;

import java.io.Serializable;

public class ShippingAddress implements Serializable {
	private String recipientName;
	private String line1;
	private String line2;
	private String city;
	private String state;
	private String postalCode;
	private String countryCode;

	public ShippingAddress() {
	}

	public ShippingAddress recipientName(String value) {
		recipientName = value;
		return this;
	}

	public ShippingAddress line1(String value) {
		line1 = value;
		return this;
	}

	public ShippingAddress line2(String value) {
		line2 = value;
		return this;
	}

	public ShippingAddress city(String value) {
		city = value;
		return this;
	}

	public ShippingAddress state(String value) {
		state = value;
		return this;
	}

	public ShippingAddress postalCode(String value) {
		postalCode = value;
		return this;
	}

	public ShippingAddress countryCode(String value) {
		countryCode = value;
		return this;
	}
}
