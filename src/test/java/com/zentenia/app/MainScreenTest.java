/*
 * Checks the main screen on launch through AppStart. The home tab starts active, and each tab's
 * icon, label and container switch to that tab. A campaignId extra opens that campaign's detail,
 * the back key walks page history or closes, and refresh reloads the current tab. assertTab is the
 * shared check of tab colours, icons and page URL.
 */
package com.zentenia.app;

import static com.zentenia.app.AppStart.launch;
import static com.zentenia.app.AppStart.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zentenia.app.ui.view.NDWebViewLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private static final String BASE = "https://api.example/app/";
	// per tab: icon, label, container, active icon
	private static final int[][] TABS = {
			{ R.id.ivHome, R.id.tvHome, R.id.llHome, R.drawable.icon_home_active },
			{ R.id.ivWorth, R.id.tvWorth, R.id.llWorth, R.drawable.icon_worth_active },
			{ R.id.ivSearch, R.id.tvVendorSearch, R.id.llVendor, R.drawable.icon_vendor_active },
			{ R.id.ivBlog, R.id.tvBlog, R.id.llBlog, R.drawable.icon_blog_active },
			{ R.id.ivOwn, R.id.tvOwn, R.id.llCustomer, R.drawable.icon_customer_active } };
	/**
	 * The path of each tab's page, in TABS order.
	 */
	private static final String[] PAGES = { "Home", "Campaign/Worth", "Vendor", "Forum", "Customer" };

	/**
	 * Example for tab 2: tvVendorSearch is #EC641A and ivSearch shows icon_vendor_active. The four
	 * other labels are #666666 with other icons, and the page is BASE +
	 * "Vendor?phoneNumber=13800138000", the number AppStart's Phone sets.
	 */
	private static void assertTab(MainActivity main, int tab) {
		for (int i = 0; i < TABS.length; i++) {
			int color = ((TextView) main.findViewById(TABS[i][1])).getCurrentTextColor();
			assertEquals(Color.parseColor(i == tab ? "#EC641A" : "#666666"), color);
			int icon = shadowOf(((ImageButton) main.findViewById(TABS[i][0])).getDrawable())
					.getCreatedFromResId();
			assertEquals(i == tab, icon == TABS[i][3]);
		}
		assertEquals(BASE + PAGES[tab] + "?phoneNumber=13800138000", page(main));
	}

	@Test
	public void startShowsHomeTabAndItsPage() throws Exception {
		assertTab(launch(null), 0);
	}

	@Test
	public void eachTabSwitchesFromIconLabelAndContainer() throws Exception {
		MainActivity main = launch(null);
		// Columns 0 to 2 are icon, label and container. Running the tabs from last to first makes
		// every click a real switch, since each pass starts on tab 0 and clicks tab 4 first.
		for (int target = 0; target < 3; target++) {
			for (int tab = TABS.length - 1; tab >= 0; tab--) {
				main.findViewById(TABS[tab][target]).performClick();
				assertTab(main, tab);
			}
		}
		// Coming back to home must reuse its layout, not build a new one.
		NDWebViewLayout home = main.currectView;
		main.findViewById(R.id.ivWorth).performClick();
		main.findViewById(R.id.ivHome).performClick();
		assertSame(home, main.currectView);
	}

	@Test
	public void campaignIdOpensItsDetailInHome() throws Exception {
		MainActivity main = launch(new Intent().putExtra("campaignId", 5));
		assertTrue(page(main).endsWith("/Campaign/Detail?campaignId=5"));
		// A campaignId of 0 counts as none and leaves the plain home page.
		assertEquals(BASE + "Home?phoneNumber=13800138000", page(launch(new Intent().putExtra("campaignId", 0))));
	}

	@Test
	public void backGoesBackInHistoryUntilDefaultPageOrError() throws Exception {
		MainActivity main = launch(null);
		ShadowWebView web = shadowOf(main.currectView.wvHome);
		// History is home with a location, then a detail page; back from the detail steps back
		// once and keeps the screen open.
		web.pushEntryToHistory(BASE + "Home?phoneNumber=13800138000&latitude=1.0&longitude=2.0");
		web.pushEntryToHistory(BASE + "Campaign/Detail?campaignId=5");
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(main.isFinishing());

		web.pushEntryToHistory(BASE + "Campaign/Detail?campaignId=6");
		// With isReError set, back closes the screen even though history remains.
		main.currectView.wvHome.isReError = true;
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());

		main = launch(null);
		web = shadowOf(main.currectView.wvHome);
		web.pushEntryToHistory(BASE + "Campaign/Detail?campaignId=5");
		// On the bare home page, back closes the screen without stepping back.
		web.pushEntryToHistory(BASE + "Home?phoneNumber=13800138000");
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, web.getGoBackInvocations());
		assertTrue(main.isFinishing());
	}

	@Test
	public void refreshPageReloadsTheCurrentTab() throws Exception {
		MainActivity main = launch(null);
		main.findViewById(R.id.llBlog).performClick();
		// currectView is the blog tab's layout here, so the blog tab's web view must count the
		// reload.
		main.refreshPage();
		assertEquals(1, shadowOf(main.currectView.wvHome).getReloadInvocations());
	}
}
