/*
 * A plain holder for application version and download details, with one getter and setter pair per
 * field and no logic or validation.
 */
package com.vellaza.db.service.bean;

public class AppInfo {

	/**
	 * The version fields and size are all strings, so comparing them or doing arithmetic on them
	 * needs parsing first. Nothing here parses or checks them.
	 */
	private String versionCode;
	private String appurl;
	private String desc;
	private String versionInfo;
	private String forceUpdateVersion;
	private String size;

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getAppurl() {
		return appurl;
	}

	public void setAppurl(String appurl) {
		this.appurl = appurl;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getVersionInfo() {
		return versionInfo;
	}

	public void setVersionInfo(String versionInfo) {
		this.versionInfo = versionInfo;
	}

	public String getForceUpdateVersion() {
		return forceUpdateVersion;
	}

	public void setForceUpdateVersion(String forceUpdateVersion) {
		this.forceUpdateVersion = forceUpdateVersion;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

}
