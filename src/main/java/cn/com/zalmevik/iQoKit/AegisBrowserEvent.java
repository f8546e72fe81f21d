package cn.com.zalmevik.iQoKit;

/**
 * Browser event payload, named by eventName and tagged with a handle.
 */
class AegisBrowserEvent extends AegisAbstractEvent{
	public String eventName;
	public long handle;

}
