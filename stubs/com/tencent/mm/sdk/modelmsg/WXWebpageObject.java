/*
 * Stand-in for the chat app's SDK (WXWebpageObject), which can't be had here: a shared web page.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
	public String webpageUrl;
	public String extInfo;
}
