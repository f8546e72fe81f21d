package cn.com.zalmevik.iQoKit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Process;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LifecycleTest extends EngineTestBase {

	/**
	 * Scans every recorded nativePostEvent call and keeps the last argument that is an
	 * AegisWeChatEvent, so later posts win. It returns null when none was posted, and the callers'
	 * field reads would then throw.
	 */
	private static AegisWeChatEvent lastWeChatEvent() {
		AegisWeChatEvent event = null;
		for (EngineStandIn.Call call : calls("nativePostEvent"))
			if (call.args.get(0) instanceof AegisWeChatEvent)
				event = (AegisWeChatEvent) call.args.get(0);
		return event;
	}

	// Pause, resume and destroy reach the engine; resume posts the WeChat result (type 13).
	@Test
	public void lifecycleReachesEngineWithWeChatResult() {
		// The first start already resumes once and posts type 13 with result "unknown", before any
		// result has been set.
		start();
		settle();
		assertEquals(1, calls("nativeOnResume").size());
		assertEquals(13, lastWeChatEvent().type);
		assertEquals("unknown", lastWeChatEvent().result);

		// The result is set on the class, not on the activity. The next pause and resume carries
		// it, with its code and message, into the event.
		iQoResidentActivity.SetWxResult("ok", "0", "done");
		controller.pause();
		controller.resume();
		settle();
		assertEquals(1, calls("nativeOnPause").size());
		assertEquals("ok", lastWeChatEvent().result);
		assertEquals("0", lastWeChatEvent().errCode);
		assertEquals("done", lastWeChatEvent().errMsg);

		// The result is posted once, then resumes report "unknown" again.
		controller.pause();
		controller.resume();
		// The last event comes from the resume before this chain and reports "unknown", since the
		// set result was used up; destroy reaches the engine once.
		controller.pause().stop().destroy();
		settle();
		assertEquals("unknown", lastWeChatEvent().result);
		assertEquals(1, calls("nativeOnDestroy").size());
	}

	// The renderer inits GL with launch params and api key, resizes, draws and quits.
	@Test
	public void rendererDrivesEngine() {
		// The apiKeyInt extra reaches nativeInitGL as its second argument. With no startup or
		// notification extras, the first argument, the launch params, is an empty map.
		start(new Intent().putExtra("apiKeyInt", "internal"));
		AegisRenderer renderer = activity.getAegisGLView().getAegisRenderer();
		renderer.onSurfaceCreated(null, null);
		assertEquals(new HashMap<String, String>(), last("nativeInitGL").get(0));
		assertEquals("internal", last("nativeInitGL").get(1));

		// The activity starts in landscape, so the portrait-shaped 320x470 surface gives no
		// resize. Both 470x320 and 470x300 resize, yet the landscape height stays 320, so the
		// first landscape size is the one kept.
		renderer.onSurfaceChanged(null, 320, 470);
		assertEquals(0, calls("nativeResize").size());
		renderer.onSurfaceChanged(null, 470, 320);
		renderer.onSurfaceChanged(null, 470, 300);
		assertEquals(2, calls("nativeResize").size());
		assertEquals(320, renderer.getLandscapeHeight());

		// One frame makes exactly one draw iteration and one status query.
		renderer.onDrawFrame(null);
		assertEquals(1, calls("nativeDrawIteration").size());
		assertEquals(1, calls("nativeGetStatus").size());

		EngineStandIn.requestQuit();
		renderer.onDrawFrame(null);
		settle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	// In portrait, landscape sizes are ignored and the first portrait size is kept.
	@Test
	public void rendererKeepsFirstSizePerOrientation() {
		start();
		AegisRenderer renderer = activity.getAegisGLView().getAegisRenderer();
		activity.SetOrientation("portrait");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.currentOrientation);
		EngineStandIn.clear();
		// 470x320 is landscape-shaped and ignored. Square 320x320 counts as portrait and becomes
		// the kept portrait size, so 300x470 still resizes but leaves width and height at 320.
		renderer.onSurfaceChanged(null, 470, 320);
		renderer.onSurfaceChanged(null, 320, 320);
		renderer.onSurfaceChanged(null, 300, 470);
		assertEquals(2, calls("nativeResize").size());
		assertEquals(320, renderer.getPortraitWidth());
		assertEquals(320, renderer.getPortraitHeight());
	}

	// A startup file reaches init GL; a push notification's extras reach the engine on a new intent.
	@Test
	public void launchParamsFromStartupAndNotification() {
		start(new Intent().putExtra("startup", "/data/a.iqo"));
		AegisRenderer renderer = activity.getAegisGLView().getAegisRenderer();
		renderer.onSurfaceCreated(null, null);
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("type", "iqo");
		expected.put("filepath", "/data/a.iqo");
		assertEquals(expected, last("nativeInitGL").get(0));

		// A new intent whose provider extra is "jpush" becomes one "notification" carrying its
		// extras, delivered by the pause, resume and next drawn frame.
		controller.newIntent(new Intent().putExtra("notificationProvider", "jpush").putExtra("msg", "hi"));
		controller.pause().resume();
		renderer.onDrawFrame(null);
		List<Map<String, String>> notified = notifications("notification");
		assertEquals(1, notified.size());
		assertEquals("jpush", notified.get(0).get("notificationProvider"));
		assertEquals("hi", notified.get(0).get("msg"));

		// Each launch param is posted once.
		renderer.onDrawFrame(null);
		// A second frame does not post the same launch param again.
		assertEquals(1, notifications("notification").size());
	}

	// Extras from another provider, or an intent already read, give no launch params.
	@Test
	public void launchParamsIgnoreOtherProvidersAndOldIntents() {
		// An unrecognised provider value yields empty launch params at init GL.
		start(new Intent().putExtra("notificationProvider", "other").putExtra("msg", "hi"));
		AegisRenderer renderer = activity.getAegisGLView().getAegisRenderer();
		renderer.onSurfaceCreated(null, null);
		assertEquals(new HashMap<String, String>(), last("nativeInitGL").get(0));

		// The startup file of the new intent yields one "iqo" notification across two pause and
		// resume cycles, so the same intent is not read twice.
		controller.newIntent(new Intent().putExtra("startup", "/data/b.iqo"));
		controller.pause().resume();
		controller.pause().resume();
		renderer.onDrawFrame(null);
		assertEquals(1, notifications("iqo").size());
	}
}
