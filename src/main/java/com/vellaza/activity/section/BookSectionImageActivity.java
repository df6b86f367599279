/*
 * Shows one image by turning its url extra into a one-element imageUrls array before the list
 * screen reads its extras.
 */
package com.vellaza.activity.section;

import android.os.Bundle;

/**
 * 页面中单张图片的全屏浏览
 */
public class BookSectionImageActivity extends BookSectionImageListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 作为只有一张图片的列表显示
		getIntent().putExtra("imageUrls", new String[] { getIntent().getStringExtra("url") });
		super.onCreate(savedInstanceState);
	}
}
