/*
 * Root of the model built from a contents file: one book with its ID, name, thumbnail, address,
 * chapter number format, encryption type, screen orientation and chapters. Chapters hold sections,
 * and sections hold titles, references, resources and exams, so a book sits at the top of that
 * tree.
 */
package com.vellaza.db.service.xml.model;

import java.util.List;

/**
 * 目录文件中的书籍
 */
public class BookModel {

	private String id;

	private String name;

	private String thumbnail;

	private String url;

	/** 章节序号的格式 */
	private String numberFormat;

	/** 加密类型 */
	private String encryptType;

	/** 屏幕方向 */
	private String screenOrientation;

	private List<ChapterModel> chapters;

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

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getNumberFormat() {
		return numberFormat;
	}

	public void setNumberFormat(String numberFormat) {
		this.numberFormat = numberFormat;
	}

	public String getEncryptType() {
		return encryptType;
	}

	public void setEncryptType(String encryptType) {
		this.encryptType = encryptType;
	}

	public String getScreenOrientation() {
		return screenOrientation;
	}

	public void setScreenOrientation(String screenOrientation) {
		this.screenOrientation = screenOrientation;
	}

	/**
	 * Returns the stored list itself, null until set, so callers share and may change the chapter
	 * tree.
	 */
	public List<ChapterModel> getChapters() {
		return chapters;
	}

	public void setChapters(List<ChapterModel> chapters) {
		this.chapters = chapters;
	}
}
