/*
 * Shows a winning shake result over ShakeActivity with the prize name and image. Its buttons lead
 * to the prize details or to other activities, and tapping the panel just closes it. Every close
 * goes through onStop, which re-arms shaking and finishes the activity once the activity reports
 * no chances left.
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

public class ShakeSuccessDialog extends Dialog {
	
	private ViewGroup rlShake;
	private TextView tvProduct;
	private ImageView ivProduct;
	private Button btnCheckProcuct;
	private Button btnOpenOther;
	private ShakeActivity activity;
	
	public ShakeSuccessDialog(ShakeActivity activity) {
		super(activity, R.style.dialogNotTitle);
		setContentView(R.layout.reshake_success);
		this.activity=activity;
		this.rlShake=(ViewGroup)findViewById(R.id.rlShake);
		this.tvProduct=(TextView)findViewById(R.id.tvProduct);
		this.btnCheckProcuct=(Button)findViewById(R.id.btnCheckWin);
		this.ivProduct=(ImageView)findViewById(R.id.ivProduct);
		this.btnOpenOther=(Button)findViewById(R.id.btnOpenOther);
		registEvents();
	}
	
	private void registEvents(){
		btnCheckProcuct.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On the UI thread, dismiss runs onStop at once, so the re-arm and the possible
				// finish happen before openWinPrize is called.
				dismiss();
				activity.openWinPrize();
			}
		});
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
		// The panel starts three of its own heights above its place and slides down over 600 ms.
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,
				Animation.RELATIVE_TO_SELF,-3,Animation.RELATIVE_TO_SELF,0);
		translateAnimation.setDuration(600);
		rlShake.startAnimation(translateAnimation);
	}
	
	@Override
	protected void onStop() {
		activity.setShakeAgain();
		super.onStop();
		int Number = activity.getReceiveNumber();
		// There is no share path here, so a count of zero or less always ends the activity when
		// the dialog closes.
		if(Number <= 0){
			activity.finish();
		}
	}
	
	public void refreshScreen(int receiveNumber, String productName, String pictures){
		this.tvProduct.setText(productName);
		// The URL is kept as a tag so the async callback only updates the view if no later refresh
		// has changed its tag.
		ivProduct.setTag(pictures);
		Drawable cachedImage = NuodaoApp.asyncImageLoader.loadDrawable(activity, pictures, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				ImageView imageViewByTag = (ImageView) ivProduct.findViewWithTag(imageUrl);
				if (imageViewByTag != null) {
					imageViewByTag.setImageDrawable(imageDrawable);
				}
			}
		});
		// A null return means the image is not cached yet, so the launcher icon is shown until the
		// callback arrives.
		if(cachedImage == null){
			ivProduct.setImageResource(R.drawable.ic_launcher);
		}else{
			ivProduct.setImageDrawable(cachedImage);
		}
	}
}
