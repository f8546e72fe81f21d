// Start command for the app on this machine: Robolectric is the Android host, EngineStandIn
// stands in for the native engine. Run it with `mvn -q test -Dtest=Launcher`.
package cn.com.zalmevik.iQoKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class Launcher {

	@Test
	public void start() throws InterruptedException {
		// Start iQoActivity as Android would.
		ActivityController<iQoActivity> controller = Robolectric.buildActivity(iQoActivity.class).setup();
		final iQoActivity activity = controller.get();
		final AegisGLView view = activity.getAegisGLView();
		final AegisRenderer renderer = view.getAegisRenderer();
		final int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		final int height = activity.getWindowManager().getDefaultDisplay().getHeight();

		// The GL host's part, which Robolectric does not play: a surface, its size and one frame.
		view.queueEvent(new Runnable() {
			public void run() {
				renderer.onSurfaceCreated(null, null);
				renderer.onSurfaceChanged(null, width, height);
				renderer.onDrawFrame(null);
			}
		});
		waitForGLThread(view);

		controller.pause();
		controller.stop();
		controller.destroy();
		waitForGLThread(view);
	}

	private static void waitForGLThread(AegisGLView view) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		view.queueEvent(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		done.await(10, TimeUnit.SECONDS);
	}
}
