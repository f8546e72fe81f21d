/*
 * Callback interface with a single method taking and returning nothing.
 */
package cn.com.zalmevik.iQoKit;

public interface BlockingOnUIRunnableListener {
	public void onRunOnUIThread();
}
