/*
 * A horizontal container that fills its parent's width and holds the inflated bottom_tabs layout
 * as its one child, whether it is built in code or from XML.
 */
package com.zentenia.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zentenia.app.R;

public class BottomTabBar extends LinearLayout{
	public BottomTabBar(Context context) {
		super(context);
		init(context);
	}

	public BottomTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutParams lp = new  LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(lp);
		
		// Inflated without a parent, so the layout's own root params are replaced by lp.
		View v = LayoutInflater.from(context).inflate(R.layout.bottom_tabs, null);
		addView(v, lp);
	}
}
