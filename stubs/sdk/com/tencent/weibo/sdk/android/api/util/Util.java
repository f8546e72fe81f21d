// Stand-in for the Tencent Weibo SDK: stored tokens and the SDK's config.properties.
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Util {
	private static final String PREFS_NAME = "tencent_weibo_sdk";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getSharePersistent(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static void saveSharePersistent(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static void clearSharePersistent(Context context) {
		prefs(context).edit().clear().commit();
	}

	public static Properties getConfig() {
		Properties config = new Properties();
		InputStream in = Util.class.getClassLoader().getResourceAsStream("config.properties");
		if (in == null) {
			return config;
		}
		try {
			config.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return config;
	}
}
