/*
 * Stand-in for the chat app's SDK (BaseReq), which can't be had here: a request to or from the
 * chat app.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseReq {
	public String transaction;
}
