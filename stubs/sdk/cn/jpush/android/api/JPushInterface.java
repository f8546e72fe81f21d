// Stand-in for the JPush SDK: broadcast names, extra keys, notification clearing and this install's registration id.
// The id is issued by the push server, which is not here: it is "" (not registered) until setRegistrationID sets it.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.extra.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.extra.MESSAGE";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.extra.NOTIFICATION_ID";
	public static final String EXTRA_EXTRA = "cn.jpush.android.extra.EXTRA";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.extra.CONNECTION_CHANGE";

	private static final String PREFS_NAME = "jpush_stand_in";
	private static final String KEY_REGISTRATION_ID = "registration_id";

	public static void clearNotificationById(Context context, int notificationId) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(notificationId);
	}

	public static String getRegistrationID(Context context) {
		return prefs(context).getString(KEY_REGISTRATION_ID, "");
	}

	// What the push server's registration would store.
	public static void setRegistrationID(Context context, String id) {
		prefs(context).edit().putString(KEY_REGISTRATION_ID, id).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
