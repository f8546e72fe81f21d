// Stand-in for the WeChat SDK: the request that shares a message to a chat or the timeline.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {

	public static class Req extends BaseReq {
		public String transaction;
		public WXMediaMessage message;
		public int scene;

		@Override
		public boolean checkArgs() {
			return message != null && message.mediaObject != null && message.mediaObject.checkArgs();
		}
	}
}
