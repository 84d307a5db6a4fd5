package com.zentenia.app.util;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

public class ResourceHelper {
	/**
	 * 用本地资源替换: a file of the same name in the app's assets, as the response; else the
	 * given response.
	 */
	public static WebResourceResponse ReloadLocationResource(Context context,
			WebResourceResponse response, String url) {
		try {
			return new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					MimeTypeMap.getFileExtensionFromUrl(url)), "UTF-8", context.getAssets().open(
					Uri.parse(url).getLastPathSegment()));
		} catch (Exception e) {
			// no local copy
			return response;
		}
	}
}
