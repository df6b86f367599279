/*
 * True only when the external storage state is MEDIA_MOUNTED.
 */
package com.vellaza.activity.util;

import android.os.Environment;

public class HaveSdCardUtil {
	
	public static boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
}
