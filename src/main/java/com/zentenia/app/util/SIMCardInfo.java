/*
 * Reads the device's line-1 phone number as the telephony service reports it.
 */
package com.zentenia.app.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SIMCardInfo {
	private TelephonyManager telephonyManager;

	public SIMCardInfo(Context context) {
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 本机号码
	 */
	public String getNativePhoneNumber() {
		return telephonyManager.getLine1Number();
	}
}
