/*
 * Shows a failed shake result over ShakeActivity, with the layout chosen from the remaining chance
 * count and the shared flag given to the constructor. The constructor inflates the layout, finds
 * the views and wires the listeners. onStart slides the panel in, and refreshScreen fills in the
 * product name and image. onStop re-arms shaking and finishes the activity when no chances remain,
 * unless the user left through sharing.
 */
package com.zentenia.app.dialog;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentenia.app.NuodaoApp;
import com.zentenia.app.R;
import com.zentenia.app.ShakeActivity;
import com.zentenia.app.util.AsyncImageLoader;

public class ShakeFailureDialog extends Dialog {

	private Button btnOpenOther;
	private Button btnAgain;
	private ViewGroup rlShake;
	private TextView tvProduct;
	private ImageView ivProduct;
	private ShakeActivity activity;
	private int leaveNumber;
	private String isSharedString;
	/**
	 * Set when the again button opens the share dialog, so that onStop does not finish the
	 * activity while sharing is still pending.
	 */
	boolean isPreShare=false;
	public ShakeFailureDialog(ShakeActivity activity, int LeaveNumber, String isShared) {
		super(activity, R.style.dialogNotTitle);
		this.leaveNumber = LeaveNumber;
		this.isSharedString = isShared;
		// With chances left, the again button retries. With none left and already shared, the over
		// layout has no again button. Otherwise the button is relabelled to offer a chance in
		// return for sharing.
		if (LeaveNumber > 0) {
			setContentView(R.layout.reshake_failure);
			btnAgain = (Button) findViewById(R.id.btnAgain);
		} else if (isShared.equals("True")) {
			setContentView(R.layout.reshake_over);
		} else {
			setContentView(R.layout.reshake_failure);
			btnAgain = (Button) findViewById(R.id.btnAgain);
			btnAgain.setText("分享获取机会");
		}
		this.activity = activity;
		this.rlShake = (ViewGroup) findViewById(R.id.rlShake);
		this.tvProduct = (TextView) findViewById(R.id.tvProduct);
		this.ivProduct = (ImageView) findViewById(R.id.ivProduct);
		this.btnOpenOther = (Button) findViewById(R.id.btnOpenOther);
		registEvents();
	}

	private void registEvents() {
		// Matches the constructor's branches: btnAgain is only looked up in the two failure
		// layouts, so the listener is attached in exactly those cases.
		if(this.leaveNumber > 0 || (this.isSharedString != null && !this.isSharedString.equals("True"))){
			btnAgain.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (leaveNumber > 0 || (isSharedString!=null && isSharedString.equals("True"))) {
						dismiss();						
					} else {
						isPreShare=true;
						activity.openShareDialog();
						dismiss();		
					}
				}
			});
		}
		rlShake.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		btnOpenOther.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				activity.openOther();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Y moves from -3 times the panel's own height to 0, so a 200 px panel starts 600 px above
		// and drops into place.
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -3.0f, Animation.RELATIVE_TO_SELF, 0);
		translateAnimation.setDuration(600);
		rlShake.startAnimation(translateAnimation);
	}

	@Override
	protected void onStop() {
		activity.setShakeAgain();
		super.onStop();
		int receiveNumber = activity.getReceiveNumber();
		if(receiveNumber <=0 && !isPreShare){
			activity.finish();
		}
	}

	public void refreshScreen(int receiveNumber, String ProductName, String Pictures) {
		tvProduct.setText(ProductName);
		// The callback finds the view only while its tag still equals the loaded URL, so a late
		// load from an earlier refresh is ignored.
		ivProduct.setTag(Pictures);
		Drawable cachedImage = NuodaoApp.asyncImageLoader.loadDrawable(activity, Pictures, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				ImageView imageViewByTag = (ImageView) ivProduct.findViewWithTag(imageUrl);
				if (imageViewByTag != null) {
					imageViewByTag.setImageDrawable(imageDrawable);
				}
			}
		});
		// Null means the image is still loading, so the launcher icon shows until the callback
		// replaces it.
		if(cachedImage == null){
			ivProduct.setImageResource(R.drawable.ic_launcher);
		}else{
			ivProduct.setImageDrawable(cachedImage);
		}
	}
}
