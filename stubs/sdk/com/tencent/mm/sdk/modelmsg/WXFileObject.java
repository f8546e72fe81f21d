// Stand-in for the WeChat SDK: a file shared to WeChat.
package com.tencent.mm.sdk.modelmsg;

public class WXFileObject implements WXMediaMessage.IMediaObject {
	public String filePath;

	@Override
	public boolean checkArgs() {
		return filePath != null && !filePath.isEmpty();
	}
}
