/*
 * Holds one sensor reading for the GL view: three axis values, an orientation name and the two
 * handles given to Start. The constructor zeroes the numbers and sets orientation to "" rather
 * than null.
 */
package cn.com.zalmevik.iQoKit;

class AegisSensorEvent {
	public AegisSensorEvent() {
		this.z = 0;
		this.y = 0;
		this.x = 0;
		this.orientation = "";
		this.pCallback = 0;
		this.pUserData = 0;
	}

	public float z;
	public float y;
	public float x;
	public String orientation;
	public long pCallback;
	public long pUserData;
}
