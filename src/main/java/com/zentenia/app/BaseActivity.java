/*
 * Shared base activity that registers the WeChat API when created, turns WeChat responses into
 * toasts, and builds and sends WeChat share requests from a packed share string. ShareWeixin
 * splits that string with Utils.ToArrayList and asks the app's AsyncImageLoader for the thumbnail.
 * Inside the image callback it builds either an app-data message for a chat session or a webpage
 * message for the timeline, then calls api.sendReq. The api field is only set in onCreate, so
 * subclasses must call super.onCreate before sharing. The class also opens the app-wide share
 * dialog and returns the application's stored Baidu location.
 */
package com.zentenia.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.zentenia.app.dialog.ShareDialog;
import com.zentenia.app.util.AsyncImageLoader;
import com.zentenia.app.util.Utils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class BaseActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * Created and registered in onCreate; every install check and share request goes through it.
	 */
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the app id, then hands the launching intent to the SDK, which reports back
		// through onReq and onResp on this instance.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	/**
	 * 共用返回
	 * 
	 * @param v
	 */
	public void onbackClick(View v) {
		// Shared back handler that takes the clicked view, ignores it and just finishes this
		// activity.
		BaseActivity.this.finish();
	}

	/**
	 * Incoming WeChat requests are ignored.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Maps the SDK result code to a string resource. OK, user cancel and auth denied each get
		// their own message, and any other code shows the unknown-error text.
		int result = 0;

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}

		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}

	/**
	 * 
	 * @param shareMessage
	 *            里面会有分享的url和image,标题和描述
	 */
	public void ShareWeixin(String shareMessage, final boolean isShareFriends) {

		// Without WeChat installed, only this toast is shown: no image is loaded, nothing is sent
		// and the share message is not saved.
		if (!api.isWXAppInstalled()) {
			Toast.makeText(this, "你没有安装微信，请先安装", Toast.LENGTH_LONG).show();
		} else {
		// Items are used by position: 1 is a type tag, 3 an id put into extInfo or the share link,
		// 4 a '<'-separated title and second part, and 5 the thumbnail image URL. The string must
		// therefore yield at least six items.
		final ArrayList<String> list = Utils.ToArrayList(shareMessage, ":",
				"\\|");
		NuodaoApp.asyncImageLoader.loadDrawable(this, list.get(5),
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {

						// This test uses contains on the raw tag, while the description tests
						// below compare the lower-cased tag for equality. So 'today' passes both,
						// but 'Today' fails here and takes the else branch.
						if (list.get(1).contains("today")) {
							// descriptions[0] is the title and descriptions[1] the value shown in
							// the description. Item 4 needs a '<' whenever the description branch
							// runs: for example, 'Gift<99' gives the title 'Gift' and here the
							// description '原价99元,现在免费送…'.
							String[] descriptions = list.get(4).split("<");
							if (isShareFriends == false) {

								WXAppExtendObject appdata = new WXAppExtendObject();
								appdata.extInfo = list.get(3);

								WXMediaMessage msg = new WXMediaMessage();
								msg.title = Utils.decodeSolve(descriptions[0]);
								// 设置缩略图
								if (imageDrawable == null) {
									Bitmap bmp = BitmapFactory
											.decodeResource(getResources(),
													R.drawable.ic_launcher);

									msg.thumbData = Utils.bmpToByteArray(bmp,
											true);
								} else {
									msg.thumbData = Utils
											.drawableToByte(imageDrawable);
								}
								// 给分享描述
								if (list.get(1).toLowerCase()
										.equals("campaign")
										|| list.get(1).toLowerCase()
												.equals("today")) {

									msg.description = "原价"
											+ Utils
													.decodeSolve(descriptions[1])
											+ "元,现在免费送，快一起摇摆起来！";
								}

								msg.mediaObject = appdata;

								SendMessageToWX.Req req = new SendMessageToWX.Req();
								req.transaction = buildTransaction("appdata");
								req.message = msg;
								// isShareFriends is false in this branch, so the scene always
								// resolves to a chat session.
								req.scene = isShareFriends ? SendMessageToWX.Req.WXSceneTimeline
										: SendMessageToWX.Req.WXSceneSession;
								api.sendReq(req);

							} else {

								// 初始化一个WXWebpageObject对象
								WXWebpageObject webpage = new WXWebpageObject();

								// Timeline shares carry a webpage link built from item 3 instead
								// of app data.
								webpage.webpageUrl = "http://share.example/WeiXin/Campaign/Detail?campaignId="
										+ list.get(3);
								WXMediaMessage msg = new WXMediaMessage(webpage);
								msg.title = Utils.decodeSolve(descriptions[0]);

								if (list.get(1).toLowerCase()
										.equals("campaign")
										|| list.get(1).toLowerCase()
												.equals("today")) {
									msg.description = ""
											+ Utils
													.decodeSolve(descriptions[1]);
								}
								// 设置缩略图
								if (imageDrawable == null) {
									Bitmap bmp = BitmapFactory
											.decodeResource(getResources(),
													R.drawable.ic_launcher);

									msg.thumbData = Utils.bmpToByteArray(bmp,
											true);
								} else {
									msg.thumbData = Utils
											.drawableToByte(imageDrawable);
								}

								SendMessageToWX.Req req = new SendMessageToWX.Req();
								req.transaction = buildTransaction("webpage");
								req.message = msg;
								// Webpage shares always go to the timeline.
								req.scene = SendMessageToWX.Req.WXSceneTimeline;
								api.sendReq(req);

							}

						}
						else {
							String[] descriptions = list.get(4).split("<");
							if (isShareFriends == false) {
								WXAppExtendObject appdata = new WXAppExtendObject();
								appdata.extInfo = list.get(3);

								WXMediaMessage msg = new WXMediaMessage();
								msg.title = Utils.decodeSolve(descriptions[0]);

								// 设置缩略图
								if (imageDrawable == null) {
									Bitmap bmp = BitmapFactory
											.decodeResource(getResources(),
													R.drawable.ic_launcher);

									msg.thumbData = Utils.bmpToByteArray(bmp,
											true);
								} else {
									msg.thumbData = Utils
											.drawableToByte(imageDrawable);
								}
								// 给分享描述
								if (list.get(1).toLowerCase()
										.equals("campaign")
										|| list.get(1).toLowerCase()
												.equals("today")) {
									// Outside the 'today' branch, the description is only the
									// decoded second part, without the price wording.
									msg.description = ""
											+ Utils
													.decodeSolve(descriptions[1]);
								}

								msg.mediaObject = appdata;

								SendMessageToWX.Req req = new SendMessageToWX.Req();
								req.transaction = buildTransaction("appdata");
								req.message = msg;
								req.scene = isShareFriends ? SendMessageToWX.Req.WXSceneTimeline
										: SendMessageToWX.Req.WXSceneSession;
								api.sendReq(req);
							} else {
								// 分享给朋友的情况下面
								// 初始化一个WXWebpageObject对象
								WXWebpageObject webpage = new WXWebpageObject();

								webpage.webpageUrl = "http://share.example/WeiXin/Campaign/Detail?campaignId="
										+ list.get(3);
								WXMediaMessage msg = new WXMediaMessage(webpage);
								// 标题和描述
								WXWebpageObject appdata = (WXWebpageObject) msg.mediaObject;
								appdata.extInfo = list.get(3);
								msg.title = Utils.decodeSolve(descriptions[0]);
								if (list.get(1).toLowerCase()
										.equals("campaign")
										|| list.get(1).toLowerCase()
												.equals("today")) {
									msg.description = ""
											+ Utils
													.decodeSolve(descriptions[1]);
								}
								// 设置缩略图
								if (imageDrawable == null) {
									Bitmap bmp = BitmapFactory
											.decodeResource(getResources(),
													R.drawable.ic_launcher);

									msg.thumbData = Utils.bmpToByteArray(bmp,
											true);
								} else {
									msg.thumbData = Utils
											.drawableToByte(imageDrawable);
								}

								SendMessageToWX.Req req = new SendMessageToWX.Req();
								req.transaction = buildTransaction("webpage");
								req.message = msg;
								req.scene = SendMessageToWX.Req.WXSceneTimeline;
								api.sendReq(req);
							}

						}

					}

				});
		// 保存当前分享信息。

		NuodaoApp.getInstance().setShareMessage(shareMessage);
		}

	}

	/**
	 * Makes a request id from the type plus the current time in milliseconds. For example,
	 * 'appdata' at 12345 ms gives 'appdata12345', and a null type yields just the digits.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * 打开分享Diagle
	 * 
	 * @param shareMessage
	 */
	public void OpenShareDialog(String shareMessage, String shareTitleMessage,
			String shareTitle) {
		// Reuses the dialog held by the application and only replaces its message; if there is
		// none, a new one is built for this activity.
		ShareDialog shareDialog = NuodaoApp.getInstance().getShareDialog();
		if (shareDialog == null) {
			shareDialog = new ShareDialog(this, shareMessage);
		} else {
			shareDialog.setUrlMessage(shareMessage);
		}

		// Not cancelable, so back presses and outside taps don't close it.
		shareDialog.setCancelable(false);
		shareDialog.setShareTitle(shareTitleMessage);
		shareDialog.setShareTitleInfo(shareTitle);

		// Stretches the dialog window to fill the screen with a 32-bit RGBA surface before showing
		// it.
		WindowManager.LayoutParams lay = shareDialog.getWindow()
				.getAttributes();
		lay.height = WindowManager.LayoutParams.MATCH_PARENT;
		lay.width = WindowManager.LayoutParams.MATCH_PARENT;
		lay.format = PixelFormat.RGBA_8888;

		shareDialog.getWindow().setAttributes(lay);

		shareDialog.show();
	}

	public BDLocation getLocation() {
		// Reads the location stored on the application; the application object must be a NuodaoApp
		// for this cast to succeed.
		return ((NuodaoApp) BaseActivity.this.getApplication()).getLocation();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
