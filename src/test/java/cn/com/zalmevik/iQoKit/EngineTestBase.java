package cn.com.zalmevik.iQoKit;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts iQoActivity as the program does, with EngineStandIn recording what reaches the engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public abstract class EngineTestBase {
	protected ActivityController<iQoActivity> controller;
	protected iQoActivity activity;

	@Before
	public void clearEngine() {
		EngineStandIn.clear();
	}

	/** The kit keeps secrets and SDK clients in statics, which outlive a test in the sandbox. */
	@After
	public void resetStatics() throws Exception {
		for (Field field : iQoResidentActivity.class.getDeclaredFields()) {
			if (java.lang.reflect.Modifier.isStatic(field.getModifiers())
					&& (field.getName().endsWith("Secret") || field.getName().equals("mTencent")
							|| field.getName().equals("paypalConfig"))) {
				field.setAccessible(true);
				field.set(null, null);
			}
		}
		iQoResidentActivity.SetWxResult("", "", "");
	}

	/** Installs an app on the phone by its package name. */
	protected void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	protected iQoActivity start(Intent intent) {
		controller = Robolectric.buildActivity(iQoActivity.class, intent).setup();
		activity = controller.get();
		return activity;
	}

	protected iQoActivity start() {
		return start(new Intent());
	}

	/** Runs what the main looper holds, then waits until the GL thread has run all queued before. */
	protected void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		final CountDownLatch done = new CountDownLatch(1);
		activity.getAegisGLView().queueEvent(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		try {
			done.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static List<EngineStandIn.Call> calls(String name) {
		return EngineStandIn.calls(name);
	}

	/** The arguments of the last call of that name, or null when there was none. */
	protected static List<Object> last(String name) {
		List<EngineStandIn.Call> found = calls(name);
		return found.isEmpty() ? null : found.get(found.size() - 1).args;
	}

	/** The notifications of one type that reached the engine, in order. */
	@SuppressWarnings("unchecked")
	protected static List<Map<String, String>> notifications(String type) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (EngineStandIn.Call call : calls("postNotification")) {
			Map<String, String> params = (Map<String, String>) call.args.get(0);
			if (type.equals(params.get("type")))
				found.add(params);
		}
		return found;
	}
}
