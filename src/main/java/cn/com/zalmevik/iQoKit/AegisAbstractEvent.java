package cn.com.zalmevik.iQoKit;

/**
 * Base of the event payloads; type tells the engine which kind it holds.
 */
class AegisAbstractEvent {
	public int type;
}
