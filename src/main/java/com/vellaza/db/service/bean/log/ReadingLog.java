/*
 * Plain holder for one user's reading record: user name, the book currently open and the shelf
 * display flag. Each is a string stored and returned unchanged.
 */
package com.vellaza.db.service.bean.log;

/**
 * 用户的阅读记录
 */
public class ReadingLog {

	/** 用户名 */
	private String userName;

	/** 正在读的书ID */
	private String bookId;

	/** 书架显示方式，"1"为封面，"0"为列表 */
	private String isThumbnail;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getIsThumbnail() {
		return isThumbnail;
	}

	public void setIsThumbnail(String isThumbnail) {
		this.isThumbnail = isThumbnail;
	}
}
