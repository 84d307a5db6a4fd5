/*
 * Hosts the main screen: five bottom tabs, each tappable by its icon, container or label, showing
 * one lazily created web view layout at a time inside a ViewFlipper. BottomButtonListener resets
 * every tab to inactive and highlights the chosen one. It then builds that tab's layout on first
 * use and caches it by key in ndWebViewLayoutMap, and showView re-inits the layout and makes it
 * currectView. The back key walks the current web view's history and leaves at the tab's start
 * page. onActivityResult delivers file-chooser picks and reacts to returns from the shake screen.
 */
package com.zentenia.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zentenia.app.providers.UpdateManager;
import com.zentenia.app.ui.view.BottomTabBar;
import com.zentenia.app.ui.view.Customer;
import com.zentenia.app.ui.view.Forum;
import com.zentenia.app.ui.view.Home;
import com.zentenia.app.ui.view.NDWebViewLayout;
import com.zentenia.app.ui.view.Vendor;
import com.zentenia.app.ui.view.Worth;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity {
	private ViewFlipper vfMain;
	// 五个按钮点击
	private ImageButton ivHome;
	/**
	 * Icon of the vendor tab, index 2.
	 */
	private ImageButton ivSearch;
	private ImageButton ivBlog;
	private ImageButton ivOwn;
	private ImageButton ivWorth;

	private LinearLayout llHome;
	private LinearLayout llWorth;
	private LinearLayout llVendor;
	private LinearLayout llBlog;
	private LinearLayout llCustomer;

	private TextView tvHome;
	private TextView tvWorth;
	private TextView tvVendor;
	private TextView tvBlog;
	private TextView tvCustomer;

	public BottomTabBar btbMain;
	/**
	 * Campaign to open on start; 0, the default when the extra is absent, means none.
	 */
	private int campaignId;

	/**
	 * Reloads the visible tab's page, and does nothing before any tab has been shown.
	 */
	public void refreshPage() {
		if (currectView != null) {
			currectView.wvHome.reload();
		}
	}

	/**
	 * 查看view的数据
	 */
	private Map<String, NDWebViewLayout> ndWebViewLayoutMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Stores this activity on the application singleton.
		NuodaoApp.getInstance().setMainActivity(this);

		// 看是不是用activity to activity过来的
		try {
			// 传入campaignId参数
			campaignId = getIntent().getIntExtra("campaignId", 0);
		} catch (Exception ex) {

		}
		// 升级检测
		try {
			// Update-check failures are swallowed so startup continues.
			UpdateManager updateManager = new UpdateManager(this);
			updateManager.checkUpdate();
		} catch (Exception e) {

		}

		// 初始化资源
		findViews();
		// 初始化监听函数
		bindListeners();
		vfMain.setBackgroundColor(Color.WHITE);

		// Must exist before the home click below, because the click listener reads and fills this
		// map.
		this.ndWebViewLayoutMap = new HashMap<String, NDWebViewLayout>();

		// 激活首页
		ivHome.performClick();
		// 如果传入activity有参数,就转入
		if (campaignId > 0) {
			// The click above made the home layout current. So, for example, campaignId 42 loads
			// BASEURL_STRING + '/Campaign/Detail?campaignId=42' into the home tab.
			currectView.wvHome.loadUrl(NuodaoApp.BASEURL_STRING
					+ "/Campaign/Detail?campaignId=" + campaignId);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 找到所有父控件
	 */
	private void findViews() {
		// Each tab has three tappable views, an icon, a container and a label, and all are looked
		// up here so bindListeners can attach to them.
		vfMain = (ViewFlipper) findViewById(R.id.flipper);
		ivHome = (ImageButton) findViewById(R.id.ivHome);
		ivWorth = (ImageButton) findViewById(R.id.ivWorth);
		ivSearch = (ImageButton) findViewById(R.id.ivSearch);
		ivBlog = (ImageButton) findViewById(R.id.ivBlog);
		ivOwn = (ImageButton) findViewById(R.id.ivOwn);

		btbMain = (BottomTabBar) findViewById(R.id.btbMain);

		// 按钮点击事件
		llHome = (LinearLayout) findViewById(R.id.llHome);
		llWorth = (LinearLayout) findViewById(R.id.llWorth);
		llBlog = (LinearLayout) findViewById(R.id.llBlog);
		llVendor = (LinearLayout) findViewById(R.id.llVendor);
		llCustomer = (LinearLayout) findViewById(R.id.llCustomer);

		tvHome = (TextView) findViewById(R.id.tvHome);
		tvWorth = (TextView) findViewById(R.id.tvWorth);
		tvBlog = (TextView) findViewById(R.id.tvBlog);
		tvVendor = (TextView) findViewById(R.id.tvVendorSearch);
		tvCustomer = (TextView) findViewById(R.id.tvOwn);

	}

	/**
	 * 初始化控件
	 */
	private void bindListeners() {
		// 增加监听器,来执行View填充
		ivHome.setOnClickListener(new BottomButtonListener(ivHome, 0,
				R.drawable.icon_home, R.id.llHome));
		ivWorth.setOnClickListener(new BottomButtonListener(ivWorth, 1,
				R.drawable.icon_worth, R.id.llWorth));
		ivSearch.setOnClickListener(new BottomButtonListener(ivSearch, 2,
				R.drawable.icon_vendor, R.id.llVendor));
		ivBlog.setOnClickListener(new BottomButtonListener(ivBlog, 3,
				R.drawable.icon_blog, R.id.llBlog));
		ivOwn.setOnClickListener(new BottomButtonListener(ivOwn, 4,
				R.drawable.icon_customer, R.id.llCustomer));

		// Each tab's container and label get a listener with the same arguments as its icon, so
		// tapping anywhere on the tab behaves the same. The index picks the layout, and the
		// container id picks the label to highlight.
		llHome.setOnClickListener(new BottomButtonListener(ivHome, 0,
				R.drawable.icon_home, R.id.llHome));
		llWorth.setOnClickListener(new BottomButtonListener(ivWorth, 1,
				R.drawable.icon_worth, R.id.llWorth));
		llVendor.setOnClickListener(new BottomButtonListener(ivSearch, 2,
				R.drawable.icon_vendor, R.id.llVendor));
		llBlog.setOnClickListener(new BottomButtonListener(ivBlog, 3,
				R.drawable.icon_blog, R.id.llBlog));
		llCustomer.setOnClickListener(new BottomButtonListener(ivOwn, 4,
				R.drawable.icon_customer, R.id.llCustomer));

		tvHome.setOnClickListener(new BottomButtonListener(ivHome, 0,
				R.drawable.icon_home, R.id.llHome));
		tvWorth.setOnClickListener(new BottomButtonListener(ivWorth, 1,
				R.drawable.icon_worth, R.id.llWorth));
		tvVendor.setOnClickListener(new BottomButtonListener(ivSearch, 2,
				R.drawable.icon_vendor, R.id.llVendor));
		tvBlog.setOnClickListener(new BottomButtonListener(ivBlog, 3,
				R.drawable.icon_blog, R.id.llBlog));
		tvCustomer.setOnClickListener(new BottomButtonListener(ivOwn, 4,
				R.drawable.icon_customer, R.id.llCustomer));
	}

	/**
	 * 共用点击事件事件
	 * 
	 */
	class BottomButtonListener implements View.OnClickListener {
		private ImageButton imageButton;
		private int imgId;
		/**
		 * Id of the tab's container; its second child is taken as the label to highlight.
		 */
		private int lineLayoutId;
		/**
		 * Index 0–4 choosing which layout the switch in onClick shows.
		 */
		private int subViewIndex;

		public BottomButtonListener(ImageButton imageButton, int subViewIndex,
				int imgId, int lineLayoutId) {
			this.imageButton = imageButton;
			this.imgId = imgId;
			this.lineLayoutId = lineLayoutId;
			this.subViewIndex = subViewIndex;
		}

		@Override
		public void onClick(View v) {

			// Every icon and label is reset to its inactive look first, so only the chosen tab
			// ends up highlighted.
			ivHome.setImageResource(R.drawable.icon_home);
			ivBlog.setImageResource(R.drawable.icon_blog);
			ivOwn.setImageResource(R.drawable.icon_customer);
			ivWorth.setImageResource(R.drawable.icon_worth);
			ivSearch.setImageResource(R.drawable.icon_vendor);

			((TextView)findViewById(R.id.tvHome)).setTextColor(Color.parseColor("#666666"));
			((TextView)findViewById(R.id.tvWorth)).setTextColor(Color.parseColor("#666666"));
			((TextView)findViewById(R.id.tvVendorSearch)).setTextColor(Color.parseColor("#666666"));
			((TextView)findViewById(R.id.tvOwn)).setTextColor(Color.parseColor("#666666"));
			((TextView)findViewById(R.id.tvBlog)).setTextColor(Color.parseColor("#666666"));

			// The tab's label must be the container's second child (index 1); any other layout
			// order would cast the wrong view.
			TextView tView = (TextView) ((LinearLayout) MainActivity.this
					.findViewById(lineLayoutId)).getChildAt(1);
			tView.setTextColor(Color.parseColor("#EC641A"));


			switch (subViewIndex) {
			case 0:
				// Each layout is built once per key and kept in the map, so switching back to a
				// tab reuses the same layout and its web view.
				if (!this.IsInsertInViewFiller("Home")) {
					ndWebViewLayoutMap.put("Home", new Home(
							MainActivity.this));
				}
				showView("Home");
				MainActivity.this.ivHome
						.setImageResource(R.drawable.icon_home_active);
				break;

			case 1:
				if (!this.IsInsertInViewFiller("Worth")) {
					ndWebViewLayoutMap.put("Worth", new Worth(
							MainActivity.this));
				}
				showView("Worth");
				MainActivity.this.ivWorth
						.setImageResource(R.drawable.icon_worth_active);

				break;

			case 2:
				if (!this.IsInsertInViewFiller("Vendor")) {
					ndWebViewLayoutMap.put("Vendor", new Vendor(
							MainActivity.this));
				}
				showView("Vendor");
				MainActivity.this.ivSearch
						.setImageResource(R.drawable.icon_vendor_active);

				break;
			case 3:
				// Index 3 is stored under 'Blog' but built as a Forum layout.
				if (!this.IsInsertInViewFiller("Blog")) {
					ndWebViewLayoutMap.put("Blog", new Forum(
							MainActivity.this));
				}
				showView("Blog");
				MainActivity.this.ivBlog
						.setImageResource(R.drawable.icon_blog_active);

				break;
			case 4:
				if (!this.IsInsertInViewFiller("Customer")) {
					ndWebViewLayoutMap.put("Customer", new Customer(
							MainActivity.this));
				}
				showView("Customer");
				MainActivity.this.ivOwn
						.setImageResource(R.drawable.icon_customer_active);

				break;
			}

		}

		public boolean IsInsertInViewFiller(String key) {

			// True once a layout has been cached for the key.
			return ndWebViewLayoutMap.containsKey(key);

		}

		public void showView(String key) {
			// init runs on every show, not only when the layout is created. Emptying the flipper
			// first means it only ever holds the current tab's layout, and showNext on a single
			// child stays on it.
			currectView = ndWebViewLayoutMap.get(key);

			currectView.init();
			vfMain.removeAllViews();
			vfMain.addView(currectView);
			vfMain.showNext();
		}
	}

	/**
	 * 直接来返回一个值,如果home不能返回那么直接退出应用
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The flipper's child is always the layout added by showView, which the first home click
		// ensures before any key event.
		NDWebViewLayout nDWebViewLayout = (NDWebViewLayout) vfMain
				.getCurrentView();

		// With no back history, or for any other key, the default handling applies.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& nDWebViewLayout.wvHome.canGoBack()) {
			// Finishes the activity when the page failed to load or when the current URL, cut at
			// '&latitude=', is the tab's start page. For example, base + default URL +
			// '&latitude=30' counts as the start page.
			if (nDWebViewLayout.wvHome.isReError
					|| (NuodaoApp.BASEURL_STRING + nDWebViewLayout.getDefaultUrl()).equals(
							nDWebViewLayout.wvHome.getUrl().split("&latitude=")[0])) {

				this.finish();
			} else {
				nDWebViewLayout.wvHome.goBack();
			}
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Request code that marks a file-chooser result in onActivityResult.
	 */
	public int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Callback waiting for a chosen file; it is cleared after each delivery, so each request gets
	 * exactly one answer.
	 */
	public ValueCallback<Uri> mUploadMessage;
	/**
	 * Path where a camera capture is expected when the chooser returns without an intent.
	 */
	public String mCameraFilePath;
	public ProgressDialog dialog = null;

	/**
	 * Layout of the tab now shown; null until the first tab click.
	 */
	public NDWebViewLayout currectView;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (requestCode == FILECHOOSER_RESULTCODE) {
			// With no pending callback there is nothing to answer, and this return leaves the
			// whole method, skipping the shake handling as well.
			if (null == mUploadMessage)
				return;
			Uri result = null;
			if (intent != null && resultCode == RESULT_OK) {
				result = intent.getData();
			}
			// An OK result with no intent is treated as a camera capture. The file at
			// mCameraFilePath is used if it exists, and it is announced to the media scanner.
			if (result == null && intent == null && resultCode == RESULT_OK) {
				File cameraFile = new File(mCameraFilePath);
				if (cameraFile.exists()) {
					result = Uri.fromFile(cameraFile);
					// Broadcast to the media scanner that we have a new photo
					// so it will be added into the gallery for the user.
					sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
				}
			}
			// The callback is always answered, with null for a cancel or a missing camera file.
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}

		// 判断是不是刷新
		if (requestCode == NuodaoApp.ACTIVE_RETURN_SHAKE) {
			// On return from the shake screen, the current page either loads the prize URL passed
			// back or is reloaded; nothing happens if no tab has been shown yet.
			if (currectView == null) {
				return;
			}

			if (intent != null) {
				boolean isOpenWinPrize = intent
						.getBooleanExtra("isOpenWinPrize", false);
				if (isOpenWinPrize) {
					String webViewUrl = intent.getStringExtra("url");
					currectView.wvHome.loadUrl(webViewUrl);
					return;

				}
			}

			currectView.wvHome.reload();
		}

	}
}
