// Stand-in for the WeChat SDK: a video link shared to WeChat.
package com.tencent.mm.sdk.modelmsg;

public class WXVideoObject implements WXMediaMessage.IMediaObject {
	public String videoUrl;

	@Override
	public boolean checkArgs() {
		return videoUrl != null && !videoUrl.isEmpty();
	}
}
