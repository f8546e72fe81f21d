// Stand-in for the PayPal SDK: the proof of a payment the user approved.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentConfirmation implements Parcelable {
	private final String paymentId;
	private final PayPalPayment payment;

	public PaymentConfirmation(String paymentId, PayPalPayment payment) {
		this.paymentId = paymentId;
		this.payment = payment;
	}

	// {"response": {"id", "intent"}, "payment": {"amount", "currency_code", "short_description"}}
	public JSONObject toJSONObject() {
		// The PayPal SDK's JSON also holds client, response_type and the response's state and
		// create_time, and has no payment part; this stub differs in both.
		try {
			JSONObject response = new JSONObject();
			response.put("id", paymentId);
			JSONObject json = new JSONObject();
			if (payment != null) {
				response.put("intent", payment.getIntent());
				JSONObject paid = new JSONObject();
				paid.put("amount", payment.getAmount().toPlainString());
				paid.put("currency_code", payment.getCurrencyCode());
				paid.put("short_description", payment.getShortDescription());
				json.put("payment", paid);
			}
			json.put("response", response);
			return json;
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(paymentId);
		out.writeParcelable(payment, flags);
	}

	public static final Parcelable.Creator<PaymentConfirmation> CREATOR = new Parcelable.Creator<PaymentConfirmation>() {
		@Override
		public PaymentConfirmation createFromParcel(Parcel in) {
			String id = in.readString();
			PayPalPayment payment = in.readParcelable(PayPalPayment.class.getClassLoader(), PayPalPayment.class);
			return new PaymentConfirmation(id, payment);
		}

		@Override
		public PaymentConfirmation[] newArray(int size) {
			return new PaymentConfirmation[size];
		}
	};
}
