/*
 * Screen where the user shakes the phone to draw a prize in one campaign, using ids, remaining
 * chances and name passed in the "params" bundle. A shake accepted by ShakeListener vibrates and
 * plays a sound, and two seconds later starts a worker thread that posts the draw request. The
 * reply travels back as a Message to handler on the main thread, which parses it, updates the
 * remaining count and shows a success or failure dialog. The activity registers itself with
 * NuodaoApp while alive, and openWinPrize and openOther hand a URL back to the caller as the
 * activity result.
 */
package com.zentenia.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zentenia.app.dialog.ShakeFailureDialog;
import com.zentenia.app.dialog.ShakeSuccessDialog;
import com.zentenia.app.listener.ShakeListener;
import com.github.kevinsawicki.http.HttpRequest;
import com.github.kevinsawicki.http.HttpRequest.HttpRequestException;
import com.zentenia.app.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShakeActivity extends BaseActivity {
	ShakeListener mShakeListener = null;
	private RelativeLayout mTitle;
	/**
	 * Set from a successful reply and used by openWinPrize to build the prize detail URL.
	 */
	private int currectCustomerCampaignId;
	public int campaignId;
	public int customerId;
	private int receiveNumber;
	private String campaignName;
	private SoundPool soundPool;
	Vibrator mVibrator;
	private ImageView ivShakeHand;
	private Button btnReceiveNumber;

	/**
	 * Remaining draws: values of 0 or below show the used-up message, and the count is also pushed
	 * to the listener.
	 */
	public int getReceiveNumber() {
		return receiveNumber;
	}

	public void setReceiveNumber(int receiveNumber) {
		this.receiveNumber = receiveNumber;
		if (this.receiveNumber <= 0) {
			btnReceiveNumber.setText("您的机会已经用完了");

		} else {
			btnReceiveNumber.setText("您还有" + this.receiveNumber + "次抽奖机会");
		}
		// The listener is still null on the first call from onCreate, so it is only updated once
		// it exists.
		if (mShakeListener != null) {
			this.mShakeListener.setReceiveNumber(this.receiveNumber);
		}
	}


	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake);

		NuodaoApp.getInstance().setShakeActivity(this);

		ivShakeHand = (ImageView) findViewById(R.id.imShakeHand);

		Intent intent = getIntent();
		// The launching intent must carry a "params" bundle; without it the reads below fail.
		Bundle bundle = intent.getBundleExtra("params");
		this.campaignId = bundle.getInt("campaignId");
		this.customerId = bundle.getInt("customerId");
		this.receiveNumber = bundle.getInt("receiveNumber");
		this.campaignName = bundle.getString("campaignName");

		// Must be found before setReceiveNumber, which writes its text.
		btnReceiveNumber=(Button)findViewById(R.id.btnReceiveNumber);
		setReceiveNumber(this.receiveNumber);
		// Up to 10 streams on the system audio stream; the play call in onShake refers to this
		// single loaded sound as id 1.
		soundPool = new SoundPool(10,
				android.media.AudioManager.STREAM_SYSTEM, 5);
		soundPool.load(this, R.drawable.yaoyiyao, 1);
		mVibrator = (Vibrator)getApplication().getSystemService(Context.VIBRATOR_SERVICE);

		mTitle = (RelativeLayout) findViewById(R.id.shake_title_bar);

		mShakeListener = new ShakeListener(this, true, this.receiveNumber);
		mShakeListener
				.setOnShakeListener(new ShakeListener.OnShakeListener() {
					public void onShake() {
						// canShake blocks overlapping draws while one is in flight; in this class
						// only setShakeAgain sets it true again, after a bad reply.
						if (mShakeListener.getCanShake()) {

							mShakeListener.setCanShake(false);
							mShakeListener.stop();
							startVibrato();
							soundPool.play(1, 1.0f, 1.0f, 0, 0, 1.0f);

							Handler handler = new Handler();
							// The 2000 ms delay outlasts the 1400 ms vibration pattern, and cancel
							// then stops anything still running before shaking is re-armed.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {

									new Thread(runnable).start();
									mVibrator.cancel();
									// not once the screen is left, as onDestroy stops it for good
									if (!isFinishing()) {
										mShakeListener.start();
									}
								}
							}, 2000);

						}
					}
				});

	}

	@Override
	public void onAttachedToWindow() {

		animShakeHand();

		super.onAttachedToWindow();
	}

	public void startVibrato() {
		// Pattern of off/on times with no repeat (-1): wait 500 ms, vibrate 200, wait 500, vibrate
		// 200, 1400 ms in all.
		mVibrator.vibrate(new long[]{500, 200, 500, 200}, -1);
	}


	
	public void animShakeHand()
	{
		// Swings between -20 and 20 degrees about the image's horizontal centre and bottom edge,
		// 400 ms per sweep, reversing without end.
		RotateAnimation rotateAnimation = new RotateAnimation(-20, 20,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
		rotateAnimation.setDuration(400);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setRepeatMode(Animation.REVERSE);
		ivShakeHand.startAnimation(rotateAnimation);
	}


	@Override
    protected void onDestroy() {

		// Cleared so other code no longer reaches a destroyed screen through the application
		// object.
		NuodaoApp.getInstance().setShakeActivity(null);
		super.onDestroy();

		if (mShakeListener != null) {
			mShakeListener.stop();
		}
		// Frees the loaded sound; the pool is not used after this.
		soundPool.release();
	}


	/**
	 * Finishes without setting a result, unlike the no-argument openOther.
	 */
	public void openOther(View v) {
		finish();

	}

	public void onShareClick(View v) {
		openShareDialog();
	}

	public void openShareDialog() {
		// For customer 12, campaign 34 named "Tea" this gives "share:today|12|34|Tea|no.jpg".
		String shareMessage = "share:today|" + this.customerId + "|"
				+ this.campaignId + "|" + this.campaignName + "|no.jpg";
		OpenShareDialog(shareMessage, "好东西要分享，给力的就更要分享啦，快跟着节奏摇起来吧！","喊人来摇");
	}

	/**
	 * Created on the main thread while the activity is built, so replies from the worker thread
	 * are handled on that thread and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Bundle data = msg.getData();
			String value = data.getString("value");
			// A reply that comes after the screen was left has no screen to show on.
			if (isFinishing()) {
				return;
			}

			// A missing reply becomes an empty string so it falls into the same field-count check
			// below.
			ArrayList<String> tmpArrayList = Utils.ToArrayList(value == null ? "" : value, ":",
					"\\|");
			// The first field splits on "~" into the customer campaign id and a status word.
			String[] tmpStatusArray = tmpArrayList.get(0).split("\\~");
			// No reply, or one with too few fields: say so and let the screen be shaken again.
			if (tmpArrayList.size() < 6 || tmpStatusArray.length < 2) {
				Toast.makeText(ShakeActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				setShakeAgain();
				return;
			}
			// Fields used by position: 1 remaining chances, 2 product name, 3 image source, 5
			// shared flag.
			final int maxNum = Integer.parseInt(tmpArrayList.get(1));
			final String productName = tmpArrayList.get(2);
			final String productImageSrc = tmpArrayList.get(3);

			final String isSharedString = tmpArrayList.get(5);

			mShakeListener.setReceiveNumber(maxNum);

			// Only the exact word "success" counts; any other status shows the failure dialog.
			if (tmpStatusArray[1].equals("success"))// 成功
			{
				currectCustomerCampaignId = Utils.SalfToInt(tmpStatusArray[0]);
				ShakeSuccessDialog dialog = new ShakeSuccessDialog(
						ShakeActivity.this);
				dialog.setCancelable(false);
				WindowManager.LayoutParams lp = dialog.getWindow()
						.getAttributes();
				// The dialog window is stretched to fill the screen.
				lp.height = WindowManager.LayoutParams.MATCH_PARENT;
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				dialog.getWindow().setAttributes(lp);
				dialog.refreshScreen(maxNum, productName, productImageSrc);

				dialog.show();
			} else {
				ShakeFailureDialog dialog = new ShakeFailureDialog(
						ShakeActivity.this, maxNum, isSharedString);

				dialog.setCancelable(false);
				WindowManager.LayoutParams lp = dialog.getWindow()
						.getAttributes();
				lp.height = WindowManager.LayoutParams.MATCH_PARENT;
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.format = PixelFormat.RGBA_8888;
				dialog.getWindow().setAttributes(lp);
				dialog.refreshScreen(maxNum, productName, productImageSrc);

				dialog.show();

			}
			// Updates the button text and passes the count to the listener again.
			setReceiveNumber(maxNum);
		}
	};
	/**
	 * Always sends a message, even when the request threw, so the handler decides what to show.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			String value = null;
			try {
				HttpRequest request = HttpRequest
						.post(NuodaoApp.BASEURL_SHAKE_STRING);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("campaignId", campaignId);
				params.put("customerId", customerId);
				request.form(params);

				value = request.body();
			} catch (HttpRequestException e) {
				// no reply: the handler says so
			}

			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", value);
			msg.setData(data);
			handler.sendMessage(msg);

		}
	};

	/**
	 * Re-arms the listener after a failed or malformed reply.
	 */
	public void setShakeAgain() {
		mShakeListener.setCanShake(true);
	}

	public void onbackClick() {
		this.finish();
	}

	public void openWinPrize() {
		Intent intent = new Intent(ShakeActivity.this, MainActivity.class);
		intent.putExtra("isOpenWinPrize", true);
		// For id 57 the URL ends with "customerCampaignId=57"; the caller gets it with RESULT_OK.
		intent.putExtra("url", NuodaoApp.BASEURL_MyPreferenceDetail + currectCustomerCampaignId);
		setResult(RESULT_OK, intent);
		ShakeActivity.this.finish();
	}

	/**
	 * Same result as openWinPrize but pointing at today's campaign page.
	 */
	public void openOther() {
		Intent intent = new Intent(ShakeActivity.this, MainActivity.class);
		intent.putExtra("isOpenWinPrize", true);
		intent.putExtra("url", NuodaoApp.BASEURL_TodayCampaign);
		setResult(RESULT_OK, intent);
		ShakeActivity.this.finish();
	}
}
