/*
 * Plain holder pairing a user name with a date string, both stored exactly as set.
 */
package com.vellaza.db.service.bean.log;

/**
 * 用户最后一次取消息的时间
 */
public class NewsLog {

	/** 用户名 */
	private String userName;

	/** 时间 */
	private String date;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
