package com.vellaza.activity.util;

/**
 * 解压进度回调
 */
public interface UnzipCallBack {

	/**
	 * @param total 文件总数
	 * @param current 已解压的文件数
	 */
	void pro(int total, int current);
}
