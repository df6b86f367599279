/*
 * Shows a static help page titled "帮助". It registers the side-swipe gesture detector before the
 * layout is set, and has no views or events of its own to wire up.
 */
package com.vellaza.activity.space.setup;

import android.os.Bundle;
import android.view.GestureDetector;

import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;

/**
 * 帮助页面: 应用的使用说明
 */
public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//注册侧边手势监听
		gestureDetector = new GestureDetector(this, onGestureListener);
		setContentView(R.layout.help);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		setTitle("帮助");
	}

	@Override
	protected void initEvents() {
	}
}
