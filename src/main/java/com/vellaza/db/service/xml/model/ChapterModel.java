/*
 * One chapter in the contents model: ID, name, thumbnail, address, version string and its list of
 * sections, each with a plain getter and setter.
 */
package com.vellaza.db.service.xml.model;

import java.util.List;

/**
 * 目录文件中的章节
 */
public class ChapterModel {

	private String id;

	private String name;

	private String thumbnail;

	private String url;

	private String version;

	private List<SectionModel> sections;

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

	/**
	 * The version is kept as an opaque string; nothing here compares or parses it.
	 */
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Returns the list itself rather than a copy; it is null until setSections is called.
	 */
	public List<SectionModel> getSections() {
		return sections;
	}

	public void setSections(List<SectionModel> sections) {
		this.sections = sections;
	}
}
