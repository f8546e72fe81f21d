/*
 * Stateless helpers for the activity and its modules: the app's data path, a JSON snapshot of OS,
 * SDK level, app version and language, a one-time unpacking of the bundled data.zip asset into
 * files/data, PNG bytes from a bitmap, and creating and recursively deleting files and folders.
 */
package cn.com.zalmevik.iQoKit;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File, bundle and device helpers shared by the activity and its modules.
 */
public class AegisUtility {
	private static final String TAG = "iQoKit_AegisUtility";
	private static final String DATA_ASSET = "data.zip";

	public static String GetAppDir(Context context) {
		return context.getApplicationInfo().dataDir;
	}

	public static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// A null bundle gives the empty string; each key adds a line "key:k, value:v".
		if (bundle == null)
			return sb.toString();
		for (String key : bundle.keySet()) {
			sb.append("\nkey:").append(key).append(", value:").append(bundle.get(key));
		}
		return sb.toString();
	}

	public static String GetMiscInfo(Context context) {
		JSONObject info = new JSONObject();
		try {
			info.put("osVersion", Build.VERSION.RELEASE);
			info.put("sdkLevel", Build.VERSION.SDK_INT);
			// When the package lookup fails, appVersion is still sent, as the empty string.
			String versionName = "";
			try {
				versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				AegisLog.e(TAG, "no package info");
			}
			info.put("appVersion", versionName);
			info.put("language", Locale.getDefault().getLanguage());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info.toString();
	}

	/**
	 * Unzips the bundled data.zip asset into files/data/ unless that folder is already there.
	 */
	public static void copyAssetIfNeccessary(Activity activity) {
		// The presence of files/data alone skips the copy, so later runs keep whatever is already
		// there.
		File dataDir = new File(activity.getFilesDir(), "data");
		if (dataDir.exists())
			return;
		InputStream in;
		try {
			in = activity.getAssets().open(DATA_ASSET);
		} catch (IOException e) {
			// A missing asset is logged at debug level and ends the copy without error.
			AegisLog.d(TAG, "no bundled data");
			return;
		}
		try {
			ZipInputStream zip = new ZipInputStream(in);
			byte[] buf = new byte[8192];
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				// Entry names are joined under files/data, e.g. "img/a.png" becomes
				// files/data/img/a.png.
				File out = new File(dataDir, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Parents are made for every file because an archive need not list a directory
				// entry before the files inside it.
				out.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(out);
				int len;
				// read returns -1 at the end of the current entry, so this loop copies exactly one
				// entry.
				while ((len = zip.read(buf)) > 0)
					os.write(buf, 0, len);
				os.close();
			}
			zip.close();
		} catch (IOException e) {
			AegisLog.e(TAG, "unzip failed: " + e.getMessage());
		}
	}

	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument is ignored; the bitmap is recycled only after
		// compression is done with it.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle)
			bmp.recycle();
		return output.toByteArray();
	}

	public static void DeleteFileOrDirectory(String path) {
		deleteRecursive(new File(path));
	}

	/**
	 * Children go first because File.delete removes only empty folders; listFiles returns null for
	 * a plain or missing file, which ends the recursion.
	 */
	private static void deleteRecursive(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children)
				deleteRecursive(child);
		}
		file.delete();
	}

	public static void CreateDirectory(String path) {
		new File(path).mkdir();
	}

	public static boolean CreateDirectories(String path) {
		File dir = new File(path);
		dir.mkdirs();
		// Success is judged by isDirectory, so an existing folder gives true and a path below a
		// regular file gives false.
		return dir.isDirectory();
	}
}
