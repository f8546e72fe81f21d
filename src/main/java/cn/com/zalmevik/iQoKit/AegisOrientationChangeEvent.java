/*
 * Event that adds an event name and an orientation string to AegisAbstractEvent.
 */
package cn.com.zalmevik.iQoKit;

class AegisOrientationChangeEvent extends AegisAbstractEvent{
	public String eventName;
	public String orientation;

}
