/*
 * Web tab page loading the relative Campaign/Worth path for the device's phone number.
 */
package com.zentenia.app.ui.view;

import com.zentenia.app.MainActivity;
import com.zentenia.app.util.SIMCardInfo;

public class Worth extends NDWebViewLayout{
	

	public Worth(MainActivity context) {
		super(context);
	}

	@Override
	public String getDefaultUrl() {
		// NDWebView.loadUrl adds the server base and coordinates to this relative path.
		SIMCardInfo cardInfo = new SIMCardInfo(mainActivity);
		String phoneNumber = cardInfo.getNativePhoneNumber();
		return "Campaign/Worth?phoneNumber="+phoneNumber;
	}

}
