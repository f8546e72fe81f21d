/*
 * Wraps a named SharedPreferences file so string values are stored as Base64 of their UTF-8 bytes
 * and decoded on read, while keys stay as given. Only getString and an Editor with putString and
 * commit are offered, so values must be written through this class to read back correctly.
 */
package cn.com.zalmevik.iQoKit.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * SharedPreferences whose string values are kept obscured (Base64) at rest.
 */
public class ObscuredSharedPreferences {
	private SharedPreferences mPrefs;

	private ObscuredSharedPreferences(SharedPreferences prefs) {
		mPrefs = prefs;
	}

	public static ObscuredSharedPreferences getPrefs(Context context, String name, int mode) {
		return new ObscuredSharedPreferences(context.getSharedPreferences(name, mode));
	}

	public String getString(String key, String defValue) {
		// Reading with a null default tells a stored value from a missing one, so defValue is
		// returned as is and never decoded.
		String value = mPrefs.getString(key, null);
		if (value == null)
			return defValue;
		return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
	}

	public Editor edit() {
		return new Editor(mPrefs.edit());
	}

	public static class Editor {
		private SharedPreferences.Editor mEditor;

		Editor(SharedPreferences.Editor editor) {
			mEditor = editor;
		}

		public Editor putString(String key, String value) {
			// NO_WRAP keeps the encoded value on one line with no newline characters.
			mEditor.putString(key, Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
			return this;
		}

		public boolean commit() {
			return mEditor.commit();
		}
	}
}
