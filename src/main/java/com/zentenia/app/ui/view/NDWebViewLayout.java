/*
 * Abstract LinearLayout hosting one NDWebView that loads a subclass-supplied default path. init
 * must run before getUrl or ReloadDefault, since only init creates wvHome; later init calls reuse
 * it, reload the default path and scroll back to the top.
 */
package com.zentenia.app.ui.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zentenia.app.MainActivity;

@SuppressLint("SetJavaScriptEnabled")
public abstract class NDWebViewLayout extends LinearLayout{

	protected MainActivity mainActivity;
	public NDWebView wvHome;
	public abstract String getDefaultUrl();
	private static int TOTAL_COUNT = 4;
	ProgressDialog dialog = null;
	public NDWebViewLayout(MainActivity context) {
		super(context);
		mainActivity = context;
	}

	public String getUrl(){
		return wvHome.getCurrectUrl();
	}
	
	public NDWebViewLayout(MainActivity context, AttributeSet attrs) {
		this(context);
	}

	@SuppressWarnings("deprecation")
	public void init() {
		
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		setLayoutParams(lp);
		
		// Creates the web view once; clearing children first leaves it as the only child.
		if(wvHome == null){
			wvHome = new NDWebView(mainActivity);
			this.removeAllViews();
			this.addView(wvHome,lp);		
		}
		
		wvHome.loadUrl(getDefaultUrl());
		
		// Animates scrollY from its current value to 0 over 400 ms.
		int scrollY = wvHome.getScrollY();
		ObjectAnimator anim = ObjectAnimator.ofInt(wvHome,"scrollY",scrollY,0);
		anim.setDuration(400);
		anim.start();
	}

	public void ReloadDefault() {
		wvHome.loadUrl(getDefaultUrl());
	}
}
