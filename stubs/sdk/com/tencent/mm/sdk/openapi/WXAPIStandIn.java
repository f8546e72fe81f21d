// Stand-in for the WeChat SDK: the API object. The WeChat app counts as present when its package,
// com.tencent.mm, is installed on the phone; it never answers a request.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIStandIn implements IWXAPI {
	private final Context context;
	private String appId;

	// The last request WeChat accepted, for tests to read.
	public BaseReq lastRequest;

	WXAPIStandIn(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	@Override
	public boolean registerApp(String appId) {
		if (appId == null || appId.isEmpty()) {
			return false;
		}
		this.appId = appId;
		return true;
	}

	@Override
	public boolean isWXAppInstalled() {
		try {
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public boolean isWXAppSupportAPI() {
		return isWXAppInstalled();
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (appId == null || appId.isEmpty() || req == null || !req.checkArgs()) {
			return false;
		}
		lastRequest = req;
		return true;
	}
}
