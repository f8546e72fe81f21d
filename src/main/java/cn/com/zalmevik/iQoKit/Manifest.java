package cn.com.zalmevik.iQoKit;

//this class exposes the iqokit related permission names
public final class Manifest {
	public static final class permission {
		/**
		 * Permission for receiving JPush messages.
		 */
		public static final String JPUSH_MESSAGE="cn.com.zalmevik.iQoKit.permission.JPUSH_MESSAGE";
	}
}
