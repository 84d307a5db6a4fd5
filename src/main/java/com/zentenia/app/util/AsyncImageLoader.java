package com.zentenia.app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.github.kevinsawicki.http.HttpRequest;
import com.zentenia.app.NuodaoApp;

import java.util.HashMap;

/**
 * Loads images on a worker thread and keeps them; the callback runs on the main thread once for
 * every call, with null when the image can't be had.
 */
public class AsyncImageLoader {
	private HashMap<String, Drawable> imageCache = new HashMap<String, Drawable>();

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	public Drawable loadDrawable(Context context, final String imageUrl,
			final ImageCallback imageCallback) {
		final Handler handler = new Handler(Looper.getMainLooper());
		final Drawable cachedImage = imageCache.get(imageUrl);
		if (cachedImage != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					imageCallback.imageLoaded(cachedImage, imageUrl);
				}
			});
			return cachedImage;
		}
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (drawable != null) {
							imageCache.put(imageUrl, drawable);
						}
						imageCallback.imageLoaded(drawable, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	/**
	 * A path without a scheme is taken relative to the app's server, as page paths are.
	 */
	private static Drawable loadImageFromUrl(String imageUrl) {
		try {
			String url = Uri.parse(imageUrl).getScheme() == null ? NuodaoApp.BASEURL_STRING
					+ imageUrl : imageUrl;
			HttpRequest request = HttpRequest.get(url);
			return request.ok() ? Drawable.createFromStream(request.stream(),
					imageUrl) : null;
		} catch (Exception e) {
			return null;
		}
	}
}
