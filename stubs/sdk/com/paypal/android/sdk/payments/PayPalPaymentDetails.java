// Stand-in for the PayPal SDK: the shipping, subtotal and tax of a payment.
package com.paypal.android.sdk.payments;

import java.io.Serializable;
import java.math.BigDecimal;

public class PayPalPaymentDetails implements Serializable {
	private final BigDecimal shipping;
	private final BigDecimal subtotal;
	private final BigDecimal tax;

	public PayPalPaymentDetails(BigDecimal shipping, BigDecimal subtotal, BigDecimal tax) {
		this.shipping = shipping;
		this.subtotal = subtotal;
		this.tax = tax;
	}
}
