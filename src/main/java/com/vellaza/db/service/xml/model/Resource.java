/*
 * One resource item with address, link, type and thumbnail strings. Only the link and thumbnail
 * have getters; the address and type are set-only.
 */
package com.vellaza.db.service.xml.model;

/**
 * 资源
 */
public class Resource {

	private String url;

	private String href;

	private String type;

	private String thumbnail;

	public void setUrl(String url) {
		this.url = url;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
}
