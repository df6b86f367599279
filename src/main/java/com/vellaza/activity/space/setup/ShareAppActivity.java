/*
 * Shows a page with one button that opens the ShareSDK one-key share panel for the app's download
 * link. initViews saves the activity's title before replacing it, and showShare uses that title as
 * the site name. The SDK is started on each share and stopped in onDestroy.
 */
package com.vellaza.activity.space.setup;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Button;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.util.VellaZaUtils;

import java.io.File;

public class ShareAppActivity extends BaseActivity {

	private String appName = null;
	
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gestureDetector = new GestureDetector(this, onGestureListener);
		setContentView(R.layout.share_app);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		// Read before setTitle below; otherwise the share site name would be "应用分享" instead of the
		// original title.
		appName = (String) getTitle();
		setTitle("应用分享");
	}

	@Override
	protected void initEvents() {
		Button shareButton = (Button) findViewById(R.id.share_app_button);
		shareButton.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int vID = v.getId();
			switch (vID) {
				case R.id.share_app_button:
					showShare();
					break;
			}
		}
	};
	
	private void showShare() {
		// The SDK is started on each tap, and onDestroy stops it.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		
		// title标题
		oks.setTitle(getString(R.string.share));
		// titleUrl是标题的链接
		oks.setTitleUrl(getAppUrl());
		// text是分享文本
		oks.setText(getString(R.string.share_app_desc)+"\n"+getAppUrl());
		// Builds the image URL from the server_id string plus "images" and "shulihua.png", joined
		// by File.separator.
		oks.setImageUrl(getString(R.string.server_id)+File.separator+"images"+File.separator+"shulihua.png");
		// url是分享的链接
		oks.setUrl(getAppUrl());
		// comment是我对这条分享的评论
		oks.setComment(getString(R.string.share_app_desc));
		// site是分享此内容的网站名称
		oks.setSite(appName);
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(getAppUrl());
		oks.show(this);
		
		// Records operation "0009" when the share panel is opened, whether or not the user shares
		// anything.
		VellaZaUtils.saveUserOperation(this,"0009","");
		
	}

	
	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
	
	/**
	 * The title link, URL and site URL all use this single download link.
	 */
	private String getAppUrl() {
		return getString(R.string.share_download_url);
	}
}
