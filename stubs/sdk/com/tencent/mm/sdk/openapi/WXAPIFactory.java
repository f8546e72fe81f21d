// Stand-in for the WeChat SDK: makes the API object.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXAPIStandIn(context, appId);
	}
}
