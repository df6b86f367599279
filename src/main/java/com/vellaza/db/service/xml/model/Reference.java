/*
 * One reference item: ID, name, thumbnail, address, type, version and link, all strings. Only the
 * name, thumbnail and link can be read back; the rest are set-only here.
 */
package com.vellaza.db.service.xml.model;

/**
 * 参考资料
 */
public class Reference {

	private String id;

	private String name;

	private String thumbnail;

	private String url;

	private String type;

	private String version;

	private String href;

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

	public void setUrl(String url) {
		this.url = url;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}
}
