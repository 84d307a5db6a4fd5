package com.zentenia.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import appserver.AppServer;

import com.zentenia.app.ui.view.NDWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;

import javax.net.ssl.HttpsURLConnection;

/**
 * The app's start in Robolectric, its host here: mvn test -Dtest=AppStart. Phone is the host's
 * part before the app's own start-up (robolectric.properties names it for every run).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	public static AppServer server;

	/** Starts the stand-in server on this data and points the app's requests at it. */
	public static AppServer serve(File campaigns, File version) throws Exception {
		server = new AppServer(campaigns, version);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(AppServer.getSocketFactory());
		return server;
	}

	public static class Phone extends NuodaoApp {
		@Override
		public void onCreate() {
			try {
				serve(new File("stubs/appserver/campaigns.txt"), new File("stubs/appserver/version.txt"));
				shadowOf(this).grantPermissions(getPackageManager().getPackageInfo(getPackageName(),
						PackageManager.GET_PERMISSIONS).requestedPermissions);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "9f3c2a71b4d05e68");
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			shadowOf(tm).setDeviceId("866123045678901");
			shadowOf(tm).setLine1Number("13800138000");
			shadowOf(tm).setSimSerialNumber("89860012345678901234");
			shadowOf((SensorManager) getSystemService(SENSOR_SERVICE))
					.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
			super.onCreate();
		}
	}

	/** Lets the app's worker threads finish and runs what they hand to the main thread. */
	public static void settle() throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 500; i++) {
			looper.idle();
			boolean working = false;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				working |= thread.getName().startsWith("Thread-") && thread.isAlive();
			}
			if (!working && looper.isIdle()) {
				return;
			}
			Thread.sleep(10);
		}
	}

	public static MainActivity launch(Intent intent) throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		settle();
		return main;
	}

	/** The URL that the current tab's page loaded last. */
	public static String page(MainActivity main) {
		return shadowOf(main.currectView.wvHome).getLastLoadedUrl();
	}

	/** The current page follows a link, as the WebView hands it to the app. */
	public static void follow(MainActivity main, String link) {
		NDWebView web = main.currectView.wvHome;
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
	}

	/** Follows a shake link and starts the shake screen as Android would. */
	public static ShakeActivity openShake(MainActivity main, String link) {
		follow(main, link);
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(ShakeActivity.class, intent).setup().get();
	}

	@Test
	public void start() throws Exception {
		MainActivity main = launch(null);
		for (int id : new int[] { R.id.llHome, R.id.llWorth, R.id.llVendor, R.id.llBlog, R.id.llCustomer }) {
			TextView label = (TextView) ((LinearLayout) main.findViewById(id)).getChildAt(1);
			if (label.getCurrentTextColor() == Color.parseColor("#EC641A")) {
				System.out.println("Tab: " + label.getText());
			}
		}
		System.out.println("Page: " + page(main));
	}
}
