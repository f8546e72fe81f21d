// Stand-in for the PayPal SDK: the background service; it only keeps the configuration it was started with.
package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PayPalService extends Service {
	private PayPalConfiguration configuration;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			configuration = intent.getParcelableExtra("com.paypal.android.sdk.paypalConfiguration", PayPalConfiguration.class);
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public PayPalConfiguration getConfiguration() {
		return configuration;
	}
}
