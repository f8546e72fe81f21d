// Stand-in for the WeChat SDK: text shared to WeChat.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;

	@Override
	public boolean checkArgs() {
		return text != null && !text.isEmpty();
	}
}
