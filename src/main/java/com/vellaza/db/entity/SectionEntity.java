/*
 * Persists one table-of-contents section into tb_section, with string fields for name, thumbnail,
 * URL and version and int fields for weight and valid time.
 */
package com.vellaza.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 小节（文章）。主键是 TOC 的 section@id。
 */
@DatabaseTable(tableName = "tb_section")
public class SectionEntity {

	/**
	 * Caller-assigned key, referenced by the foreign columns of UserSectionEntity, UserTestEntity,
	 * SyncUserTestEntity and UserTestAnswerEntity.
	 */
	@DatabaseField(columnName = "s_id", id = true)
	private String id;

	@DatabaseField(columnName = "s_name")
	private String name;

	@DatabaseField(columnName = "s_thumbnail")
	private String thumbnail;

	@DatabaseField(columnName = "s_url")
	private String url;

	@DatabaseField(columnName = "s_version")
	private String version;

	/**
	 * Ints default to 0 when unset, so a section saved without a weight stores 0 rather than null.
	 */
	@DatabaseField(columnName = "s_weight")
	private int weight;

	/**
	 * Also an int that defaults to 0; the entity records no unit, so writers and readers must
	 * agree on one.
	 */
	@DatabaseField(columnName = "s_validtime")
	private int validTime;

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

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getValidTime() {
		return validTime;
	}

	public void setValidTime(int validTime) {
		this.validTime = validTime;
	}

}
