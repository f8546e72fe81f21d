/*
 * Checks the activity's command entry points: handleJNICommand with PurgeCache, CustomUrl and
 * unknown names, QueryFeature, dialing, the static file and time helpers, the back key,
 * ReturnToHomeScreen and quitting, the version menu and toasts. Each test starts the activity
 * through start(), drives one entry point, then inspects files, started intents, toasts, dialogs
 * or the engine calls the base class records. Work queued on the main looper or the GL thread is
 * drained with settle() before results are read.
 */
package cn.com.zalmevik.iQoKit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import cn.com.zalmevik.iQoKit.sso.QQConnectSocialSecret;
import cn.com.zalmevik.iQoKit.sso.WeChatSocialSecret;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class CommandTest extends EngineTestBase {
	/**
	 * Captured per test instance so restoreZone can undo the GMT+05:30 set in fileAndMiscStatics.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/**
	 * Pairs alternating arguments, e.g. map("a", "b", "c", "d") gives {a=b, c=d}; an odd count
	 * throws on the last key.
	 */
	private static Map<String, String> map(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	/**
	 * One subfolder with a one-byte file, so an emptied folder is easy to tell from an untouched
	 * one.
	 */
	private static File fill(File dir) throws Exception {
		new File(dir, "sub").mkdirs();
		new FileWriter(new File(dir, "sub/a.txt")).append("x").close();
		return dir;
	}

	/**
	 * The cache path the activity passed to the engine in its last setEnvParams call.
	 */
	private String cachePath() {
		return ((iQoResidentActivity.EnvParams) last("setEnvParams").get(0)).cachePath;
	}

	private void waitForNotification(String type) throws Exception {
		// Polls up to 100 times at 20 ms, about 2 s, running queued work each round; it returns
		// silently on timeout and leaves the failure to the caller's assertion.
		for (int i = 0; i < 100 && notifications(type).isEmpty(); i++) {
			Thread.sleep(20);
			settle();
		}
	}

	// PurgeCache now empties the cache at once, in the background it notifies; CustomUrl views; unknown -> true.
	@Test
	public void jniCommandsPurgeCacheCustomUrlUnknown() throws Exception {
		start();
		File cache = fill(new File(cachePath()));
		// Without RunInBackground the purge finishes before the command returns, keeping the
		// folder itself but emptying it.
		assertTrue(activity.handleJNICommand("PurgeCache", map("CachePath", cache.getPath())));
		assertTrue(cache.isDirectory());
		assertEquals(0, cache.list().length);

		fill(cache);
		activity.handleJNICommand("PurgeCache", map("CachePath", cache.getPath(), "RunInBackground", "yes"));
		// The background purge runs on another thread, so the test waits for its notification
		// before checking the folder.
		waitForNotification("purgecache");
		assertEquals(1, notifications("purgecache").size());
		assertEquals(0, cache.list().length);

		assertTrue(activity.handleJNICommand("CustomUrl", map("customurl", "myapp://open?id=7")));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("myapp://open?id=7"), view.getData());

		assertTrue(activity.handleJNICommand("NoSuchCommand", map("a", "b")));
	}

	// Rule: only the background purge notifies; without CachePath nothing is purged or notified.
	@Test
	public void purgeCacheNotifiesOnlyInBackgroundAndNeedsCachePath() throws Exception {
		start();
		File cache = fill(new File(cachePath()));
		// Neither call names CachePath, one in the background and one not; after a wait the file
		// must still exist.
		activity.handleJNICommand("PurgeCache", map("RunInBackground", "yes"));
		activity.handleJNICommand("PurgeCache", map());
		Thread.sleep(200);
		settle();
		assertTrue(new File(cache, "sub/a.txt").exists());

		// "no" counts as not in the background: the folder is empty at once and no purgecache
		// notification arrives even after waiting.
		activity.handleJNICommand("PurgeCache", map("CachePath", cache.getPath(), "RunInBackground", "no"));
		assertEquals(0, cache.list().length);
		Thread.sleep(200);
		settle();
		assertTrue(notifications("purgecache").isEmpty());
	}

	// QueryFeature for Email, Phone, WeChat and QQ; anything else is false.
	@Test
	public void queryFeature() {
		WeChatSocialSecret wechat = new WeChatSocialSecret();
		wechat.AppId = "wx123";
		// Keys are set statically before start(); resetStatics in the base class clears them after
		// the test.
		iQoResidentActivity.setSocialApiKey(wechat);
		QQConnectSocialSecret qq = new QQConnectSocialSecret();
		qq.type = 1;
		qq.AppId = "qa";
		iQoResidentActivity.setSocialApiKey(qq);
		start();
		// With no app for a mailto SENDTO intent Email is false; registering one resolver makes it
		// true.
		assertFalse(activity.QueryFeature("/Root/Features/Email"));
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "com.example.mail";
		mail.activityInfo.name = "Compose";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null)), mail);
		assertTrue(activity.QueryFeature("/Root/Features/Email"));

		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Phone needs a phone type other than NONE and a line number: GSM alone is false, GSM with
		// a number true, NONE with a number false.
		shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		assertFalse(activity.QueryFeature("/Root/Features/Phone"));
		shadowOf(phone).setLine1Number("5550100");
		assertTrue(activity.QueryFeature("/Root/Features/Phone"));
		shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		assertFalse(activity.QueryFeature("/Root/Features/Phone"));

		// Both installed-app queries stay false until packages with those names are installed; an
		// unlisted feature like Camera is false.
		assertFalse(activity.QueryFeature("IsWeChatAppInstalled"));
		assertFalse(activity.QueryFeature("IsQQAppInstalled"));
		install("com.tencent.mm");
		install("com.tencent.mobileqq");
		assertTrue(activity.QueryFeature("IsWeChatAppInstalled"));
		assertTrue(activity.QueryFeature("IsQQAppInstalled"));
		assertFalse(activity.QueryFeature("/Root/Features/Camera"));
	}

	// DialPhoneNum opens the dialer on tel:.
	@Test
	public void dialPhoneNum() {
		start();
		assertTrue(activity.DialPhoneNum("5550100"));
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:5550100"), dial.getData());
	}

	// File and misc statics, and copyFile's error path.
	@Test
	public void fileAndMiscStatics() throws Exception {
		// No start() here: these helpers are static and need no activity.
		File root = Files.createTempDirectory("cmd").toFile();
		File dir = fill(new File(root, "cache"));
		iQoResidentActivity.PurgeCacheFolder(dir.getPath());
		assertTrue(dir.isDirectory());
		assertEquals(0, dir.list().length);

		File src = new File(root, "src.bin");
		Files.write(src.toPath(), new byte[] { 1, 2, 3 });
		File dst = new File(root, "dst.bin");
		assertTrue(iQoResidentActivity.copyFile(src.getPath(), dst.getPath()));
		// The third byte shows the content was copied; a missing source returns false and leaves
		// no destination file.
		assertEquals(3, Files.readAllBytes(dst.toPath())[2]);
		assertFalse(iQoResidentActivity.copyFile(new File(root, "none").getPath(), new File(root, "d2").getPath()));
		assertFalse(new File(root, "d2").exists());

		assertTrue(iQoResidentActivity.CreateDirectories(root + "/a/b/c"));
		assertTrue(new File(root, "a/b/c").isDirectory());
		// A path below a regular file cannot become a folder, so the result is false.
		assertFalse(iQoResidentActivity.CreateDirectories(src.getPath() + "/x"));

		TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
		// GMT+05:30 is 5.5 × 3600 = 19800, so the offset is in seconds.
		assertEquals(19800, iQoResidentActivity.GetTimeZoneOffset());
		String uuid = iQoResidentActivity.GetUUIDStr();
		// Round-tripping through UUID.fromString checks the canonical form; a second call must
		// differ.
		assertEquals(uuid, UUID.fromString(uuid).toString());
		assertFalse(uuid.equals(iQoResidentActivity.GetUUIDStr()));
	}

	// Back closes an open keyboard, else sends a two-finger double tap; a repeated key does nothing.
	@Test
	public void backKey() {
		start();
		activity.openKeyboard("hint", "", "", "", "done", 0, 0);
		// Focusing the edit text is what makes the keyboard count as open for the back key.
		shadowOf(activity).setCurrentFocus(activity.findViewById(R.id.iqokit_edittext));
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		settle();
		assertNull(activity.findViewById(R.id.iqokit_edittext));
		assertTrue(calls("nativeTapHandler").isEmpty());

		// The last argument is a repeat count of 1, so this auto-repeated back is ignored.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
		settle();
		assertTrue(calls("nativeTapHandler").isEmpty());
		// A fresh back with no keyboard sends gestureType 1 with two touches and two taps.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle();
		AegisEvent tap = (AegisEvent) last("nativeTapHandler").get(0);
		assertEquals(1, tap.gestureType);
		assertEquals(2, tap.numberOfTouchesRequired);
		assertEquals(2, tap.numberOfTapsRequired);
	}

	// As task root, a second ReturnToHomeScreen within 2 s goes home; later it asks again.
	@Test
	public void returnToHomeScreenAsTaskRoot() {
		start();
		shadowOf(activity).setIsTaskRoot(true);
		String again = activity.getString(R.string.iqokit_press_again_to_quit);
		// The first call only shows the press-again toast; the second, within the window, starts
		// the home screen without another toast.
		activity.ReturnToHomeScreen();
		assertEquals(again, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.ReturnToHomeScreen();
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertEquals(1, ShadowToast.shownToastCount());

		// This call shows the second toast; idling 2.1 s lets the window lapse, so the next call
		// shows a third toast and starts nothing.
		activity.ReturnToHomeScreen();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		activity.ReturnToHomeScreen();
		assertEquals(3, ShadowToast.shownToastCount());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}

	// Not task root, enableFinish finishes and stops drawing; without it nothing changes.
	@Test
	public void quitWhenNotTaskRoot() {
		start();
		shadowOf(activity).setIsTaskRoot(false);
		// Without enableFinish neither call finishes, and a frame still reaches the engine once.
		activity.ReturnToHomeScreen();
		activity.handleQuitByInternalModules();
		activity.getAegisGLView().getAegisRenderer().onDrawFrame(null);
		assertFalse(activity.isFinishing());
		assertEquals(1, calls("nativeDrawIteration").size());

		start(new Intent().putExtra("enableFinish", true));
		shadowOf(activity).setIsTaskRoot(false);
		activity.ReturnToHomeScreen();
		assertTrue(activity.isFinishing());

		start(new Intent().putExtra("enableFinish", true));
		shadowOf(activity).setIsTaskRoot(false);
		// Recorded calls are cleared so only draws after quitting count; after
		// handleQuitByInternalModules a frame calls no nativeDrawIteration.
		EngineStandIn.clear();
		activity.handleQuitByInternalModules();
		assertTrue(activity.isFinishing());
		activity.getAegisGLView().getAegisRenderer().onDrawFrame(null);
		assertTrue(calls("nativeDrawIteration").isEmpty());
	}

	// The version menu item shows the version dialog.
	@Test
	public void versionMenuItem() {
		start();
		// The menu is resolved through the activity, so the item id must be in its inflated menu.
		shadowOf(activity).clickMenuItem(R.id.iqokit_menu_version);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.iqokit_version), shadowOf(dialog).getMessage());
	}

	// ToastMakeText shows the text.
	@Test
	public void toastMakeText() {
		start();
		activity.ToastMakeText("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}
}
