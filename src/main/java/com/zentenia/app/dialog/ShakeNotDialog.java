/*
 * Shows a no-prize shake result over ShakeActivity with the product name and the number of chances
 * left. Either button closes the dialog, and Share also opens the activity's share dialog first.
 * Unlike the other result dialogs, closing never finishes the activity.
 */
package com.zentenia.app.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.zentenia.app.R;
import com.zentenia.app.ShakeActivity;

public class ShakeNotDialog extends Dialog {
	
	private Button btnShare;
	private Button btnAgain;
	
	private ViewGroup rlShake;
	private TextView tvProduct;
	private TextView tvNumber;
	private ShakeActivity activity;
	
	public ShakeNotDialog(ShakeActivity activity) {
		super(activity, R.style.dialogNotTitle);
		setContentView(R.layout.reshake);
		this.activity=activity;
		this.btnShare=(Button)findViewById(R.id.btnShare);
		this.btnAgain=(Button)findViewById(R.id.btnAgain);
		
		this.rlShake=(ViewGroup)findViewById(R.id.rlShake);
		this.tvProduct=(TextView)findViewById(R.id.tvProduct);
		this.tvNumber=(TextView)findViewById(R.id.tvNumber);
		
		registEvents();
	}
	
	private void registEvents(){
	    // Share opens the share dialog; every close re-arms shaking in onStop.
	    btnShare.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.openShareDialog();
				dismiss();
			}
		});
		btnAgain.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Drops the panel in from three of its own heights above, taking 1000 ms instead of the
		// 600 ms used by the other result dialogs.
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,
				Animation.RELATIVE_TO_SELF,-3,Animation.RELATIVE_TO_SELF,0);
		translateAnimation.setDuration(1000);
		rlShake.startAnimation(translateAnimation);
	}

	@Override
	protected void onStop() {
		activity.setShakeAgain();
		super.onStop();
	}
	
	public void refreshScreen(int number, String name){
		this.tvProduct.setText(name);
		// Zero or a negative count shows the "out of chances" message. A count of 2, for example,
		// is shown in the encouraging sentence as 2 remaining chances.
		if(number <= 0){
			this.tvNumber.setText("很遗憾,您的机会已经用完了,试试别的活动吧！");
		}else{
			this.tvNumber.setText("别灰心,您还有"+number+"次抽奖机会");
		}
	}
}
