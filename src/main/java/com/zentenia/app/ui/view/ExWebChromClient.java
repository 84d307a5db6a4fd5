/*
 * Answers a page's file input by opening a chooser to pick any openable file, with a camera
 * capture offered alongside. The answer is left to the activity: the page's callback is parked in
 * mUploadMessage and the photo's path in mCameraFilePath.
 */
package com.zentenia.app.ui.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zentenia.app.MainActivity;

import java.io.File;

/**
 * The page's file picker: pick a file, or take a photo to mainActivity.mCameraFilePath; the
 * result comes back through MainActivity.onActivityResult.
 */
public class ExWebChromClient extends WebChromeClient {
	private MainActivity mainActivity;

	public ExWebChromClient(MainActivity context) {
		this.mainActivity = context;
	}

	@Override
	public boolean onShowFileChooser(WebView webView,
			final ValueCallback<Uri[]> filePathCallback,
			FileChooserParams fileChooserParams) {
		// Adapts the single-URI answer the activity gives into the array the page expects; a null
		// answer, as for a cancel, stays null.
		mainActivity.mUploadMessage = new ValueCallback<Uri>() {
			@Override
			public void onReceiveValue(Uri value) {
				filePathCallback.onReceiveValue(value == null ? null
						: new Uri[] { value });
			}
		};
		// Named by the current time, so each opening gets a new photo path.
		File photo = new File(
				mainActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
				System.currentTimeMillis() + ".jpg");
		mainActivity.mCameraFilePath = photo.getAbsolutePath();

		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.addCategory(Intent.CATEGORY_OPENABLE);
		pick.setType("*/*");
		Intent chooser = Intent.createChooser(pick, "选择文件");
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { camera });
		mainActivity.startActivityForResult(chooser,
				mainActivity.FILECHOOSER_RESULTCODE);
		// Returning true keeps the callback with the app, which must answer it later.
		return true;
	}
}
