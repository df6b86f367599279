// Stand-in for the WeChat SDK: an app's link to WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	boolean sendReq(BaseReq req);

	/**
	 * Hands the answer that WeChat put into an intent to handler; false when it holds none.
	 */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
