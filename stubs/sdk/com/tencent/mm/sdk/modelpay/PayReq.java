// Stand-in for the WeChat SDK: a WeChat Pay request.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;

	@Override
	public boolean checkArgs() {
		String[] values = { appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign };
		for (String value : values) {
			if (value == null || value.isEmpty()) {
				return false;
			}
		}
		return true;
	}
}
