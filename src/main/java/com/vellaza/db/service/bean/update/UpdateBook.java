/*
 * Describes one book whose table of contents needs updating: its ID, contents file name, version,
 * encryption type and a list of newer downloadable contents versions.
 */
package com.vellaza.db.service.bean.update;

import java.util.List;

/**
 * 需要更新目录的书籍
 */
public class UpdateBook {

	/** 书籍ID */
	private String bookID;

	/** 目录文件名 */
	private String fileName;

	/** 版本号 */
	private String version;

	/** 加密类型 */
	private String encryptType;

	/** 目录的新版本 */
	private List<Version> tocList;

	public String getBookID() {
		return bookID;
	}

	public void setBookID(String bookID) {
		this.bookID = bookID;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getEncryptType() {
		return encryptType;
	}

	/**
	 * Returns the stored list itself rather than a copy, so callers share it.
	 */
	public List<Version> getTocList() {
		return tocList;
	}
}
