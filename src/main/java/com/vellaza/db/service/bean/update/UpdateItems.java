/*
 * Plain bean for one book in an update list: where its cover and table of contents are, its
 * current and offered versions, and the chapter packages to fetch. It has no logic, and every
 * field stays null until it is set.
 */
package com.vellaza.db.service.bean.update;

import java.util.List;

/**
 * 更新列表中的一本书
 */
public class UpdateItems {

	/** 书籍ID */
	private String id;

	/** 书名 */
	private String name;

	/** 封面本地地址 */
	private String imagePath;

	/** 目录文件名 */
	private String tocName;

	/** 目录下载地址 */
	private String tocUrl;

	/** 大小 */
	private Double size;

	/** 当前版本 */
	private String version;

	/** 新版本 */
	private String newVersion;

	/** 需要更新的章节下载地址 */
	private List<String> chapterUrls;

	/** 加密类型 */
	private String encryptType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getTocName() {
		return tocName;
	}

	public void setTocName(String tocName) {
		this.tocName = tocName;
	}

	public String getTocUrl() {
		return tocUrl;
	}

	public void setTocUrl(String tocUrl) {
		this.tocUrl = tocUrl;
	}

	/**
	 * Size is a boxed Double, so it is null when never set, and unboxing it without a check
	 * throws.
	 */
	public Double getSize() {
		return size;
	}

	public void setSize(Double size) {
		this.size = size;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getNewVersion() {
		return newVersion;
	}

	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller's changes show in this object; the
	 * setter keeps the caller's list the same way.
	 */
	public List<String> getChapterUrls() {
		return chapterUrls;
	}

	public void setChapterUrls(List<String> chapterUrls) {
		this.chapterUrls = chapterUrls;
	}

	public String getEncryptType() {
		return encryptType;
	}

	public void setEncryptType(String encryptType) {
		this.encryptType = encryptType;
	}
}
