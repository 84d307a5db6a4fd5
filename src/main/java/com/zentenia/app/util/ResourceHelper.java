package com.zentenia.app.util;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceResponse;

public class ResourceHelper {
	/**
	 * 用本地资源替换: a file of the same name in the app's assets becomes the response's data.
	 */
	public static void ReloadLocationResource(Context context,
			WebResourceResponse response, String url) {
		if (response == null) {
			return;
		}
		try {
			response.setData(context.getAssets().open(
					Uri.parse(url).getLastPathSegment()));
		} catch (Exception e) {
			// no local copy
		}
	}
}
