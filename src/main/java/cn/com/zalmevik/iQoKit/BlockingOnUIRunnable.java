package cn.com.zalmevik.iQoKit;

import android.app.Activity;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * Runs the listener on the UI thread and returns once it has run; on the UI thread itself it
 * runs at once.
 */
public class BlockingOnUIRunnable {
	private Activity mActivity;
	private BlockingOnUIRunnableListener mListener;

	public BlockingOnUIRunnable(Activity activity, BlockingOnUIRunnableListener listener) {
		mActivity = activity;
		mListener = listener;
	}

	public void startOnUiAndWait() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			mListener.onRunOnUIThread();
			return;
		}
		final CountDownLatch done = new CountDownLatch(1);
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					mListener.onRunOnUIThread();
				} finally {
					done.countDown();
				}
			}
		});
		try {
			done.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
