package com.vellaza.activity.util.zoom;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * Implementation on the API level 16 and higher.
 * 
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

	/**
	 * Requires API level 16 (JELLY_BEAN) or higher, so callers must check the platform version
	 * before using this class.
	 */
	public static void postOnAnimation(View view, Runnable runnable) {

		view.postOnAnimation(runnable);

	}

}
