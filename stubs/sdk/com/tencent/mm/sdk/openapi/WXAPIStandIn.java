// Stand-in for the WeChat SDK: the API object, acting as a WeChat app present on the phone that never answers.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIStandIn implements IWXAPI {
	private String appId;

	// The last request WeChat accepted, for tests to read.
	public BaseReq lastRequest;

	WXAPIStandIn(String appId) {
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
		return true;
	}

	@Override
	public boolean isWXAppSupportAPI() {
		return true;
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
