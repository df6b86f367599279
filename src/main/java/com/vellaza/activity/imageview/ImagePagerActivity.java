package com.vellaza.activity.imageview;

import android.os.Bundle;

import com.vellaza.activity.section.BookSectionImageListActivity;

/**
 * 页面中图片列表的全屏浏览, 从下标index(int)开始
 */
public class ImagePagerActivity extends BookSectionImageListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 图片列表界面按字符串读取下标
		if (getIntent().getStringExtra("index") == null) {
			getIntent().putExtra("index", String.valueOf(getIntent().getIntExtra("index", 0)));
		}
		super.onCreate(savedInstanceState);
	}
}
