/*
 * Tracks int flags for download and purchase, plus lock and version strings, for each user and
 * chapter in tb_user_chapter. Each row needs both a user and a chapter before it can be saved.
 */
package com.vellaza.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户的章节状态：是否已下载、是否已购买。
 */
@DatabaseTable(tableName = "tb_user_chapter")
public class UserChapter {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField(columnName = "uc_username", foreign = true, canBeNull = false)
	private UserEntity user;

	/**
	 * Auto-refreshed, so a loaded row's chapter comes back with its name, URL and thumbnail filled
	 * in from tb_chapter.
	 */
	@DatabaseField(columnName = "uc_chapterid", foreign = true, foreignAutoRefresh = true, canBeNull = false)
	private ChapterEntity chapter;

	/**
	 * The int flags default to 0 when never set.
	 */
	@DatabaseField(columnName = "uc_download")
	private int download;

	@DatabaseField(columnName = "uc_buy")
	private int buy;

	@DatabaseField(columnName = "uc_hasLock")
	private String hasLock;

	@DatabaseField(columnName = "uc_version")
	private String version;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public UserEntity getUser() {
		return user;
	}

	public void setUser(UserEntity user) {
		this.user = user;
	}

	public ChapterEntity getChapter() {
		return chapter;
	}

	public void setChapter(ChapterEntity chapter) {
		this.chapter = chapter;
	}

	public int getDownload() {
		return download;
	}

	public void setDownload(int download) {
		this.download = download;
	}

	public int getBuy() {
		return buy;
	}

	public void setBuy(int buy) {
		this.buy = buy;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
