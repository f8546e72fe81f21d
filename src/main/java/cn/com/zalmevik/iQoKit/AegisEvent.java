package cn.com.zalmevik.iQoKit;

/**
 * Gesture and touch payload: a tap (gesture type and counts) or a raw touch (action and position).
 */
class AegisEvent extends AegisAbstractEvent{
	public int gestureType;
	public int numberOfTouchesRequired;
	public int numberOfTapsRequired;
	public int action;
	public float x;
	public float y;
}
