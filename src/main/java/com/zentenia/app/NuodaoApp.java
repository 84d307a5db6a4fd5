/*
 * Application object that holds process-wide state: endpoint URLs derived from one base address,
 * references to the current main and shake screens and share dialog, the latest location fix and a
 * vibrator. onCreate starts the location client, with a listener that overwrites location on each
 * fix, and then publishes the static instance and context. It also starts a background thread that
 * posts version, device and build details to the Android-info endpoint. getInstance and getContext
 * return null until onCreate has run.
 */
package com.zentenia.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zentenia.app.dialog.ShareDialog;
import com.zentenia.app.util.AsyncImageLoader;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

public class NuodaoApp extends Application {

	public static final String TAG = "WordPress";
	public static final String NOTES_CACHE = "notifications.json";
	public static final String ACCESS_TOKEN_PREFERENCE = "wp_pref_wpcom_access_token";

	public static String CURRECT_DOWN_NAME = "http://downloads.example:8080/down";
	public static String versionName;
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";

	public static String BASEURL_STRING="https://api.example/app/";

	/**
	 * These are built once, when the class initializes, so assigning BASEURL_STRING later does not
	 * change any of them.
	 */
	public static String BASEURL_TodayCampaign=BASEURL_STRING+"Campaign/TodayCampaign";
	public static String BASEURL_Down=BASEURL_STRING;
	public static String BASEURL_SHAKE_STRING=BASEURL_STRING+ "WebApi/DoShake";
	public static String BASEURL_ANDROID_INFO=BASEURL_STRING+ "WebApi/CheckOrUpdateAndroidInfo";
	public static String BASEURL_SHARE_STRING=BASEURL_STRING+ "WebApi/DoShareCampaign";
	public static String BASEURL_SHARE_NORMAL_STRING=BASEURL_STRING+ "WebApi/DoShareCampaign";
	public static String BASEURL_MyPreferenceDetail=BASEURL_STRING+"Customer/MyPreferenceDetail?customerCampaignId=";


	public static int ACTIVE_RETURN_SHAKE=1000;


	private MainActivity mainActivity;
	private ShakeActivity shakeActivity;
	private ShareDialog shareDialog;



	public Vibrator mVibrator;

    /**
     * One shared loader for the whole process, reached statically.
     */
    public static AsyncImageLoader asyncImageLoader=new AsyncImageLoader();

	public void setMainActivity(MainActivity mainActivity)
	{
		this.mainActivity=mainActivity;
	}
	public MainActivity getMainActivity()
	{
		return this.mainActivity;
	}

	public void setShakeActivity(ShakeActivity shakeActivity)
	{
		this.shakeActivity=shakeActivity;
	}
	public ShakeActivity getShakeActivity()
	{
		return this.shakeActivity;
	}

	public void setShareDialog(ShareDialog shareDialog)
	{
		this.shareDialog=shareDialog;
	}
	public ShareDialog getShareDialog()
	{
		return this.shareDialog;
	}

	private String mShareMessage;
	public void setShareMessage(String message)
	{
		this.mShareMessage=message;
	}
	public String getShareMessage()
	{
		return this.mShareMessage;
	}

	public static LocationClient mLocationClient;
	/**
	 * Stays null until the location listener receives its first fix, so getLocation can return
	 * null.
	 */
	public BDLocation location;

	public BDLocation getLocation()
	{
		return this.location;
	}

	public static NuodaoApp instance;

	public static NuodaoApp getInstance() {
		return NuodaoApp.instance;
	}

	@Override
	public void onCreate() {
		// The client must exist before InitLocation, which applies its options to it.
		mLocationClient=new LocationClient(getApplicationContext());
		InitLocation();
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation bdLocation) {
				location = bdLocation;
			}
		});
		mLocationClient.start();
		mLocationClient.requestLocation();
		mLocationClient.setForBaiduMap(true);
		versionName=getVersionName();

		// Static context and instance are only available after this point; anything reading them
		// earlier gets null.
		NuodaoApp.mContext=this;

		NuodaoApp.instance = this;

		// Loads the default preferences; the returned object is not kept.
		PreferenceManager.getDefaultSharedPreferences(NuodaoApp.instance);

		mVibrator = (Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

		// Runs on its own thread because Android forbids network calls on the main thread.
		SendVensionInfo();

		super.onCreate();
	}
	private void SendVensionInfo()
	{
		new SendInfo().start();
	}
	/**
	 * Posts the fields below as a form; body() performs the request and reads the reply, which is
	 * discarded. Any failure only prints a stack trace.
	 */
	private class SendInfo extends Thread
	{
		@Override
		public void run()
		{
			try
			{
				PackageManager packageManager = getPackageManager();
				PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
				long times=packageInfo.firstInstallTime;
				int versionCode=packageInfo.versionCode;
				String versionName=packageInfo.versionName;
				ApplicationInfo info= packageInfo.applicationInfo;
				HttpRequest request = HttpRequest.post(NuodaoApp.BASEURL_ANDROID_INFO);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("name", NuodaoApp.CURRECT_DOWN_NAME);
				params.put("versionCode", versionCode);
				params.put("versionName", versionName);
				params.put("androidID", getAndroidID(NuodaoApp.this));
				params.put("firstInstallTime", times);
				params.put("phoneInfo", getPhoneInfo());
				params.put("buildInfo", getBuildInfo());
				request.form(params);
				request.body();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}


	/**
	 * Returns ANDROID_ID, or "id-mac" (the ID joined by a hyphen to the Wi-Fi MAC) when
	 * ACCESS_WIFI_STATE is granted; a null ID is returned unchanged without the MAC.
	 */
	public static String getAndroidID(Context context) {
		String androidId = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId != null) {
			PackageManager pm = context.getPackageManager();

			if (pm.checkPermission(android.Manifest.permission.ACCESS_WIFI_STATE,
					context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
				WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				if (wm != null) {
					androidId = String.format("%s-%s", androidId, wm.getConnectionInfo().getMacAddress());
				}
			}
		}
		return androidId;
	}


	/**
	 * Single line such as "AndroidVersion= <release> Product= <product> ID= <build id> Model=
	 * <model>".
	 */
	public static String getBuildInfo() {
		return String.format(
				"AndroidVersion= %s Product= %s ID= %s Model= %s",
				Build.VERSION.RELEASE, Build.PRODUCT, Build.ID, Build.MODEL);
	}

	/**
	 * High-accuracy mode, GCJ-02 coordinates, a fix every 5000 ms and address lookup; any
	 * exception is swallowed and the option is then not applied.
	 */
	private void InitLocation()
	{
		try
		{
			LocationClientOption option=new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			option.setCoorType("gcj02");//返回gcj02坐标系的经纬度
			option.setScanSpan(5000);//设置发起定位请求的间隔时间为5000ms
			option.setIsNeedAddress(true);
			mLocationClient.setLocOption(option);
		}
		catch(Exception ex)
		{

		}

	}

	/**
	 * Yields an empty string if the package lookup fails.
	 */
	private String getVersionName()
	{
		PackageManager pm = getPackageManager();
		String versionName="";
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			versionName=pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}


		return versionName;
	}
	private static Context mContext;
	public static Context getContext() {
		return mContext;
	}
	/**
	 * Four labelled lines from TelephonyManager; a null value is concatenated as the text "null".
	 */
	private String getPhoneInfo(){
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		StringBuffer tmpinfo = new StringBuffer();
		tmpinfo.append("设备编号:"+tm.getDeviceId());
		tmpinfo.append("\n手机号码:"+tm.getLine1Number());//手机号码，有的可得，有的不可得
		tmpinfo.append("\nSIM卡序列号:"+tm.getSimSerialNumber());
		tmpinfo.append("\n用户Id:"+tm.getSubscriberId());
		return tmpinfo.toString();
	}

}
