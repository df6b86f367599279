// Stand-in for ShareSDK: nothing to start or stop, as OnekeyShare shares through the platform's share chooser.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
