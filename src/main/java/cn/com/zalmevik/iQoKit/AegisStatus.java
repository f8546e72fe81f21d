/*
 * Status shared with native code: nativeGetStatus fills mQuit, and mBoolQuittingStopOnDrawAction
 * makes the renderer skip all frame work.
 */
package cn.com.zalmevik.iQoKit;

class AegisStatus {
	public boolean mQuit;
	public boolean mBoolQuittingStopOnDrawAction;
}
