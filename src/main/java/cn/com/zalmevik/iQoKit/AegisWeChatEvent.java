/*
 * Event that adds an event name, an error message, an error code and a result, all as strings, to
 * AegisAbstractEvent.
 */
package cn.com.zalmevik.iQoKit;

class AegisWeChatEvent extends AegisAbstractEvent{
	public String eventName;
	public String errMsg;
	public String errCode;
	public String result;
}
