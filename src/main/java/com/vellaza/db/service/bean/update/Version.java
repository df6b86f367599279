/*
 * Read-only description of one downloadable version: version string, download address, size and
 * date, all kept as strings.
 */
package com.vellaza.db.service.bean.update;

/**
 * 可下载的一个版本
 */
public class Version {

	/** 版本号 */
	private String version;

	/** 下载地址 */
	private String downloadUrl;

	/** 大小 */
	private String size;

	/** 发布时间 */
	private String date;

	public String getVersion() {
		return version;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getSize() {
		return size;
	}

	public String getDate() {
		return date;
	}
}
