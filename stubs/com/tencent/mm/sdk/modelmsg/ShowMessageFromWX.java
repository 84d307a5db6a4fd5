/*
 * Stand-in for the chat app's SDK (ShowMessageFromWX), which can't be had here: the chat app asks
 * the app to show one of its messages.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class ShowMessageFromWX {
	public static class Req extends BaseReq {
		public WXMediaMessage message;
	}
}
