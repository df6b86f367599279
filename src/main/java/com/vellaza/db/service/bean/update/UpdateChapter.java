/*
 * Pairs a chapter ID with the list of newer versions available for it; both are read-only here.
 */
package com.vellaza.db.service.bean.update;

import java.util.List;

/**
 * 需要更新的章节
 */
public class UpdateChapter {

	/** 章节ID */
	private String chapterID;

	/** 章节的新版本 */
	private List<Version> versionList;

	public String getChapterID() {
		return chapterID;
	}

	public List<Version> getVersionList() {
		return versionList;
	}
}
