package com.vellaza.activity.util.connection;

/**
 * 下载管理工具类
 */
public class HttpDownloadManagerUtils {
	
	
}
