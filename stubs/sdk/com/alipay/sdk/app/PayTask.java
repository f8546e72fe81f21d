// Stand-in for the Alipay SDK: a payment, which stays unpaid unless a test has called setPaid(true).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile boolean paid;

	public PayTask(Activity activity) {
	}

	// Only tests call this.
	public static void setPaid(boolean value) {
		paid = value;
	}

	public String pay(String orderInfo) {
		if (orderInfo == null || orderInfo.isEmpty()) {
			return result("4000", "order info is empty", "");
		}
		if (!paid) {
			return result("6001", "user canceled", "");
		}
		return result("9000", "", orderInfo);
	}

	private static String result(String status, String memo, String result) {
		return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
	}
}
