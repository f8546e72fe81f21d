/*
 * Gates android.util.Log behind one static flag: d, e and i drop every message until EnableLog is
 * called with a context whose app is debuggable, and each later EnableLog call reads the flag
 * again.
 */
package cn.com.zalmevik.iQoKit;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Logging over android.util.Log, silent until EnableLog finds the app debuggable.
 */
public class AegisLog {
	private static boolean bEnabled = false;

	public static void EnableLog(Context context) {
		bEnabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static void d(String tag, String msg) {
		if (bEnabled)
			Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (bEnabled)
			Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (bEnabled)
			Log.i(tag, String.valueOf(msg));
	}
}
