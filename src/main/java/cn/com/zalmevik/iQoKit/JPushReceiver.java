/*
 * Handles JPush broadcasts according to their action. A registration id is re-broadcast within the
 * app under REGID_RECEIVED_ACTION, whether it arrives directly or is read back once the connection
 * comes up. A notification that arrives while the resident activity is in the foreground is
 * cleared. An opened notification launches iQoActivity with the notification's extras. All other
 * actions are only logged.
 */
package cn.com.zalmevik.iQoKit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import java.util.Locale;

/**
 * 自定义接收器
 */
public class JPushReceiver extends BroadcastReceiver {
	private static final String TAG = "iQoKit_JPush_MyReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		AegisLog.d(TAG, "[JPushReceiver] onReceive - " + intent.getAction() + ", extras: " + AegisUtility.printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			AegisLog.d(TAG, "[JPushReceiver] Registration Id : " + regId);
			sendBroadCast(context, iQoResidentActivity.REGID_RECEIVED_ACTION, regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			AegisLog.d(TAG, "[JPushReceiver] Message Received: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			AegisLog.d(TAG, "[JPushReceiver] Notification Received");
			int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			// isForeground is static state shared through the activity; while it is true, the
			// incoming notification is removed from the tray.
			if(iQoResidentActivity.isForeground) {
				JPushInterface.clearNotificationById(context, notificationId);
			}
			AegisLog.d(TAG, "[JPushReceiver] Notification ID: " + notificationId);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			AegisLog.d(TAG, "[JPushReceiver] notification opened");
			Intent i = new Intent(context, iQoActivity.class);
			i.putExtra("notificationProvider", "jpush");
			i.putExtras(bundle);
			// A receiver context needs NEW_TASK to start an activity; CLEAR_TOP brings an existing
			// iQoActivity to the top instead of stacking another.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			AegisLog.d(TAG, "[JPushReceiver] RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			AegisLog.d(TAG, "[JPushReceiver]" + intent.getAction() + " connected state change to "+ connected);
            if(connected) {
				String regId = JPushInterface.getRegistrationID(context);
				// Only a non-empty id is forwarded after reconnecting.
				if(!regId.isEmpty()) {
					sendBroadCast(context, iQoResidentActivity.REGID_RECEIVED_ACTION, regId);
				}
            }
		} else {
			AegisLog.d(TAG, "[JPushReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * The broadcast carries notificationProvider=jpush, regtype from the ICMTokenType string
	 * resource, the regid, and the device's language code, such as zh or en.
	 */
	private void sendBroadCast(Context context, String action, String regId) {
		// Broadcasts the registration id to the rest of the app
		Intent msgIntent = new Intent(action);
		msgIntent.putExtra("notificationProvider", "jpush");
		String strPushRegType = context.getString(R.string.ICMTokenType);
		if(strPushRegType != null) {
			msgIntent.putExtra("regtype", strPushRegType);
		}
		else {
			msgIntent.putExtra("regtype", "production"); //default to "production"
		}
		msgIntent.putExtra("regid", regId);
		msgIntent.putExtra("language", Locale.getDefault().getLanguage());
		context.sendBroadcast(msgIntent);
	}

}
