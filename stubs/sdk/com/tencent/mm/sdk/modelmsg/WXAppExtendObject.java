// Stand-in for the WeChat SDK: app data shared to WeChat.
package com.tencent.mm.sdk.modelmsg;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
	public String extInfo;

	@Override
	public boolean checkArgs() {
		return extInfo != null && !extInfo.isEmpty();
	}
}
