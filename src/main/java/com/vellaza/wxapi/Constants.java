/*
 * Holds the WeChat app ID used both for app registration and by the payment result screen.
 */
package com.vellaza.wxapi;

public class Constants {
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
}
