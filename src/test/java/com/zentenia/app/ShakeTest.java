/*
 * Drives the shake screen through ndshared links, whose fields are read here as campaign id,
 * customer id and chances left, then the product name before '<'. Each test launches the main
 * screen, follows a link and feeds accelerometer readings. It then checks the requests the server
 * saw, the dialogs shown, the chances text and the listener's canShake. Finally it hands the
 * closed screen's result back to main to check the page shown.
 */
package com.zentenia.app;

import static com.zentenia.app.AppStart.follow;
import static com.zentenia.app.AppStart.launch;
import static com.zentenia.app.AppStart.openShake;
import static com.zentenia.app.AppStart.page;
import static com.zentenia.app.AppStart.server;
import static com.zentenia.app.AppStart.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.kevinsawicki.http.HttpRequest;
import com.zentenia.app.dialog.ShakeFailureDialog;
import com.zentenia.app.dialog.ShakeNotDialog;
import com.zentenia.app.dialog.ShakeSuccessDialog;
import com.zentenia.app.dialog.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShakeTest {
	/**
	 * Set by open or launch and read by backToMain.
	 */
	private MainActivity main;

	private ShakeActivity open(String link) throws Exception {
		main = launch(null);
		return openShake(main, link);
	}

	/**
	 * Values go in threes, as the x, y and z of one reading each. The two-second idle then runs
	 * delayed posts, and settle waits for the worker threads.
	 */
	private static void readings(ShakeActivity shake, float... values) throws Exception {
		SensorManager sensors = (SensorManager) shake.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		for (int i = 0; i < values.length; i += 3) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensor).setValues(new float[] { values[i], values[i + 1], values[i + 2] })
					.setTimestamp(i).build());
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		settle();
	}

	private static void shake(ShakeActivity shake) throws Exception {
		// A rest reading followed by 18, -12, 2 gives a summed change of 18 + 12 + 7.8 = 37.8,
		// above ShakeListener's 15.
		readings(shake, 0, 0, 9.8f, 18, -12, 2);
	}

	private static String text(Object view) {
		return ((TextView) view).getText().toString();
	}

	/** The closed shake screen hands its result to the main screen; the page that then shows. */
	private String backToMain(ShakeActivity shake) {
		assertTrue(shake.isFinishing());
		// Delivers the screen's result to main, as Android does after finish.
		shadowOf(main).receiveResult(shake.getIntent(), shadowOf(shake).getResultCode(),
				shadowOf(shake).getResultIntent());
		return page(main);
	}

	/** Campaigns of the tests' own: 1 and 2 have no prizes, 3 no chances. */
	private static void serveNoPrizes() throws Exception {
		File campaigns = File.createTempFile("campaigns", ".txt");
		Files.write(campaigns.toPath(), "1|A|a.png|0|2\n2|B|b.png|0|1\n3|C|c.png|0|0\n".getBytes());
		// Points the app's requests at a new server holding these rows, replacing the one Phone
		// started; call this before opening a screen.
		AppStart.serve(campaigns, new File("stubs/appserver/version.txt"));
	}

	@Test
	public void shakeWinsAPrizeThatOpensOnTheMainScreen() throws Exception {
		ShakeActivity shake = open("ndshared:7|12|2|紫砂茶杯<30");
		Button chances = (Button) shake.findViewById(R.id.btnReceiveNumber);
		assertEquals("您还有2次抽奖机会", text(chances));
		assertNotNull(shake.findViewById(R.id.imShakeHand).getAnimation());
		// A change of 0.5 stays under the threshold, so no DoShake request is sent.
		readings(shake, 0, 0, 9.8f, 0.5f, 0, 9.8f);
		assertFalse(server.requests.toString().contains("DoShake"));

		shake(shake);
		// The request carries the link's campaign and customer ids.
		assertTrue(server.requests.contains("POST /app/WebApi/DoShake {campaignId=7, customerId=12}"));
		ShakeSuccessDialog dialog = (ShakeSuccessDialog) ShadowDialog.getLatestDialog();
		assertEquals("紫砂茶杯", text(dialog.findViewById(R.id.tvProduct)));
		assertEquals("您还有1次抽奖机会", text(chances));
		ImageView product = (ImageView) dialog.findViewById(R.id.ivProduct);
		// The product image is loaded rather than left as the launcher icon.
		assertNotEquals(R.drawable.ic_launcher, shadowOf(product.getDrawable()).getCreatedFromResId());
		dialog.findViewById(R.id.btnCheckWin).performClick();
		// Checking the win sends main to the prize's detail page.
		assertEquals("https://api.example/app/Customer/MyPreferenceDetail?customerCampaignId=1", backToMain(shake));
	}

	@Test
	public void losingWithChancesLeftLetsTheScreenBeShakenAgain() throws Exception {
		serveNoPrizes();
		ShakeActivity shake = open("ndshared:1|12|2|A<1");
		shake(shake);
		ShakeFailureDialog dialog = (ShakeFailureDialog) ShadowDialog.getLatestDialog();
		assertEquals("您还有1次抽奖机会", text(shake.findViewById(R.id.btnReceiveNumber)));
		// While the failure dialog shows, shaking is off; the again button dismisses the dialog
		// and turns shaking back on.
		assertFalse(shake.mShakeListener.getCanShake());
		dialog.findViewById(R.id.btnAgain).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(shake.mShakeListener.getCanShake());
		assertFalse(shake.isFinishing());
	}

	@Test
	public void losingTheLastChanceOffersSharingUntilShared() throws Exception {
		serveNoPrizes();
		ShakeActivity shake = open("ndshared:2|12|1|B<1");
		shake(shake);
		ShakeFailureDialog dialog = (ShakeFailureDialog) ShadowDialog.getLatestDialog();
		// With the last chance used, the dialog's button offers sharing instead of another try.
		assertEquals("您的机会已经用完了", text(shake.findViewById(R.id.btnReceiveNumber)));
		Button share = (Button) dialog.findViewById(R.id.btnAgain);
		assertEquals("分享获取机会", text(share));
		share.performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
		assertFalse(shake.isFinishing());

		// Records a share for campaign 3 directly with the server, which answers "1".
		assertEquals("1", HttpRequest.post(NuodaoApp.BASEURL_SHARE_STRING)
				.form("campaignId", 3).form("customerId", 12).body());
		shake = open("ndshared:3|12|1|C<1");
		shake(shake);
		dialog = (ShakeFailureDialog) ShadowDialog.getLatestDialog();
		// After that share, losing on campaign 3 leaves no again button, only the way to other
		// campaigns.
		assertNull(dialog.findViewById(R.id.btnAgain));
		dialog.findViewById(R.id.btnOpenOther).performClick();
		assertEquals("https://api.example/app/Campaign/TodayCampaign", backToMain(shake));
	}

	@Test
	public void noChancesMeansNoRequestAndLeavingReloadsThePage() throws Exception {
		ShakeActivity shake = open("ndshared:7|12|0|紫砂茶杯<30");
		assertEquals("您的机会已经用完了", text(shake.findViewById(R.id.btnReceiveNumber)));
		shake(shake);
		// With zero chances, the shake reaches no server.
		assertFalse(server.requests.toString().contains("DoShake"));
		shake.onBackPressed();
		// Leaving with back makes main reload its page once.
		backToMain(shake);
		assertEquals(1, shadowOf(main.currectView.wvHome).getReloadInvocations());
	}

	@Test
	public void unreadableLinkSaysTheCampaignIsGone() throws Exception {
		main = launch(null);
		// A link whose fields can't be read shows the gone alert and starts no screen.
		follow(main, "ndshared:7|x");
		assertEquals("该活动已经被抢完了!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void reopeningTheLastShakeClosesTheOpenOne() throws Exception {
		ShakeActivity shake = open("ndshared:7|12|2|紫砂茶杯<30");
		// Reopening finishes the open screen and starts a new one with the same campaign id in the
		// params bundle.
		assertTrue(main.currectView.wvHome.OpenCurrectShake());
		assertTrue(shake.isFinishing());
		Intent again = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(7, again.getBundleExtra("params").getInt("campaignId"));
	}

	@Test
	public void notDialogShowsChancesAndShakesAgain() throws Exception {
		ShakeActivity shake = open("ndshared:7|12|2|紫砂茶杯<30");
		ShakeNotDialog dialog = new ShakeNotDialog(shake);
		// Zero chances and two chances give different lines. Each button of the dialog turns
		// shaking back on, and share also opens ShareDialog.
		dialog.refreshScreen(0, "紫砂茶杯");
		assertEquals("很遗憾,您的机会已经用完了,试试别的活动吧！", text(dialog.findViewById(R.id.tvNumber)));
		dialog.refreshScreen(2, "紫砂茶杯");
		assertEquals("别灰心,您还有2次抽奖机会", text(dialog.findViewById(R.id.tvNumber)));
		dialog.show();
		shake.mShakeListener.setCanShake(false);
		dialog.findViewById(R.id.btnAgain).performClick();
		assertTrue(shake.mShakeListener.getCanShake());
		dialog.show();
		shake.mShakeListener.setCanShake(false);
		dialog.findViewById(R.id.btnShare).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
		assertTrue(shake.mShakeListener.getCanShake());
	}

	@Test
	public void unreadableOrNoReplyLetsTheScreenBeShakenAgain() throws Exception {
		// The reply for campaign 99 can't be read, so a toast shows and shaking is back on. The
		// same holds with no server at all.
		ShakeActivity shake = open("ndshared:99|12|2|X<1");
		shake(shake);
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
		assertTrue(shake.mShakeListener.getCanShake());
		server.stop();
		shake(shake);
		assertTrue(shake.mShakeListener.getCanShake());
	}

	@Test
	public void replyAfterLeavingOpensNoDialog() throws Exception {
		ShakeActivity shake = open("ndshared:7|12|2|紫砂茶杯<30");
		// Runs the screen's runnable by hand, then finishes before settle lets its reply arrive; a
		// closed screen must open no dialog.
		shake.runnable.run();
		shake.finish();
		settle();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
