/*
 * Persists one table-of-contents chapter into tb_chapter, keyed by a chapter ID that the caller
 * supplies.
 */
package com.vellaza.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 章节。主键是 TOC 的 chapter@id。
 */
@DatabaseTable(tableName = "tb_chapter")
public class ChapterEntity {

	/**
	 * Caller-assigned primary key; UserChapter rows point to it through their uc_chapterid foreign
	 * column.
	 */
	@DatabaseField(columnName = "c_id", id = true)
	private String id;

	@DatabaseField(columnName = "c_name")
	private String name;

	@DatabaseField(columnName = "c_thumbnail")
	private String thumbnail;

	@DatabaseField(columnName = "c_url")
	private String url;

	/**
	 * Stored as a plain string; the entity does no version comparison of its own.
	 */
	@DatabaseField(columnName = "c_version")
	private String version;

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

	public void setVersion(String version) {
		this.version = version;
	}

}
