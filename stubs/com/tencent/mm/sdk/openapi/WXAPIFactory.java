/*
 * Stand-in for the chat app's SDK (WXAPIFactory), which can't be had here. The chat app is another
 * program on the phone and is not rebuilt: the API made here finds its package through
 * PackageManager, hands a request to it as an Intent, and reads its answers from an Intent's
 * extras (names of this stand-in's own).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WXAPIFactory {
	private static final String CHAT_APP_PACKAGE = "com.tencent.mm";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, true);
	}

	public static IWXAPI createWXAPI(final Context context, String appId,
			boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(CHAT_APP_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean sendReq(BaseReq req) {
				SendMessageToWX.Req send = (SendMessageToWX.Req) req;
				WXMediaMessage message = send.message;
				Intent intent = new Intent(Intent.ACTION_SEND).setPackage(CHAT_APP_PACKAGE)
						.putExtra("transaction", send.transaction)
						.putExtra("scene", send.scene)
						.putExtra("title", message.title)
						.putExtra("description", message.description)
						.putExtra("thumbData", message.thumbData);
				if (message.mediaObject instanceof WXWebpageObject) {
					WXWebpageObject webpage = (WXWebpageObject) message.mediaObject;
					intent.putExtra("webpageUrl", webpage.webpageUrl).putExtra("extInfo",
							webpage.extInfo);
				} else {
					intent.putExtra("extInfo", ((WXAppExtendObject) message.mediaObject).extInfo);
				}
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent.hasExtra("errCode")) {
					BaseResp resp = new BaseResp();
					resp.errCode = intent.getIntExtra("errCode", 0);
					handler.onResp(resp);
					return true;
				}
				if (intent.hasExtra("extInfo")) {
					WXAppExtendObject appdata = new WXAppExtendObject();
					appdata.extInfo = intent.getStringExtra("extInfo");
					ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
					req.message = new WXMediaMessage(appdata);
					handler.onReq(req);
					return true;
				}
				return false;
			}
		};
	}
}
