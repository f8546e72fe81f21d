// Stand-in for the WeChat SDK: a web page shared to WeChat.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;

	@Override
	public boolean checkArgs() {
		return webpageUrl != null && !webpageUrl.isEmpty();
	}
}
