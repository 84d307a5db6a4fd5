/*
 * Robolectric tests of sharing a campaign from the app to the chat app and of handling what the
 * chat app sends back. Most tests launch MainActivity, register the chat app's package, and follow
 * a "share:" link. The link's pipe-separated fields give a kind, two numbers (the second is the
 * campaign id that reaches the URL and extInfo), the encoded title with its price after '<', and
 * an image path. A test then clicks a target in the share dialog and reads the Intent the chat app
 * was handed from the shadow activity's queue. Replies are fed to WXEntryActivity as Intents
 * carrying errCode or extInfo extras.
 */
package com.zentenia.app;

import static com.zentenia.app.AppStart.follow;
import static com.zentenia.app.AppStart.launch;
import static com.zentenia.app.AppStart.openShake;
import static com.zentenia.app.AppStart.server;
import static com.zentenia.app.AppStart.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import com.zentenia.app.dialog.ShareDialog;
import com.zentenia.app.util.Utils;
import com.zentenia.app.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	// 紫砂茶杯<30, as a page carries it
	private static final String TITLE = "%E7%B4%AB%E7%A0%82%E8%8C%B6%E6%9D%AF<30";
	/**
	 * Set by launch in each test; chatAppInstalled() and share() both use it, so launch must run
	 * first.
	 */
	private MainActivity main;

	/**
	 * Registers com.tencent.mm in the shadow PackageManager, which is how the app decides the chat
	 * app is there; without it no Intent is sent and a toast is shown instead.
	 */
	private void chatAppInstalled() {
		PackageInfo chatApp = new PackageInfo();
		chatApp.packageName = "com.tencent.mm";
		shadowOf(main.getPackageManager()).installPackage(chatApp);
	}

	/** Follows a share link and picks a target; what the chat app was handed, if anything. */
	private Intent share(String link, int target) throws Exception {
		follow(main, link);
		ShadowDialog.getLatestDialog().findViewById(target).performClick();
		// The started activity is read only after settle(), so work the click queued can run;
		// getNextStartedActivity gives null when nothing was sent.
		settle();
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Calls to share() later in the same test reuse this main and its installed package.
	 */
	private Intent shareInstalled(String link, int target) throws Exception {
		main = launch(null);
		chatAppInstalled();
		return share(link, target);
	}

	/**
	 * An errCode extra reaches the entry activity as a response, and an extInfo extra as a request
	 * to show a message.
	 */
	private static WXEntryActivity answer(Intent answer) throws Exception {
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
		settle();
		return entry;
	}

	@Test
	public void shareLinkOpensTheDialogWhichAnOpenOneTakesOver() throws Exception {
		main = launch(null);
		chatAppInstalled();
		follow(main, "share:campaign|12|7|" + TITLE + "|img/teacup.png");
		ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
		assertEquals("快喊小伙伴们一起来砍价吧！越多人砍越便宜!", ((TextView) dialog.findViewById(R.id.tvShareTitle)).getText());
		assertEquals("喊人来砍", ((TextView) dialog.findViewById(R.id.tvShareInfo)).getText());
		// The same dialog stays showing, but the next send carries campaign 8, not 7, so the newer
		// link's data replaces the older one.
		follow(main, "share:campaign|12|8|" + TITLE + "|img/teacup.png");
		assertSame(dialog, ShadowDialog.getLatestDialog());
		dialog.findViewById(R.id.ivSingle).performClick();
		settle();
		assertEquals("8", shadowOf(main).getNextStartedActivity().getStringExtra("extInfo"));

		// After the send, this link opens a dialog again; cancelling hides it and starts nothing.
		follow(main, "share:campaign|12|7|" + TITLE + "|img/teacup.png");
		dialog = (ShareDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btnCancel).performClick();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/**
	 * The timeline target gives scene 1 and a web page whose URL ends with campaignId=7. TITLE is
	 * split at '<': the decoded part before it is the title, and the 30 after it is the
	 * description.
	 */
	@Test
	public void friendsTargetSharesTheCampaignPageToTheTimeline() throws Exception {
		Intent sent = shareInstalled("share:campaign|12|7|" + TITLE + "|img/teacup.png", R.id.ivFriends);
		assertEquals("com.tencent.mm", sent.getPackage());
		assertEquals(1, sent.getIntExtra("scene", -1));
		assertEquals("紫砂茶杯", sent.getStringExtra("title"));
		assertEquals("30", sent.getStringExtra("description"));
		assertEquals("http://share.example/WeiXin/Campaign/Detail?campaignId=7", sent.getStringExtra("webpageUrl"));
	}

	/**
	 * The single-chat target gives scene 0 and an app message that carries the campaign id as
	 * extInfo, with no webpageUrl.
	 */
	@Test
	public void singleTargetSendsTheCampaignToAChat() throws Exception {
		Intent sent = shareInstalled("share:campaign|12|7|" + TITLE + "|img/teacup.png", R.id.ivSingle);
		assertEquals(0, sent.getIntExtra("scene", -1));
		assertEquals("7", sent.getStringExtra("extInfo"));
		assertEquals("紫砂茶杯", sent.getStringExtra("title"));
		assertNull(sent.getStringExtra("webpageUrl"));
	}

	/**
	 * With kind "today", a single chat gets an offer sentence built around the price 30, while the
	 * timeline gets just "30"; kind "vendor" gets no description at all.
	 */
	@Test
	public void descriptionIsThePriceOrTodaysOffer() throws Exception {
		assertEquals("原价30元,现在免费送，快一起摇摆起来！", shareInstalled("share:today|12|7|" + TITLE + "|no.jpg",
				R.id.ivSingle).getStringExtra("description"));
		assertEquals("30", share("share:today|12|7|" + TITLE + "|no.jpg", R.id.ivFriends)
				.getStringExtra("description"));
		assertNull(share("share:vendor|12|7|" + TITLE + "|no.jpg", R.id.ivSingle).getStringExtra("description"));
	}

	/**
	 * With no.jpg the thumb is byte-for-byte the launcher icon run through Utils.bmpToByteArray;
	 * with img/teacup.png it differs, so the product image was used.
	 */
	@Test
	public void thumbIsTheProductImageOrElseTheIcon() throws Exception {
		Intent sent = shareInstalled("share:campaign|12|7|" + TITLE + "|no.jpg", R.id.ivSingle);
		byte[] icon = Utils.bmpToByteArray(BitmapFactory.decodeResource(main.getResources(), R.drawable.ic_launcher), true);
		assertArrayEquals(icon, sent.getByteArrayExtra("thumbData"));
		sent = share("share:campaign|12|7|" + TITLE + "|img/teacup.png", R.id.ivSingle);
		assertFalse(Arrays.equals(icon, sent.getByteArrayExtra("thumbData")));
	}

	@Test
	public void withoutTheChatAppNothingIsSent() throws Exception {
		main = launch(null);
		assertNull(share("share:campaign|12|7|" + TITLE + "|img/teacup.png", R.id.ivSingle));
		assertEquals("你没有安装微信，请先安装", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharedAnswerGivesTheShakeScreenAnotherChance() throws Exception {
		main = launch(null);
		chatAppInstalled();
		ShakeActivity shake = openShake(main, "ndshared:8|12|0|保温水壶<99");
		shake.onShareClick(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.ivSingle).performClick();
		settle();
		assertEquals("8", shadowOf(main).getNextStartedActivity().getStringExtra("extInfo"));

		assertTrue(answer(new Intent().putExtra("errCode", 0)).isFinishing());
		// Requests are recorded as method, path and form, with the form keys sorted, so campaignId
		// is listed before customerId.
		assertTrue(server.requests.contains("POST /app/WebApi/DoShareCampaign {campaignId=8, customerId=12}"));
		// The count on the button comes from the server's answer to DoShareCampaign. Shaking is
		// enabled again and the home web view is reloaded once.
		assertEquals("您还有2次抽奖机会", ((TextView) shake.findViewById(R.id.btnReceiveNumber)).getText());
		assertTrue(shake.mShakeListener.getCanShake());
		assertEquals(1, shadowOf(main.currectView.wvHome).getReloadInvocations());
	}

	@Test
	public void failedShareReportLeavesTheAppRunning() throws Exception {
		final Throwable[] crash = new Throwable[1];
		// The report is sent after the answer arrives, so a crash off the main thread would show
		// up only here.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				crash[0] = e;
			}
		});
		openShake(launch(null), "ndshared:8|12|0|保温水壶<99");
		server.stop();
		answer(new Intent().putExtra("errCode", 0));
		// Reset before the assertion, so a failing check still leaves no handler behind for later
		// tests.
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertNull(crash[0]);
	}

	/**
	 * With no shake screen, errCode 0 gives "分享成功!" and no DoShareCampaign request. The loop maps
	 * -2, -4 and -1 to their own toasts.
	 */
	@Test
	public void answersWithoutAShakeScreenToastTheirStrings() throws Exception {
		answer(new Intent().putExtra("errCode", 0));
		assertEquals("分享成功!", ShadowToast.getTextOfLatestToast());
		assertFalse(server.requests.toString().contains("DoShareCampaign"));
		int[] codes = { -2, -4, -1 };
		String[] toasts = { "分享取消", "分享被拒绝", "分享返回" };
		for (int i = 0; i < codes.length; i++) {
			answer(new Intent().putExtra("errCode", codes[i]));
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		// MainActivity handles the same extras with its own texts: 0 gives "分享成功" without '!', and
		// -3 gives the same toast as -1.
		launch(new Intent().putExtra("errCode", 0));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		launch(new Intent().putExtra("errCode", -3));
		assertEquals("分享返回", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chatAppOpeningAMessageOpensItsCampaign() throws Exception {
		WXEntryActivity entry = answer(new Intent().putExtra("extInfo", "7"));
		Intent open = shadowOf(entry).getNextStartedActivity();
		assertTrue(entry.isFinishing());
		assertTrue(AppStart.page(launch(open)).endsWith("/Campaign/Detail?campaignId=7"));
	}
}
