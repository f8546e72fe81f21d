// Stand-in for the native engine (libAura2 and the libraries it loads), which is not here.
// A Robolectric shadow of iQoResidentActivity's native methods: each call is recorded with its
// name and arguments, in order, and printed as one line. It gives no answers of its own;
// nativeGetStatus reports quit only after a test's own requestQuit().
package cn.com.zalmevik.iQoKit;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(iQoResidentActivity.class)
public class EngineStandIn extends ShadowActivity {

	/** One call that reached the engine. */
	public static class Call {
		public final String name;
		public final List<Object> args;

		Call(String name, List<Object> args) {
			this.name = name;
			this.args = args;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder(name).append('(');
			for (int i = 0; i < args.size(); i++)
				sb.append(i > 0 ? ", " : "").append(describe(args.get(i)));
			return sb.append(')').toString();
		}
	}

	private static final List<Call> calls = new ArrayList<Call>();
	private static volatile boolean quitRequested = false;

	/** The calls so far, in order. */
	public static List<Call> calls() {
		synchronized (calls) {
			return new ArrayList<Call>(calls);
		}
	}

	/** The calls of one name, in order. */
	public static List<Call> calls(String name) {
		List<Call> found = new ArrayList<Call>();
		for (Call call : calls())
			if (call.name.equals(name))
				found.add(call);
		return found;
	}

	public static void clear() {
		synchronized (calls) {
			calls.clear();
		}
		quitRequested = false;
	}

	/** A test's own call: the next nativeGetStatus reports quit. */
	public static void requestQuit() {
		quitRequested = true;
	}

	private static void record(String name, Object... args) {
		List<Object> list = new ArrayList<Object>(Arrays.asList(args));
		for (int i = 0; i < list.size(); i++)
			if (list.get(i) instanceof Map)
				list.set(i, new HashMap<Object, Object>((Map<?, ?>) list.get(i)));
		Call call = new Call(name, list);
		synchronized (calls) {
			calls.add(call);
		}
		System.out.println("engine: " + call);
	}

	private static String describe(Object value) {
		if (value == null || value instanceof String || value instanceof Number || value instanceof Map
				|| value instanceof Boolean)
			return String.valueOf(value);
		StringBuilder sb = new StringBuilder(value.getClass().getSimpleName()).append('{');
		String sep = "";
		for (Class<?> c = value.getClass(); c != null && c.getName().startsWith("cn.com."); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || !Modifier.isPublic(field.getModifiers()))
					continue;
				try {
					sb.append(sep).append(field.getName()).append('=').append(field.get(value));
					sep = ", ";
				} catch (IllegalAccessException e) {
					sb.append(sep).append(field.getName());
				}
			}
		}
		return sb.append('}').toString();
	}

	@Implementation
	protected void nativeGetStatus(AegisStatus status) {
		record("nativeGetStatus");
		status.mQuit = quitRequested;
	}

	@Implementation
	protected void setEnvParams(iQoResidentActivity.EnvParams envParams) {
		record("setEnvParams", envParams);
	}

	@Implementation
	protected void nativeOnCreate() {
		record("nativeOnCreate");
	}

	@Implementation
	protected void nativeResize(int width, int height) {
		record("nativeResize", width, height);
	}

	@Implementation
	protected void nativeTapHandler(AegisEvent e) {
		record("nativeTapHandler", e);
	}

	@Implementation
	protected void nativeOnTouchEvent(AegisEvent event) {
		record("nativeOnTouchEvent", event);
	}

	@Implementation
	protected void nativeOnSwipe(AegisEvent eventSwipe) {
		record("nativeOnSwipe", eventSwipe);
	}

	@Implementation
	protected void nativeOnScroll(AegisEvent eventScroll) {
		record("nativeOnScroll", eventScroll);
	}

	@Implementation
	protected void nativeDrawIteration() {
		record("nativeDrawIteration");
	}

	@Implementation
	protected void nativeMouseEvent(AegisEvent event) {
		record("nativeMouseEvent", event);
	}

	@Implementation
	protected void nativeKeyboardSendText(String text, String enterKeyType, String hint) {
		record("nativeKeyboardSendText", text, enterKeyType, hint);
	}

	@Implementation
	protected void nativeInitGL(Map<String, String> launchParams, String apiKey) {
		record("nativeInitGL", launchParams, apiKey);
	}

	@Implementation
	protected void nativePostEvent(Object event) {
		record("nativePostEvent", event);
	}

	@Implementation
	protected void nativePrintPLog(String logStr) {
		record("nativePrintPLog", logStr);
	}

	@Implementation
	protected void nativeOnPause() {
		record("nativeOnPause");
	}

	@Implementation
	protected void nativeOnResume() {
		record("nativeOnResume");
	}

	@Implementation
	protected void nativeOnDestroy() {
		record("nativeOnDestroy");
	}

	@Implementation
	protected void nativeTriggerOpenScreen(String url) {
		record("nativeTriggerOpenScreen", url);
	}

	@Implementation
	protected void nativePhotoPickerDone(String selectedImageURL) {
		record("nativePhotoPickerDone", selectedImageURL);
	}

	@Implementation
	protected void nativePhotoAlbumPopulated(long handle, String xmlResult) {
		record("nativePhotoAlbumPopulated", handle, xmlResult);
	}

	@Implementation
	protected void postNotification(Map<String, String> params) {
		record("postNotification", params);
	}

	@Implementation
	protected void nativeCreateImageDecoderTask(long handle) {
		record("nativeCreateImageDecoderTask", handle);
	}

	@Implementation
	protected void nativeAuthorizeMessage(AuthorizeMessage message) {
		record("nativeAuthorizeMessage", message);
	}

	@Implementation
	protected void nativeContactListPopulated(long handle, String result) {
		record("nativeContactListPopulated", handle, result);
	}

	@Implementation
	protected void nativeRegId(String notificationProvider, String gcmRegIdType, String gcmRegId, String language) {
		record("nativeRegId", notificationProvider, gcmRegIdType, gcmRegId, language);
	}

	@Implementation
	protected void nativeOnExternalImageClick(String view_id, String widget_id) {
		record("nativeOnExternalImageClick", view_id, widget_id);
	}

	@Implementation
	protected void nativeOnStartRecord() {
		record("nativeOnStartRecord");
	}

	@Implementation
	protected void nativeOnStopRecord(String strPath, int duration, String micId, String callbackparams) {
		record("nativeOnStopRecord", strPath, duration, micId, callbackparams);
	}

	@Implementation
	protected void nativeOnCancelRecord() {
		record("nativeOnCancelRecord");
	}

	@Implementation
	protected void nativeOnRecordTimeChange(int second) {
		record("nativeOnRecordTimeChange", second);
	}

	@Implementation
	protected void nativeSetAssetManager(AssetManager assetManager) {
		record("nativeSetAssetManager", assetManager);
	}

	@Implementation
	protected void nativeSensorEvent(AegisSensorEvent event) {
		record("nativeSensorEvent", event);
	}

	@Implementation
	protected void nativeVoiceRecordPopupOnOk(String strMsg) {
		record("nativeVoiceRecordPopupOnOk", strMsg);
	}

	@Implementation
	protected void nativeVoiceRecordPopupOnCancel() {
		record("nativeVoiceRecordPopupOnCancel");
	}

	@Implementation
	protected String stringFromPorting() {
		record("stringFromPorting");
		return null;
	}

	@Implementation
	protected String stringFromAura2() {
		record("stringFromAura2");
		return null;
	}

	@Implementation
	protected String stringFromAuthorization() {
		record("stringFromAuthorization");
		return null;
	}

	@Implementation
	protected String stringFromDataProvider() {
		record("stringFromDataProvider");
		return null;
	}

	@Implementation
	protected String stringFromTrack() {
		record("stringFromTrack");
		return null;
	}

	@Implementation
	protected String stringFromIrrlicht() {
		record("stringFromIrrlicht");
		return null;
	}

	@Implementation
	protected void setSocialSecret(Map<String, String> params) {
		record("setSocialSecret", params);
	}
}
