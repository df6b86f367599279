/*
 * Carries a chapter's ID, name, image and address as a Serializable bean; ChapterEntity holds the
 * same four values as id, name, thumbnail and url.
 */
package com.vellaza.db.service.bean.book;

import java.io.Serializable;

/**
 * 章节
 */
public class Chapter implements Serializable {

	/**
	 * Fixed at 1L; changing it makes chapters serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/** 章节ID */
	private String moduleID;

	/** 章节名称 */
	private String moduleName;

	/** 章节图片 */
	private String thumbnail;

	/** 章节地址 */
	private String url;

	public String getModuleID() {
		return moduleID;
	}

	public void setModuleID(String moduleID) {
		this.moduleID = moduleID;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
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
}
