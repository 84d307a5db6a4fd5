/*
 * WebView that drives the app's web tabs: loadUrl prefixes the server base URL and appends the
 * latest location, and the page client shows progress dialogs, swaps in an inline error page,
 * toggles the activity's bottom bar and lets ResourceHelper substitute local resources. Clicked
 * links go through OpenShake, which handles tel:, share: and ndshared: addresses inside the app
 * and returns false so the view loads everything else itself. mUrl keeps the last requested
 * address, and OpenCurrectShake replays it after closing any open shake screen. The activity's
 * dialog field and bottom bar are shared with MainActivity.
 */
package com.zentenia.app.ui.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.zentenia.app.MainActivity;
import com.zentenia.app.NuodaoApp;
import com.zentenia.app.ShakeActivity;
import com.zentenia.app.util.ResourceHelper;
import com.zentenia.app.util.Utils;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;

@SuppressLint({"NewApi", "DefaultLocale", "SetJavaScriptEnabled"})
public class NDWebView extends WebView {

	private Handler mHandler = new Handler();
	
	// Server prefix that loadUrl adds to any address not already containing it.
	private static final String BASEURL_STRING = NuodaoApp.BASEURL_STRING;
	@SuppressWarnings("unused")
	private Timer timer;

	@SuppressWarnings("unused")
	private TranslateAnimation translate_in;
	@SuppressWarnings("unused")
	private float screenHeight, screenWidth;

	private MainActivity mainActivity;
	@SuppressWarnings("unused")
	private boolean in_flag = false;
	private int flag = 1;
	
	// Last requested address: base-prefixed and without coordinates when set by loadUrl, or
	// exactly as clicked when set by the page client.
	private String mUrl;
	
	// True after onReceivedError, reset to false by the next clicked link.
	public boolean isReError;

	// Sets UTF-8 as default encoding, applies init's settings and clients, then enables JavaScript
	// popups, a white background and software rendering.
	public NDWebView(MainActivity context) {
		super(context);
		mainActivity = context;
		this.getSettings().setDefaultTextEncodingName("UTF-8");
		init(context);
		getSettings().setJavaScriptEnabled(true);
		this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		setBackgroundColor(Color.WHITE);
		
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	// Returns mUrl, which lacks the latitude and longitude that loadUrl appends.
	public String getCurrectUrl() {
		return mUrl;
	}

	public MainActivity getMainActivity() {
		return mainActivity;
	}

	// Fills the parent, enables JavaScript, DOM storage, database and app cache under the app
	// files directory, then installs the page client and the chrome client.
	@SuppressLint("SetJavaScriptEnabled")
	private void init(final MainActivity context) {
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, 0, 0);
		
		this.setLayoutParams(lp);
		
		this.getSettings().setJavaScriptEnabled(true);
		this.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);   
		this.getSettings().setDomStorageEnabled(true); 
		this.getSettings().setDatabaseEnabled(true);             
		String cacheDirPath = context.getFilesDir().getAbsolutePath();
		this.getSettings().setAppCachePath(cacheDirPath);   
		this.getSettings().setAppCacheEnabled(true);	
		
		this.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links loaded by the view itself after a false return bypass NDWebView.loadUrl,
				// so they get no base prefix or coordinates.
				mUrl = url;
				isReError = false;
				return OpenShake(url);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {				
				super.onPageStarted(view, url, favicon);
				// Dismiss any earlier dialog so only one progress dialog is on screen per load;
				// onPageFinished dismisses the new one.
				if (context.dialog != null)
					context.dialog.dismiss();
				context.dialog = ProgressDialog.show(context, null, "加载中....");
			}
			
			@Override
			public void onReceivedError(WebView view,int errorCode,String description,String failingUrl){
				super.onReceivedError(view, errorCode, description, failingUrl);
				
				isReError = true;
				
				// Inline page with a header and a link back to failingUrl, so tapping it retries
				// through shouldOverrideUrlLoading.
				String html = "<html><body>" 
						+ "<div style=\' background: #EC641A;color: white;height:49px;width: 100%;position:fixed;top:0px;left: 0px;text-align: center;'>"
						+ "    <div style='padding:13px;font-size:18px;'>捡到宝</div>"
			   			+ "</div>"
						+ "<h4 style='margin-top:50px;font-weight:500;'>当前网络不可用！请检查网络后点击<a href='" + failingUrl + "'>刷新</a>页面！</h4></body></html>";
			   			
				Toast.makeText(mainActivity, "网络异常", Toast.LENGTH_LONG).show();
				view.loadData(html, "text/html; charset=UTF-8", null);
			}
			
	        @Override
	        public void onPageFinished(WebView view, String url) { 
	        	// Relies on onPageStarted having set context.dialog for this load.
	        	context.dialog.dismiss();
	        	hiddenButtonBar(url);
	             super.onPageFinished(view, url);

	         }
	        
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				WebResourceResponse local_response = null;

				// sdk版本不低于3.0时才处理
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// Ask the default implementation first, then let
					// ResourceHelper.ReloadLocationResource decide the final response for this
					// URL; below API 11 null lets the network serve it.
					local_response = super.shouldInterceptRequest(view, url);
					// 用本地资源替换
					local_response = ResourceHelper.ReloadLocationResource(context, local_response,
							url);
				}

				return local_response;
			}

		});
	
		this.setWebChromeClient(new ExWebChromClient(context));
	}

	// Example: "Home?phoneNumber=X" becomes BASEURL_STRING + "Home?phoneNumber=X", is stored in
	// mUrl, then gets "&latitude=..&longitude=.." since it already has a query.
	@Override
	@SuppressLint("ShowToast")
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
			
		//对url进行修改
		if(!url.contains(BASEURL_STRING))
			url = BASEURL_STRING + url;
		
		// When getLocation returns null the address is loaded without coordinates.
		BDLocation location = mainActivity.getLocation();
		
		// Stored before coordinates are appended, so getCurrectUrl reports it without them.
		mUrl = url;
		if (location != null) {
			// Use '&' when a query string already exists, otherwise start one with '?'.
			if (url.contains("?"))
				url += "&latitude=" + location.getLatitude() + "&longitude="
						+ location.getLongitude();
			else
				url += "?latitude=" + location.getLatitude() + "&longitude="
						+ location.getLongitude();
		}
		
		super.loadUrl(url, additionalHttpHeaders);
	}

	@Override
	public void loadUrl(String url) {
		
				
		// Routes through the header overload so every plain load gets the base prefix and
		// location.
		loadUrl(url, null);
	}


	// Checks the address case-insensitively for tel:, share: and then ndshared: anywhere in it;
	// the first match is handled in the app and returns true, otherwise false lets the web view
	// load it.
	public boolean OpenShake(String url) {
		if (url.toLowerCase().contains("tel:")) {
			// Takes the text between the first and second colon; "tel:12345" dials 12345.
			String phone = url.split(":")[1];
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ phone));
			mainActivity.startActivity(intent);

			return true;
		} else if (url.toLowerCase().contains("share:")) {
			mainActivity.OpenShareDialog(url, "快喊小伙伴们一起来砍价吧！越多人砍越便宜!", "喊人来砍");
			return true;
		} else if (url.toLowerCase().contains("ndshared:")) {
			try {
				// Elements 1 to 4 hold campaign id, customer id, receive number and campaign name;
				// the first three must parse as ints.
				ArrayList<String> params = Utils.ToArrayList(url, ":", "\\|");

				int campaignId = Integer.parseInt(params.get(1));
				int customerId = Integer.parseInt(params.get(2));
				int receiveNumber = Integer.parseInt(params.get(3));
				String campaignName = params.get(4);

				// Opens the shake screen with the values in a Bundle under the "params" extra; its
				// result comes back to the activity under ACTIVE_RETURN_SHAKE.
				Intent intent = new Intent(mainActivity, ShakeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("campaignId", campaignId);
				bundle.putInt("customerId", customerId);
				bundle.putInt("receiveNumber", receiveNumber);
				bundle.putString("campaignName", campaignName);
				intent.putExtra("params", bundle);
				mainActivity.startActivityForResult(intent,
						NuodaoApp.ACTIVE_RETURN_SHAKE);
			} catch (Exception e) {
				// Any parse or index failure shows a non-cancellable notice instead, and the link
				// still counts as handled.
				new AlertDialog.Builder(mainActivity)
						.setTitle("提示信息").setMessage("该活动已经被抢完了!")
						.setPositiveButton("确定", null).setCancelable(false)
						.create().show();
			}

			return true;
		}
		return false;
	}

	// Closes a shake screen held by the app singleton, then reruns OpenShake on mUrl, which acts
	// only when that address has one of the handled schemes.
	public boolean OpenCurrectShake() {
		
		if (NuodaoApp.getInstance().getShakeActivity() != null) {

			NuodaoApp.getInstance().getShakeActivity().finish();
		}

		return OpenShake(mUrl);
	}

	// Hides the activity's bottom bar for addresses containing todaycampaignedit or worthdetail in
	// any case and shows it for all others; returns whether it was hidden.
	private boolean hiddenButtonBar(String url) {
		if (url.toLowerCase().contains("todaycampaignedit")
				|| url.toLowerCase().contains("worthdetail")) {
			mainActivity.btbMain.setVisibility(View.GONE);
			return true;
		} else {
			mainActivity.btbMain.setVisibility(View.VISIBLE);
			return false;
		}
	}

	private void animate(WebView view, int anim_R) {
		Animation anim_out = AnimationUtils.loadAnimation(getContext(), anim_R);
		view.startAnimation(anim_out);
	}
}
