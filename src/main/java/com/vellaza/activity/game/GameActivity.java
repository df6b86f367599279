package com.vellaza.activity.game;

import android.os.Bundle;

import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;

/**
 * 活动: 游戏列表页, 列表由布局中的GameFragment显示
 */
public class GameActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		setTitle("活动");
	}

	@Override
	protected void initEvents() {
	}
}
