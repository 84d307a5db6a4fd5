/*
 * Handles WeChat SDK callbacks. An incoming request opens MainActivity with the campaign id taken
 * from the message's extension info. A share response shows an error toast, or on success a worker
 * thread posts the campaign and customer ids to the share endpoint and passes the reply to a
 * Handler, which updates the current ShakeActivity. State is shared through the NuodaoApp
 * singleton, and the activity finishes as soon as it has dispatched.
 */
package com.zentenia.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zentenia.app.MainActivity;
import com.zentenia.app.NuodaoApp;
import com.zentenia.app.R;
import com.zentenia.app.ShakeActivity;
import com.github.kevinsawicki.http.HttpRequest;
import com.github.kevinsawicki.http.HttpRequest.HttpRequestException;
import com.zentenia.app.util.Utils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        
    	// Routes the launching intent to onReq or onResp below, with this activity as the event
    	// handler.
    	api.handleIntent(getIntent(), this);
    }

	@Override
	public void onReq(BaseReq req) {
		// Every request is cast to ShowMessageFromWX.Req before use.
		goToShowMsg((ShowMessageFromWX.Req) req);
	}

	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
		Intent intent = new Intent(this, MainActivity.class);
		
		WXMediaMessage wxMsg = showReq.message;
		WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
		
		// The extension info text is read as the campaign id and passed to MainActivity as an int
		// extra.
		int campaignId = Utils.SalfToInt(obj.extInfo);
		intent.putExtra("campaignId", campaignId);
		startActivity(intent);
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Holds a string resource id for the toast; on ERR_OK it stays 0 and no toast is shown
		// here.
		int result = 0;
		
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// The HTTP call cannot run on the UI thread, so it goes to a worker thread that keeps
			// running after finish() below.
			new Thread(runnable).start();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			break;
		default:
			result = R.string.errcode_unknown;
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			break;
		}
		
		finish();
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs where toasts and
	 * activity calls are allowed.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// The server reply body, or null when the worker found no ShakeActivity and sent an
			// empty bundle.
			String rtnValue = msg.getData().getString("value");
			ShakeActivity shakeActivity = NuodaoApp.getInstance().getShakeActivity();
			if (shakeActivity != null) {
				Toast.makeText(WXEntryActivity.this, "分享成功，您获得了更多机会进行抽奖", Toast.LENGTH_LONG).show();
				NuodaoApp.getInstance().getShakeActivity().setReceiveNumber(Utils.SalfToInt(rtnValue));
				NuodaoApp.getInstance().getShakeActivity().setShakeAgain();
				
				// The main page is refreshed only when the stored share message contains "today".
				if (NuodaoApp.getInstance().getShareMessage().contains("today")) {
					NuodaoApp.getInstance().getMainActivity().refreshPage();					
				}
			}else
				Toast.makeText(WXEntryActivity.this, "分享成功!", Toast.LENGTH_LONG).show();

		}
		
	};
	
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			// Checked here on the worker thread, and again by handleMessage on the UI thread.
			ShakeActivity shakeActivity = NuodaoApp.getInstance().getShakeActivity();
			if (shakeActivity != null){ 
				try {
					HttpRequest request = HttpRequest.post(NuodaoApp.BASEURL_SHARE_STRING);
					Map<String, Object> parameter = new HashMap<String, Object>();
					int campaignId = NuodaoApp.getInstance().getShakeActivity().campaignId;
					int customerId = NuodaoApp.getInstance().getShakeActivity().customerId;
					parameter.put("campaignId", campaignId);
					parameter.put("customerId", customerId);
					request.form(parameter);
					
					Message msg = new Message();

					Bundle data = new Bundle();
					data.putString("value", request.body());
					msg.setData(data);

					handler.sendMessage(msg);
				} catch (HttpRequestException e) {
					// the report did not reach the server: no chance is added, and nothing is shown
					e.printStackTrace();
				}
			}else{
				// An empty message is still sent, so the handler shows the plain success toast.
				Message msg = new Message();

				Bundle data = new Bundle();
				msg.setData(data);

				handler.sendMessage(msg);
			}
		}
	};
}
