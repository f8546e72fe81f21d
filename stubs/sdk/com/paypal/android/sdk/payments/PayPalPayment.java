// Stand-in for the PayPal SDK: a payment to ask the user for.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class PayPalPayment implements Parcelable {
	/**
	 * This is the only intent defined here; the PayPal SDK also defines authorize and order
	 * intents.
	 */
	public static final String PAYMENT_INTENT_SALE = "sale";

	private final BigDecimal amount;
	private final String currency;
	private final String shortDescription;
	private final String intent;
	private PayPalItem[] items;
	private PayPalPaymentDetails paymentDetails;
	private String custom;
	private ShippingAddress shippingAddress;
	private boolean shippingAddressRetrieval;

	public PayPalPayment(BigDecimal amount, String currency, String shortDescription, String intent) {
		this.amount = amount;
		this.currency = currency;
		this.shortDescription = shortDescription;
		this.intent = intent;
	}

	public PayPalPayment items(PayPalItem[] items) {
		this.items = items;
		return this;
	}

	public PayPalPayment paymentDetails(PayPalPaymentDetails details) {
		this.paymentDetails = details;
		return this;
	}

	public PayPalPayment custom(String custom) {
		this.custom = custom;
		return this;
	}

	public PayPalPayment providedShippingAddress(ShippingAddress address) {
		this.shippingAddress = address;
		return this;
	}

	public PayPalPayment enablePayPalShippingAddressesRetrieval(boolean enable) {
		this.shippingAddressRetrieval = enable;
		return this;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public String getCurrencyCode() {
		return currency;
	}

	String getShortDescription() {
		return shortDescription;
	}

	String getIntent() {
		return intent;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeSerializable(amount);
		out.writeString(currency);
		out.writeString(shortDescription);
		out.writeString(intent);
		out.writeSerializable(items);
		out.writeSerializable(paymentDetails);
		out.writeString(custom);
		out.writeSerializable(shippingAddress);
		out.writeInt(shippingAddressRetrieval ? 1 : 0);
	}

	public static final Parcelable.Creator<PayPalPayment> CREATOR = new Parcelable.Creator<PayPalPayment>() {
		@Override
		public PayPalPayment createFromParcel(Parcel in) {
			ClassLoader loader = PayPalPayment.class.getClassLoader();
			PayPalPayment payment = new PayPalPayment(in.readSerializable(loader, BigDecimal.class),
					in.readString(), in.readString(), in.readString());
			payment.items = in.readSerializable(loader, PayPalItem[].class);
			payment.paymentDetails = in.readSerializable(loader, PayPalPaymentDetails.class);
			payment.custom = in.readString();
			payment.shippingAddress = in.readSerializable(loader, ShippingAddress.class);
			payment.shippingAddressRetrieval = in.readInt() != 0;
			return payment;
		}

		@Override
		public PayPalPayment[] newArray(int size) {
			return new PayPalPayment[size];
		}
	};
}
