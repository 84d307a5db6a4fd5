/*
 * Robolectric tests of what the app does at start-up: it posts a device report to the server, and
 * it checks the server's version to offer a newer APK.
 */
package com.zentenia.app;

import static com.zentenia.app.AppStart.launch;
import static com.zentenia.app.AppStart.server;
import static com.zentenia.app.AppStart.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	@Test
	public void startReportsTheDeviceToTheServer() throws Exception {
		settle();
		assertEquals(1, server.reports.size());
		Map<String, String> report = server.reports.values().iterator().next();
		assertEquals("1", report.get("versionCode"));
		assertEquals("1.0", report.get("versionName"));
		assertTrue(report.get("phoneInfo"),
				report.get("phoneInfo").contains("\n手机号码:13800138000\nSIM卡序列号:89860012345678901234\n"));
		assertTrue(report.get("buildInfo").startsWith("AndroidVersion= "));
	}

	@Test
	public void newerVersionOffersTheApk() throws Exception {
		// The version file reads versionCode 2 with an APK URL, above the installed 1, so the app
		// shows a dialog. Its positive button opens the URL with ACTION_VIEW.
		File version = File.createTempFile("version", ".txt");
		Files.write(version.toPath(), "2|http://downloads.example/new.apk".getBytes());
		AppStart.serve(new File("stubs/appserver/campaigns.txt"), version);
		MainActivity main = launch(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://downloads.example/new.apk", open.getDataString());
	}

	@Test
	public void sameVersionOffersNothing() throws Exception {
		// A GetAndroidVersion request is still made, but with no newer version no alert dialog is
		// shown.
		launch(null);
		assertTrue(server.requests.toString().contains("GET /app/WebApi/GetAndroidVersion"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
