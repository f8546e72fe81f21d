/*
 * Event that adds an event name and a player handle to AegisAbstractEvent.
 */
package cn.com.zalmevik.iQoKit;

class AegisVideoPlayerEvent extends AegisAbstractEvent{
	public String eventName;
	public long handle;

}
