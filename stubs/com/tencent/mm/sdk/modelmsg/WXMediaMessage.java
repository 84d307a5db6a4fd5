/*
 * Stand-in for the chat app's SDK (WXMediaMessage), which can't be had here: what a shared message
 * shows.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public Object mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(Object mediaObject) {
		this.mediaObject = mediaObject;
	}
}
