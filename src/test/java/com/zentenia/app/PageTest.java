/*
 * Checks what the app does around its pages. It adds the phone's location to URLs once known,
 * answers file inputs and opens tel links in the dialer. It also shows the loading dialog and sets
 * the tab bar on page events, and shows the offline page on a load error. MediaScanner answers
 * media-store calls for the file input test.
 */
package com.zentenia.app;

import static com.zentenia.app.AppStart.follow;
import static com.zentenia.app.AppStart.launch;
import static com.zentenia.app.AppStart.page;
import static com.zentenia.app.AppStart.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebViewClient;

import com.zentenia.app.ui.view.NDWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageTest {
	private static final String BASE = "https://api.example/app/";

	/**
	 * The phone's media scanner, which a camera intent's file path goes through at targetSdk 22:
	 * it answers the file's URI.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			// The path argument comes back as its file: URI, the form the photo answer is checked
			// against.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true tells the platform the provider is ready.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void pagesCarryThePhonesLocationOnceItHasAFix() throws Exception {
		MainActivity main = launch(null);
		// Before any fix, the page carries only the phone number.
		assertEquals(BASE + "Home?phoneNumber=13800138000", page(main));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.25);
		fix.setLongitude(121.5);
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Runs the location callbacks, so the next page built includes the fix.
		settle();
		main.findViewById(R.id.ivWorth).performClick();
		assertEquals(BASE + "Campaign/Worth?phoneNumber=13800138000&latitude=31.25&longitude=121.5", page(main));
		// A bare path loaded on the web view is resolved against BASE and gets the location, but
		// not the phone number.
		main.currectView.wvHome.loadUrl("Vendor");
		assertEquals(BASE + "Vendor?latitude=31.25&longitude=121.5", page(main));
	}

	@Test
	public void fileInputAnswersThePageWithAFileAPhotoOrNothing() throws Exception {
		// Registered under the media store's authority before launch, so the app's resolver calls
		// land here.
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		MainActivity main = launch(null);
		NDWebView web = main.currectView.wvHome;
		final List<Uri[]> answers = new ArrayList<Uri[]>();
		ValueCallback<Uri[]> pageCallback = new ValueCallback<Uri[]>() {
			@Override
			public void onReceiveValue(Uri[] value) {
				answers.add(value);
			}
		};
		Uri picked = Uri.parse("content://media/external/images/media/1");
		// There are three rounds: a picked file with OK, then OK with no data meaning the camera
		// shot mCameraFilePath, then a cancel that must answer null.
		Intent[] results = { new Intent().setData(picked), null, null };
		int[] codes = { Activity.RESULT_OK, Activity.RESULT_OK, Activity.RESULT_CANCELED };
		List<File> photos = new ArrayList<File>();
		for (int i = 0; i < results.length; i++) {
			// Must return true, so the app rather than the WebView answers pageCallback.
			assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, pageCallback, null));
			Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			// Each opening names a new photo path, so the path is read after every call and the
			// file is created as a camera would create it.
			photos.add(new File(main.mCameraFilePath));
			photos.get(i).createNewFile();
			shadowOf(main).receiveResult(chooser, codes[i], results[i]);
		}
		assertEquals(picked, answers.get(0)[0]);
		// The photo round answers the file: URI of that round's path.
		assertEquals(Uri.fromFile(photos.get(1)), answers.get(1)[0]);
		assertNull(answers.get(2));
	}

	@Test
	public void telLinkOpensTheDialer() throws Exception {
		MainActivity main = launch(null);
		follow(main, "tel:10086");
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// ACTION_DIAL, not a call: the number is only shown in the dialer.
		assertEquals("tel:10086", dial.getDataString());
	}

	@Test
	public void loadingShowsProgressAndEditPagesHideTheTabBar() throws Exception {
		MainActivity main = launch(null);
		NDWebView web = main.currectView.wvHome;
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Edit and worth-detail pages hide the tab bar, while home shows it. Each page start shows
		// the loading dialog, and each finish hides it.
		String[] urls = { BASE + "Campaign/TodayCampaignEdit?id=1", BASE + "Home", BASE + "Campaign/WorthDetail?id=2" };
		int[] bar = { View.GONE, View.VISIBLE, View.GONE };
		for (int i = 0; i < urls.length; i++) {
			client.onPageStarted(web, urls[i], null);
			assertTrue(main.dialog.isShowing());
			assertEquals("加载中....", shadowOf(main.dialog).getMessage());
			client.onPageFinished(web, urls[i]);
			assertFalse(main.dialog.isShowing());
			assertEquals(bar[i], main.btbMain.getVisibility());
		}
	}

	@Test
	public void failedLoadShowsTheOfflinePageWithARefreshLink() throws Exception {
		MainActivity main = launch(null);
		NDWebView web = main.currectView.wvHome;
		// The failed page's URL becomes a refresh link in the offline page.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", BASE + "Vendor");
		assertTrue(web.isReError);
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(web).getLastLoadData().data.contains("<a href='" + BASE + "Vendor'>刷新</a>"));
	}
}
