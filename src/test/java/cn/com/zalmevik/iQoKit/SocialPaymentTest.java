/*
 * Checks how the activity's social sign-on, sharing, push, network-status and payment code reports
 * to the engine under Robolectric. Each test registers social secrets through key() before
 * start(), drives broadcasts, listener callbacks or handleJNICommand calls, and then reads what
 * the engine received as notifications by type or as recorded calls. Helpers such as network(),
 * push(), alipay() and details() wrap one stimulus each and call settle() before results are read.
 * The PayTask paid flag and the RennClient sign-in are static SDK state, so resetSdks clears both
 * after every test.
 */
package cn.com.zalmevik.iQoKit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import cn.com.zalmevik.iQoKit.sso.*;

import cn.jpush.android.api.JPushInterface;
import com.alipay.sdk.app.PayTask;
import com.paypal.android.sdk.payments.*;
import com.renn.rennsdk.AccessToken;
import com.renn.rennsdk.RennClient;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.*;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIStandIn;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SocialPaymentTest extends EngineTestBase {
	/**
	 * Short aliases for the two connectivity types. network() labels any type that is not WIFI as
	 * MOBILE.
	 */
	private static final int WIFI = ConnectivityManager.TYPE_WIFI, MOBILE = ConnectivityManager.TYPE_MOBILE;

	/**
	 * Runs after each test, so a paid flag set in alipayReachesEngine or the Renren sign-in from
	 * signOnReportsOutcomes cannot leak into later tests.
	 */
	@After
	public void resetSdks() {
		PayTask.setPaid(false);
		RennClient.getInstance(RuntimeEnvironment.getApplication()).setSignedIn(null, null);
	}

	/**
	 * Sets the numeric service type, registers the secret and returns the same object so callers
	 * can fill its fields afterwards. socialKeysReachEngine sets fields only after registration
	 * and still expects them at start(), so the registered object itself must be read then.
	 */
	private static <T extends SocialSecretBase> T key(T secret, int type) {
		secret.type = type;
		iQoResidentActivity.setSocialApiKey(secret);
		return secret;
	}

	/**
	 * Pairs consecutive arguments as key and value, so map("a", "1", "b", "2") gives {a=1, b=2}.
	 * An odd count throws on the last key. map() with no arguments gives an empty map, which
	 * alipay() uses to send an order with no orderString.
	 */
	private static Map<String, String> map(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	/**
	 * Collects one field from every notification of the given type, in the order notifications()
	 * returns them. A notification without the key adds null.
	 */
	private static List<String> values(String type, String key) {
		List<String> found = new ArrayList<String>();
		for (Map<String, String> n : notifications(type))
			found.add(n.get(key));
		return found;
	}

	/**
	 * Builds a connected or disconnected NetworkInfo of the given type and broadcasts it the way
	 * the system reports a connectivity change.
	 */
	private void network(int type, boolean on) {
		NetworkInfo ni = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, on ? NetworkInfo.State.CONNECTED
				: NetworkInfo.State.DISCONNECTED);
		// Sets the type name by reflection so that "WIFI" or "MOBILE" is what the receiver can
		// read, and those are the strings the networkstatus assertions expect.
		ReflectionHelpers.setField(ni, "mTypeName", type == WIFI ? "WIFI" : "MOBILE");
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ni));
		settle();
	}

	// Each network change reaches the engine as a networkstatus notification.
	@Test
	public void networkChangesReachEngine() {
		// Three changes give three statuses. Turning WIFI off reports "NoConnection" because WIFI
		// was the last connected type.
		start();
		network(WIFI, true);
		network(WIFI, false);
		network(MOBILE, true);
		assertEquals(Arrays.asList("WIFI", "NoConnection", "MOBILE"), values("networkstatus", "status"));
	}

	// Network status rules: baseline first; a disconnect counts only for the last connected type; type change while connected; no repeats.
	@Test
	public void networkStatusRules() {
		start();
		// A bare CONNECTIVITY_ACTION carries no NetworkInfo and sets the "NoConnection" baseline.
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Traced against the expected list: both MOBILE disconnects repeat the baseline and add
		// nothing. The first WIFI connect adds WIFI and the second is a repeat. The MOBILE
		// disconnect is ignored because WIFI was the last connected type. The MOBILE connect is a
		// type change and adds MOBILE. The WIFI disconnect is ignored, and the final MOBILE
		// disconnect adds NoConnection.
		network(MOBILE, false);
		network(MOBILE, false);
		network(WIFI, true);
		network(WIFI, true);
		network(MOBILE, false);
		network(MOBILE, true);
		network(WIFI, false);
		network(MOBILE, false);
		assertEquals(Arrays.asList("NoConnection", "WIFI", "MOBILE", "NoConnection"), values("networkstatus", "status"));
	}

	/**
	 * The package name is added as a category so the query matches the app's own receivers.
	 */
	private void push(Intent intent) throws Exception {
		intent.addCategory(activity.getPackageName());
		// Each matching manifest receiver is created by reflection, which needs a public
		// no-argument constructor, and its onReceive is called synchronously with the application
		// context.
		for (ResolveInfo r : activity.getPackageManager().queryBroadcastReceivers(intent, 0))
			((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(RuntimeEnvironment.getApplication(), intent);
		settle();
	}

	// JPush id reaches the engine once, sent again on reconnect once issued; cleared in foreground; opened starts iQoActivity.
	@Test
	public void pushReachesEngine() throws Exception {
		start();
		// Counts broadcasts so the test can show that a connection change before any registration
		// id exists sends nothing.
		int before = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
		Intent connected = new Intent(JPushInterface.ACTION_CONNECTION_CHANGE).putExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, true);
		push(connected);
		assertEquals(before, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
		// The id must be set in JPushInterface as well as carried in the intent. The engine then
		// gets nativeRegId with the provider, "production", the id and the device language.
		JPushInterface.setRegistrationID(activity, "r1");
		push(new Intent(JPushInterface.ACTION_REGISTRATION_ID).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "r1"));
		assertEquals(Arrays.<Object>asList("jpush", "production", "r1", Locale.getDefault().getLanguage()), last("nativeRegId"));
		// Once an id exists, a reconnect sends exactly one REGID_RECEIVED_ACTION broadcast
		// carrying it. nativeRegId is not called again, so the count stays at 1.
		before = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
		push(connected);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(before + 1, sent.size());
		Intent regid = sent.get(before);
		assertEquals(iQoResidentActivity.REGID_RECEIVED_ACTION, regid.getAction());
		assertEquals("r1", regid.getStringExtra("regid"));
		assertEquals(1, calls("nativeRegId").size());

		NotificationManager nm = activity.getSystemService(NotificationManager.class);
		// Posts two notifications. Receiving id 7 while the activity is resumed cancels it, and
		// receiving id 8 after pause() leaves it showing.
		nm.notify(7, new Notification());
		nm.notify(8, new Notification());
		push(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
		controller.pause();
		push(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 8));
		assertNull(shadowOf(nm).getNotification(7));
		assertNotNull(shadowOf(nm).getNotification(8));

		// An opened notification starts iQoActivity, marks it with provider "jpush" and passes the
		// msg extra through unchanged.
		push(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra("msg", "hi"));
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(iQoActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("jpush hi", opened.getStringExtra("notificationProvider") + " " + opened.getStringExtra("msg"));
	}

	// Keys set before start reach the engine per service; WeChat id stored obscured; PayPal service started.
	@Test
	@SuppressWarnings("unchecked")
	public void socialKeysReachEngine() {
		// The type numbers map to the names in the expected list: 4 sina, 3 tencent, 1 qq, 2
		// qq_webapp, 0 wechat, 5 renren, 6 douban, 7 paypal.
		SinaWeiboSocialSecret sina = key(new SinaWeiboSocialSecret(), 4);
		sina.AppKey = "sk"; sina.AppSecret = "ss"; sina.RedirectURI = "sr";
		TencentWeiboSocialSecret tw = key(new TencentWeiboSocialSecret(), 3);
		tw.AppKey = "101"; tw.AppSecret = "ts"; tw.RedirectURI = "tr";
		QQConnectSocialSecret qq = key(new QQConnectSocialSecret(), 1);
		qq.AppId = "qa"; qq.AppKey = "qk"; qq.RedirectURI = "qr";
		QQConnectWebAppSocialSecret qw = key(new QQConnectWebAppSocialSecret(), 2);
		qw.AppId = "wa"; qw.AppKey = "wk"; qw.RedirectURI = "wr";
		WeChatSocialSecret wc = key(new WeChatSocialSecret(), 0);
		wc.AppId = "wx1"; wc.AppSecret = "ws"; wc.AppDesc = "wd";
		RenrenSocialSecret rr = key(new RenrenSocialSecret(), 5);
		rr.AppId = "ra"; rr.ApiKey = "rk"; rr.SecretKey = "rs"; rr.RedirectURI = "rr";
		DoubanSocialSecret db = key(new DoubanSocialSecret(), 6);
		db.ApiKey = "dk"; db.SecretKey = "ds"; db.RedirectURI = "dr";
		PaypalSecret pp = key(new PaypalSecret(), 7);
		pp.Environment = "production"; pp.Production_ClientId = "pc"; pp.MerchantName = "M";
		// The null URIs and the unset sandbox id do not appear in the expected PayPal map, so
		// unset fields are left out of what the engine receives.
		pp.MerchantPrivacyPolicyUri = pp.MerchantUserAgreementUri = null;
		start();

		// Each call's map is copied into a TreeMap so keys print sorted and the comparison does
		// not depend on the map's own order. The calls themselves are expected in registration
		// order.
		List<String> maps = new ArrayList<String>();
		for (EngineStandIn.Call call : calls("setSocialSecret"))
			maps.add(new java.util.TreeMap<String, String>((Map<String, String>) call.args.get(0)).toString());
		assertEquals(Arrays.asList("{AppKey=sk, AppSecret=ss, RedirectURI=sr, type=sina}",
				"{AppKey=101, AppSecret=ts, RedirectURI=tr, type=tencent}",
				"{AppId=qa, AppKey=qk, RedirectURI=qr, type=qq}",
				"{AppId=wa, AppKey=wk, RedirectURI=wr, type=qq_webapp}",
				"{AppDesc=wd, AppId=wx1, AppSecret=ws, type=wechat}",
				"{ApiKey=rk, AppId=ra, RedirectURI=rr, SecretKey=rs, type=renren}",
				"{ApiKey=dk, RedirectURI=dr, SecretKey=ds, type=douban}",
				"{Environment=production, MerchantName=M, Production_ClientId=pc, type=paypal}"), maps);
		assertNotNull(iQoResidentActivity.mTencent);

		// The stored WeChat id must not contain the raw "wx1". Registering a blank WeChat secret
		// afterwards does not change the id GetWeChatAppId reports.
		String stored = activity.getSharedPreferences("iQoKitPrefs", 0).getString("WeChatAppId", null);
		assertFalse(stored.contains("wx1"));
		iQoResidentActivity.setSocialApiKey(new WeChatSocialSecret());
		assertEquals("wx1", iQoResidentActivity.GetWeChatAppId(activity));

		// The environment "production" becomes PayPal's "live" environment with the production
		// client id.
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(PayPalService.class.getName(), service.getComponent().getClassName());
		PayPalConfiguration config = service.getParcelableExtra("com.paypal.android.sdk.paypalConfiguration");
		assertEquals("live pc", config.getEnvironment() + " " + config.getClientId());
	}

	// Social key rules: the PayPal environment picks its client id; a missing id or unknown environment starts no service.
	@Test
	public void paypalSettingsChecked() {
		// Columns: environment, sandbox id, production id, expected "environment clientId" or null
		// when no service starts. "nonetwork" runs as "mock" with the sandbox id. An empty
		// production id, a missing sandbox id or the unrecognised name "live" starts nothing.
		String[][] cases = { { "sandbox", "sb", "pc", "sandbox sb" }, { "nonetwork", "sb", null, "mock sb" },
				{ "production", "sb", "", null }, { "sandbox", null, "pc", null }, { "live", "sb", "pc", null } };
		for (String[] c : cases) {
			PaypalSecret pp = key(new PaypalSecret(), 7);
			pp.Environment = c[0]; pp.SandBox_ClientId = c[1]; pp.Production_ClientId = c[2];
			// Every case registers a fresh secret and calls start() again. getNextStartedService
			// removes what it returns, so each case reads only its own service, or null.
			start();
			Intent service = shadowOf(activity).getNextStartedService();
			PayPalConfiguration config = service == null ? null
					: (PayPalConfiguration) service.getParcelableExtra("com.paypal.android.sdk.paypalConfiguration");
			// The environment name is the assertion message, which identifies the failing case.
			assertEquals(c[0], c[3], config == null ? null : config.getEnvironment() + " " + config.getClientId());
		}
	}

	/**
	 * Formats each sso notification as "serviceType action errorDesc token". The code is used
	 * whenever that key is present, even if its value is null. Sorting makes the expected lists
	 * independent of arrival order.
	 */
	private static List<String> ssos() {
		List<String> found = new ArrayList<String>();
		for (Map<String, String> n : notifications("sso"))
			found.add(n.get("serviceType") + " " + n.get("action") + " " + n.get("errorDesc") + " "
					+ (n.containsKey("code") ? n.get("code") : n.get("accessToken")));
		Collections.sort(found);
		return found;
	}

	// Sign-on failures and the test's own successes become sso notifications; a pending login reported on resume.
	@Test
	public void signOnReportsOutcomes() throws Exception {
		// Only the fields each sign-on needs are filled in. Douban gets no key in this test.
		key(new QQConnectSocialSecret(), 1).AppId = "qa";
		SinaWeiboSocialSecret sina = key(new SinaWeiboSocialSecret(), 4);
		sina.AppKey = "sk"; sina.RedirectURI = "sr";
		key(new TencentWeiboSocialSecret(), 3).AppKey = "101";
		RenrenSocialSecret rr = key(new RenrenSocialSecret(), 5);
		rr.AppId = "ra"; rr.ApiKey = "rk"; rr.SecretKey = "rs";
		key(new WeChatSocialSecret(), 0).AppId = "wx1";
		start();

		activity.SSO("qq", "login");
		// The expected list holds both an OK carrying qt from this listener call and a "QQ is not
		// installed" error for QQ.
		activity.loginListener.onComplete(new JSONObject().put("access_token", "qt").put("expires_in", "60").put("openid", "qo"));
		activity.SSO("sina", "login");
		Bundle values = new Bundle();
		values.putString("access_token", "st");
		values.putString("expires_in", "60");
		// The Sina listener is called directly with a token bundle, which gives "sina login OK
		// st". An onWeiboException entry also appears for Sina.
		activity.new AuthListener().onComplete(values);
		// The first Renren login comes before any sign-in and matches the onLoginCanceled entry.
		// After setSignedIn with token rt, the second login reports OK rt.
		activity.SSO("renren", "login");
		AccessToken token = new AccessToken();
		token.accessToken = "rt";
		RennClient.getInstance(activity).setSignedIn(token, 7L);
		activity.SSO("renren", "login");
		activity.SSO("wechat", "login");
		// A WeChat login sends a SendAuth request with the user-info scope. The result comes back
		// only through the SSO_ACTION broadcast below, whose code wc is what ssos() prints.
		assertEquals("snsapi_userinfo", ((SendAuth.Req) wx()).scope);
		activity.sendBroadcast(new Intent(iQoResidentActivity.SSO_ACTION).putExtra("serviceType", "wechat")
				.putExtra("action", "login").putExtra("code", "wc").putExtra("errorDesc", "OK"));
		settle();
		// A Tencent login with no saved token opens the Authorize activity, and the following
		// pause and resume report "unKnown". Once a token is saved, a new login followed by resume
		// reports OK tt.
		activity.SSO("tencent", "login");
		assertEquals(Authorize.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		controller.pause().resume();
		Util.saveSharePersistent(activity, "ACCESS_TOKEN", "tt");
		Util.saveSharePersistent(activity, "EXPIRES_IN", "60");
		Util.saveSharePersistent(activity, "OPEN_ID", "to");
		activity.SSO("tencent", "login");
		controller.pause().resume();
		settle();
		assertEquals(Arrays.asList("qq login OK qt", "qq login QQ is not installed null", "renren login OK rt",
				"renren login onLoginCanceled null", "sina login OK st", "sina login onWeiboException null",
				"tencent login OK tt", "tencent login unKnown null", "wechat login OK wc"), ssos());
		// SSOInternal returns false for douban.
		assertFalse(activity.SSOInternal("douban", "login"));
	}

	// Sign-on rules: without keys every login is an error and every logout OK; an invalid Sina session reports its code.
	@Test
	public void signOnWithoutKeys() {
		// With no keys registered, each login reports "error" and each logout reports "OK".
		start();
		for (String type : new String[] { "qq", "tencent", "sina", "renren", "wechat" }) {
			activity.SSO(type, "login");
			activity.SSO(type, "logout");
		}
		Bundle values = new Bundle();
		// An empty bundle reports "sessionInValid". A bundle with a code reports that code as the
		// errorDesc.
		activity.new AuthListener().onComplete(values);
		values.putString("code", "21327");
		activity.new AuthListener().onComplete(values);
		settle();
		assertEquals(Arrays.asList("qq login error null", "qq logout OK null", "renren login error null",
				"renren logout OK null", "sina login 21327 null", "sina login error null",
				"sina login sessionInValid null", "sina logout OK null", "tencent login error null",
				"tencent logout OK null", "wechat login error null", "wechat logout OK null"), ssos());
	}

	/**
	 * Returns the last request recorded by the activity's WeChat API object. The cast fails if
	 * wxApi has been replaced, as weChatPayNeedsEveryField does.
	 */
	private BaseReq wx() {
		return ((WXAPIStandIn) activity.GetWxApi()).lastRequest;
	}

	/**
	 * Writes a 40×20 PNG at quality 100 and closes the stream before returning the path, so
	 * readers see the full file.
	 */
	private static String png(File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	/**
	 * Uses title "T" and description "D", requires ShareToWeChat to succeed and returns the
	 * request it sent.
	 */
	private SendMessageToWX.Req share(String scene, String img, String url, String video, String custom) {
		assertTrue(activity.ShareToWeChat(scene, "T", "D", img, url, video, custom));
		return (SendMessageToWX.Req) wx();
	}

	// ShareToWeChat picks app data, video link or file, web page, image, then text; scene rules; false when empty or not an image.
	@Test
	public void shareToWeChat() throws Exception {
		key(new WeChatSocialSecret(), 0).AppId = "wx1";
		start();
		String img = png(new File(activity.getFilesDir(), "a.png"));
		// App data wins over every other field and sends scene 0 even for Moments. Traced scenes:
		// weChatContact gives 0, weChatMoments gives 1, and an empty scene gives 1.
		SendMessageToWX.Req req = share("weChatMoments", img, "http://w", "http://v", "app://c");
		assertEquals("app://c", ((WXAppExtendObject) req.message.mediaObject).extInfo);
		assertEquals("T D 0", req.message.title + " " + req.message.description + " " + req.scene);
		assertNotNull(req.message.thumbData);
		req = share("weChatContact", img, "http://w", "http://v", "");
		assertEquals("http://v 0", ((WXVideoObject) req.message.mediaObject).videoUrl + " " + req.scene);
		// An http video becomes a WXVideoObject link, while a local path becomes a WXFileObject.
		req = share("", "", "http://w", "/sdcard/v.mp4", "");
		assertEquals("/sdcard/v.mp4 1", ((WXFileObject) req.message.mediaObject).filePath + " " + req.scene);
		req = share("weChatMoments", img, "http://w", "", "");
		assertEquals("http://w 1", ((WXWebpageObject) req.message.mediaObject).webpageUrl + " " + req.scene);
		req = share("weChatContact", img, "", "", "");
		assertTrue(req.message.mediaObject instanceof WXImageObject);
		assertEquals(0, req.scene);
		// Sharing the image leaves exactly one file in the external cache path.
		assertEquals(1, new File(activity.GetExternalCachePath()).list().length);
		req = share("weChatMoments", "", "", "", "");
		assertEquals("D 1", ((WXTextObject) req.message.mediaObject).text + " " + req.scene);
		// A description-only share with an empty description fails, as does a share of an image
		// path that does not exist.
		assertFalse(activity.ShareToWeChat("weChatContact", "T", "", "", "", "", ""));
		assertFalse(activity.ShareToWeChat("weChatContact", "T", "D", img + "x", "", "", ""));
		// With invalid image data rejected, a bad thumbnail path does not stop a web-page share
		// but leaves thumbData null.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		assertNull(share("weChatMoments", img + "x", "http://w", "", "").message.thumbData);
		File text = new File(activity.getFilesDir(), "t.txt");
		// An empty text file given as the image is not decodable as an image, so the share fails.
		new FileOutputStream(text).close();
		assertFalse(activity.ShareToWeChat("weChatContact", "T", "D", text.getPath(), "", "", ""));
	}

	// QQShare of a link, or an app-dir image copied out first, ends in a qqshare notification; copy removed.
	@Test
	public void qqShare() throws Exception {
		key(new QQConnectSocialSecret(), 1).AppId = "qa";
		start();
		// Both shares report "success". The copy written to the external Pictures directory is
		// removed afterwards, while the source in the files directory stays.
		assertTrue(activity.handleJNICommand("QQShare", map("social", "qq", "url", "http://l", "title", "T")));
		String img = png(new File(activity.getFilesDir(), "q.png"));
		assertTrue(activity.handleJNICommand("QQShare", map("social", "qq", "img", img)));
		settle();
		assertEquals(Arrays.asList("success", "success"), values("qqshare", "result"));
		assertEquals(0, activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).list().length);
		assertTrue(new File(img).isFile());
	}

	// QQ share rules: a link needs a title, QQ Zone takes only links, other targets are refused; a missing image is an error.
	@Test
	public void qqShareRules() {
		key(new QQConnectSocialSecret(), 1).AppId = "qa";
		start();
		// A link without a title, an image to qqZone and an unknown target are all refused without
		// any notification.
		assertFalse(activity.handleJNICommand("QQShare", map("social", "qq", "url", "http://l")));
		assertFalse(activity.handleJNICommand("QQShare", map("social", "qqZone", "img", "/x.png")));
		assertFalse(activity.handleJNICommand("QQShare", map("social", "weibo", "url", "http://l", "title", "T")));
		assertTrue(activity.handleJNICommand("QQShare", map("social", "qqZone", "url", "http://l", "title", "T")));
		// A missing image is accepted as a command but reports "error" with errCode -6. That is
		// the second entry, after the qqZone link's success.
		assertTrue(activity.handleJNICommand("QQShare", map("social", "qq", "img", "/none.png")));
		settle();
		assertEquals(Arrays.asList("success", "error"), values("qqshare", "result"));
		assertEquals("-6", notifications("qqshare").get(1).get("errCode"));
	}

	/**
	 * The six fields weChatPay requires. orderString becomes packageValue and random becomes
	 * nonceStr in the PayReq.
	 */
	private static Map<String, String> payFields() {
		return map("partnerId", "pa", "prepayId", "pr", "orderString", "Sign=WXPay", "random", "nr", "timestamp", "ts", "sign", "sg");
	}

	// The weChatPay command with the stored app id sends a PayReq; the app's pay result reaches the engine, another app's does not.
	@Test
	public void weChatPay() throws Exception {
		key(new WeChatSocialSecret(), 0).AppId = "wx1";
		start();
		// WeChat is installed and a blank secret is registered, yet the request still carries the
		// stored id wx1.
		install("com.tencent.mm");
		iQoResidentActivity.setSocialApiKey(new WeChatSocialSecret());
		activity.handleJNICommand("weChatPay", payFields());
		PayReq req = (PayReq) wx();
		assertEquals("wx1 pa pr Sign=WXPay nr ts sg", req.appId + " " + req.partnerId + " " + req.prepayId + " "
				+ req.packageValue + " " + req.nonceStr + " " + req.timeStamp + " " + req.sign);
		activity.sendBroadcast(new Intent(iQoResidentActivity.WECHATPAY_ACTION).putExtra("result", "0"));
		// A result broadcast from another package is ignored, so only the app's own "0" reaches
		// the engine.
		install("com.other");
		activity.createPackageContext("com.other", 0)
				.sendBroadcast(new Intent(iQoResidentActivity.WECHATPAY_ACTION).putExtra("result", "-2"));
		settle();
		assertEquals(Arrays.asList("0"), values("wechat_payment", "result"));
	}

	// WeChat Pay rules: every field is required, missing or empty; an empty app id does not fall back; a given one is used.
	@Test
	public void weChatPayNeedsEveryField() {
		key(new WeChatSocialSecret(), 0).AppId = "wx1";
		start();
		final List<BaseReq> sent = new ArrayList<BaseReq>();
		// Replaces the WeChat API with one that records every request and reports WeChat as
		// installed and supported, so only the field checks decide whether anything is sent.
		ReflectionHelpers.setField(activity, "wxApi", new IWXAPI() {
			public boolean registerApp(String appId) { return true; }
			public boolean isWXAppInstalled() { return true; }
			public boolean isWXAppSupportAPI() { return true; }
			public boolean sendReq(BaseReq req) { return sent.add(req); }
		});
		// Every field is tried both removed and empty, 12 commands in all, and none may send.
		for (String field : payFields().keySet()) {
			Map<String, String> fields = payFields();
			fields.remove(field);
			activity.handleJNICommand("weChatPay", fields);
			fields.put(field, "");
			activity.handleJNICommand("weChatPay", fields);
		}
		Map<String, String> fields = payFields();
		// An empty appId is used as given rather than falling back to wx1, and it blocks sending.
		// A non-empty appId replaces the stored id.
		fields.put("appId", "");
		activity.handleJNICommand("weChatPay", fields);
		assertEquals(0, sent.size());
		fields.put("appId", "wx2");
		activity.handleJNICommand("weChatPay", fields);
		assertEquals("wx2", ((PayReq) sent.get(0)).appId);
	}

	/**
	 * Snapshots the live threads, runs the command, then joins each new thread for up to 5 seconds
	 * so the worker's result is posted before settle().
	 */
	private void alipay(String... kv) throws InterruptedException {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		assertTrue(activity.handleJNICommand("alipay", map(kv)));
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (!before.contains(thread))
				thread.join(5000);
		settle();
	}

	// The alipay command pays on a worker thread; unpaid, paid and a bad order reach the engine as alipay_payment.
	@Test
	public void alipayReachesEngine() throws Exception {
		start();
		// Not paid gives userAbort, paid gives success, and no orderString gives error.
		alipay("orderString", "o1");
		PayTask.setPaid(true);
		alipay("orderString", "o1");
		alipay();
		assertEquals(Arrays.asList("userAbort", "success", "error"), values("alipay_payment", "result"));
	}

	// Alipay rules: 9000 success, 6001 userAbort, 8000 and anything else error.
	@Test
	public void alipayStatusMapping() {
		start();
		// Posts raw result strings as message 1 straight to the JNI helper's handler, which tests
		// the status parsing without PayTask.
		Handler handler = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mJniHelper"), "mHandler");
		// Traced: 8000 gives error, 9000 success, 6001 in the middle of the string userAbort, and
		// 4000 error. A string with no resultStatus gives error, and so does null.
		for (String raw : new String[] { "resultStatus={8000};memo={};result={}", "resultStatus={9000}",
				"memo={x};resultStatus={6001};result={}", "resultStatus={4000};memo={}", "result={9000}", null })
			handler.obtainMessage(1, raw).sendToTarget();
		settle();
		assertEquals(Arrays.asList("error", "success", "userAbort", "error", "error", "error"), values("alipay_payment", "result"));
	}

	/**
	 * The four fields every PayPal order requires.
	 */
	private static Map<String, String> order() {
		return map("orderNo", "n1", "shortDesc", "d", "currency", "USD", "totalAmount", "10");
	}

	/**
	 * Configures PayPal with the sandbox environment and the client id "sb", then starts.
	 */
	private void paypalKey() {
		PaypalSecret pp = key(new PaypalSecret(), 7);
		pp.Environment = "sandbox";
		pp.SandBox_ClientId = "sb";
		start();
	}

	// The paypal command starts PaymentActivity for result; its result reaches the engine as paypal_payment.
	@Test
	public void paypalReachesEngine() {
		paypalKey();
		assertTrue(activity.handleJNICommand("paypal", order()));
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PaymentActivity.class.getName(), started.intent.getComponent().getClassName());
		PayPalPayment payment = started.intent.getParcelableExtra("com.paypal.android.sdk.payment");
		// A total of "10" is sent as 10.00.
		assertEquals("10.00 USD", payment.getAmount().toPlainString() + " " + payment.getCurrencyCode());
		// Four results arrive: OK with a confirmation gives success with outparams
		// "outparams,PAY-1", cancel gives userAbort, and both code 2 and OK without a confirmation
		// give error.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
				new Intent().putExtra("com.paypal.android.sdk.paymentConfirmation", new PaymentConfirmation("PAY-1", payment)));
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		shadowOf(activity).receiveResult(started.intent, 2, null);
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
		settle();
		assertEquals(Arrays.asList("success", "userAbort", "error", "error"), values("paypal_payment", "result"));
		assertEquals("outparams,PAY-1", notifications("paypal_payment").get(0).get("outparams"));
	}

	// PayPal rules: required fields; items sum to the subtotal, else subtotalAmount; no settings, no payment.
	@Test
	public void paypalChecksOrder() {
		paypalKey();
		// A removed field always fails. An empty field also fails, except shortDesc, which is
		// accepted and starts one activity.
		for (String field : order().keySet()) {
			Map<String, String> fields = order();
			fields.remove(field);
			assertFalse(field, activity.handleJNICommand("paypal", fields));
			fields.put(field, "");
			assertEquals(field, field.equals("shortDesc"), activity.handleJNICommand("paypal", fields));
		}
		// Takes the single activity started by the empty-shortDesc case, and the following null
		// check proves no other case started one.
		shadowOf(activity).getNextStartedActivityForResult();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		// Items set the subtotal and subtotalAmount 99 is ignored. Price 1.005 counts as 1.01, so
		// 2×1.01 + 3×2.50 = 9.52. item2 has no SKU and the expected item count is 2. Shipping and
		// tax become 1.00 and 0.50.
		Map<String, String> fields = order();
		fields.putAll(map("item0Name", "a", "item0Quantity", "2", "item0Price", "1.005", "item0Currency", "USD",
				"item0SKU", "s0", "item1Name", "b", "item1Quantity", "3", "item1Price", "2.5", "item1Currency", "USD",
				"item1SKU", "s1", "item2Name", "c", "item2Quantity", "1", "item2Price", "9", "item2Currency", "USD",
				"subtotalAmount", "99", "shippingCharge", "1", "tax", "0.5"));
		assertEquals("9.52 1.00 0.50 2", details(fields));
		// With no items, subtotalAmount 4.444 becomes 4.44, shipping and tax default to 0.00, and
		// items stay null, which counts as 0.
		assertEquals("4.44 0.00 0.00 0", details(map("orderNo", "n1", "shortDesc", "d", "currency", "USD",
				"totalAmount", "10", "subtotalAmount", "4.444")));
		// Clearing the static PayPal configuration makes the command fail.
		ReflectionHelpers.setStaticField(iQoResidentActivity.class, "paypalConfig", null);
		assertFalse(activity.handleJNICommand("paypal", order()));
	}

	/**
	 * Runs the command, reads the payment's private details and items by reflection, and returns
	 * "subtotal shipping tax itemCount".
	 */
	private String details(Map<String, String> fields) {
		assertTrue(activity.handleJNICommand("paypal", fields));
		PayPalPayment payment = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra("com.paypal.android.sdk.payment");
		Object details = ReflectionHelpers.getField(payment, "paymentDetails");
		Object[] items = ReflectionHelpers.getField(payment, "items");
		return ReflectionHelpers.getField(details, "subtotal") + " " + ReflectionHelpers.getField(details, "shipping") + " "
				+ ReflectionHelpers.getField(details, "tax") + " " + (items == null ? 0 : items.length);
	}
}
