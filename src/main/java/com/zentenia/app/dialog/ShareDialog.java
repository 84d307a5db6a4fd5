/*
 * Lets the user share a URL to friends or to a single chat through the activity's ShareWeixin,
 * with a boolean that picks the target. The dialog cannot be cancelled, so only the two share
 * choices and the cancel button close it. While it is shown, the app singleton holds a reference
 * to it.
 */
package com.zentenia.app.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentenia.app.BaseActivity;
import com.zentenia.app.NuodaoApp;
import com.zentenia.app.R;

/**
 * 分享界面
 * 
 */
public class ShareDialog extends Dialog {
	private ViewGroup rlMain;
	private ViewGroup rlHome;

	private ImageView ivFrieds;
	private ImageView ivSingle;
	private ImageButton btnCancel;

	private TextView tvShareTitle;
	private TextView tvShareTitleInfo;
	private String urlMessage;

	private BaseActivity activity;

	/**
	 * Listeners read urlMessage when tapped, so a URL set here after construction is used by the
	 * next share.
	 */
	public void setUrlMessage(String urlMessage) {
		this.urlMessage = urlMessage;
	}

	public ShareDialog(BaseActivity activity, String urlMessage) {
		super(activity, R.style.dialogNotTitle);
		// Back and outside taps cannot close it, so the user has to pick a share target or press
		// cancel.
		setCancelable(false);
		setContentView(R.layout.share);
		this.activity = activity;
		this.urlMessage = urlMessage;

		this.ivFrieds = (ImageView) findViewById(R.id.ivFriends);
		this.ivSingle = (ImageView) findViewById(R.id.ivSingle);
		this.btnCancel = (ImageButton) findViewById(R.id.btnCancel);

		this.rlMain = (ViewGroup) findViewById(R.id.rlMain);
		this.rlHome = (ViewGroup) findViewById(R.id.rlHome);

		this.tvShareTitleInfo = (TextView) findViewById(R.id.tvShareInfo);
		this.tvShareTitle = (TextView) findViewById(R.id.tvShareTitle);

		registEvents();
	}

	public void setShareTitle(String shareTitle) {
		this.tvShareTitle.setText(shareTitle);
	}

	public void setShareTitleInfo(String shareTitleInfo) {
		this.tvShareTitleInfo.setText(shareTitleInfo);
	}

	private void registEvents() {
		this.ivFrieds.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// true sends to the friends target and false, below, to the single chat; either
				// way the dialog closes afterwards.
				activity.ShareWeixin(urlMessage, true);
				dismiss();
			}
		});

		this.ivSingle.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.ShareWeixin(urlMessage, false);
				dismiss();
			}
		});

		this.btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// The empty listener makes rlHome clickable, so taps on it are consumed and do not reach
		// the views behind it.
		this.rlHome.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered on start and cleared in onStop, so the singleton refers to this dialog only
		// while it is visible.
		NuodaoApp.getInstance().setShareDialog(this);
	}

	@Override
	protected void onStop() {
		NuodaoApp.getInstance().setShareDialog(null);
		super.onStop();
	}

}
