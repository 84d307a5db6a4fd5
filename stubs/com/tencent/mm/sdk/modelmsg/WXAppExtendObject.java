/*
 * Stand-in for the chat app's SDK (WXAppExtendObject), which can't be had here: an app message,
 * with the app's own data.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXAppExtendObject {
	public String extInfo;
}
