/*
 * Web tab page that starts at the relative Home path, passing the device's phone number as a query
 * value.
 */
package com.zentenia.app.ui.view;

import android.annotation.SuppressLint;

import com.zentenia.app.MainActivity;
import com.zentenia.app.util.SIMCardInfo;

@SuppressLint("SetJavaScriptEnabled")
public class Home extends NDWebViewLayout{
	

	public Home(MainActivity context) {
		super(context);
	}

	@Override
	public String getDefaultUrl() {
		// Path and query only; NDWebView.loadUrl prepends the server base and adds location
		// parameters if available.
		SIMCardInfo cardInfo = new SIMCardInfo(mainActivity);
		String phoneNumber = cardInfo.getNativePhoneNumber();
		return "Home?phoneNumber="+phoneNumber;
	}

}
