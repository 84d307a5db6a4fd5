/*
 * Fetches the server's newest version on a worker thread. When it is above the installed
 * versionCode, it hands over to the handler's thread to show a dialog whose download button opens
 * the apk URL in a viewer.
 */
package com.zentenia.app.providers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.github.kevinsawicki.http.HttpRequest;
import com.zentenia.app.NuodaoApp;

/**
 * 升级检测: asks the server for the newest versionCode and its apk URL, and offers the download
 * when it is newer than the installed one.
 */
public class UpdateManager {
	private Context mContext;
	private String apkUrl;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Built without a looper argument, so it binds to the constructing thread's looper; construct
	 * this class on the main thread so the dialog shows there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showNoticeDialog();
		}
	};

	public void checkUpdate() {
		new Thread() {
			@Override
			public void run() {
				try {
					String[] answer = HttpRequest.get(
							NuodaoApp.BASEURL_Down + "WebApi/GetAndroidVersion")
							.body().split("\\|");
					int versionCode = mContext.getPackageManager()
							.getPackageInfo(mContext.getPackageName(), 0).versionCode;
					// The body is read as code|url: "5|x" against an installed 3 stores x and
					// posts. Any exception, including a short or non-numeric answer, shows
					// nothing.
					if (Integer.parseInt(answer[0].trim()) > versionCode) {
						apkUrl = answer[1].trim();
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					// no answer from the server: nothing to offer
				}
			}
		}.start();
	}

	private void showNoticeDialog() {
		new AlertDialog.Builder(mContext).setTitle("软件版本更新")
				.setMessage("有最新的软件包哦，快下载吧！")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(apkUrl)));
					}
				}).setNegativeButton("以后再说", null).create().show();
	}
}
