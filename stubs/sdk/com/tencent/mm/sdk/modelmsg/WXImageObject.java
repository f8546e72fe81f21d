// Stand-in for the WeChat SDK: a shared image, given by its path.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	private String imagePath;

	public void setImagePath(String path) {
		imagePath = path;
	}

	@Override
	public boolean checkArgs() {
		return imagePath != null && !imagePath.isEmpty();
	}
}
