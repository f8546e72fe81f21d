package cn.com.zalmevik.iQoKit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RelativeLayout;

import org.junit.Test;

import java.util.List;

public class StartTest extends EngineTestBase {

	// At start, onCreate hands the engine its env params, the asset manager, then nativeOnCreate.
	@Test
	public void startHandsEnvParamsThenCreatesEngine() {
		start(new Intent().putExtra("configPath", "/sdcard/app").putExtra("apiKeyExt", "key1"));

		List<EngineStandIn.Call> all = EngineStandIn.calls();
		List<String> names = new java.util.ArrayList<String>();
		for (EngineStandIn.Call call : all)
			names.add(call.name);
		// Positions come from indexOf, so each check compares the first recorded call of each
		// name.
		assertTrue(names.indexOf("nativeSetAssetManager") < names.indexOf("setEnvParams"));
		assertTrue(names.indexOf("setEnvParams") < names.indexOf("nativeOnCreate"));

		iQoResidentActivity.EnvParams env = (iQoResidentActivity.EnvParams) last("setEnvParams").get(0);
		// The configPath extra "/sdcard/app" must come back with one slash appended, matching the
		// other paths, which also end in a slash.
		assertEquals("/sdcard/app/", env.appPath);
		assertTrue(env.cachePath.endsWith("/"));
		assertTrue(env.documentPath.endsWith("/Document/"));
		assertEquals(470, env.screenWidth);
		assertEquals(320, env.screenHeight);
		assertEquals(10, env.nSplashViewTimeout);
		assertNotNull(env.sessionId);
		// The start must leave an Audio directory under the document path.
		assertTrue(new java.io.File(env.documentPath + "Audio").isDirectory());
		assertEquals("key1", activity.mStrApiKey);
		// The GL view must be the first child of the activity's layout.
		assertTrue(activity.getRelativeLayout().getChildAt(0) instanceof AegisGLView);

		// The UUID is kept across starts; the session id is new.
		start();
		iQoResidentActivity.EnvParams env2 = (iQoResidentActivity.EnvParams) last("setEnvParams").get(0);
		// Across the two starts the UUID must be equal while the session id must differ.
		assertEquals(env.iqoUUID, env2.iqoUUID);
		assertTrue(!env.sessionId.equals(env2.sessionId));
	}
}
