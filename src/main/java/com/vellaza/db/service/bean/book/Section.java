/*
 * Carries a section's ID, name, address, weight and valid time as a Serializable bean;
 * SectionEntity stores the same values as id, name, url, weight and validTime.
 */
package com.vellaza.db.service.bean.book;

import java.io.Serializable;

/**
 * 小节（文章）
 */
public class Section implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 文章ID */
	private String articleID;

	/** 文章名称 */
	private String articleName;

	/** 文章地址 */
	private String url;

	/** 权重 */
	private int weight;

	/** 学完所需的有效学习时间 */
	private int validTime;

	public String getArticleID() {
		return articleID;
	}

	public void setArticleID(String articleID) {
		this.articleID = articleID;
	}

	public String getArticleName() {
		return articleName;
	}

	public void setArticleName(String articleName) {
		this.articleName = articleName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * weight and validTime have getters only here, and an unset int reads as 0.
	 */
	public int getWeight() {
		return weight;
	}

	public int getValidTime() {
		return validTime;
	}
}
