// Stand-in for the PayPal SDK: the background service the app starts with its configuration; it holds no session.
package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PayPalService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
