/*
 * Stores one message for a user in tb_news, with the text fields kept as strings and the read flag
 * as an int. The message ID is the caller-assigned primary key, and each row is tied to exactly
 * one UserEntity through a required foreign column.
 */
package com.vellaza.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户的消息。主键是消息ID。
 */
@DatabaseTable(tableName = "tb_news")
public class NewsEntity {

	/**
	 * Primary key from the caller, so two messages with the same ID cannot both be stored.
	 */
	@DatabaseField(columnName = "n_newsid", id = true)
	private String newsID;

	@DatabaseField(columnName = "n_eventtype")
	private String eventType;

	@DatabaseField(columnName = "n_scopetype")
	private String scopeType;

	@DatabaseField(columnName = "n_content")
	private String content;

	/**
	 * Kept as text, so ordering by this column compares strings character by character, not as
	 * dates.
	 */
	@DatabaseField(columnName = "n_createdate")
	private String createDate;

	@DatabaseField(columnName = "n_title")
	private String title;

	@DatabaseField(columnName = "n_description")
	private String description;

	@DatabaseField(columnName = "n_content_url")
	private String contentUrl;

	/**
	 * An int flag rather than a boolean; the News bean uses 1 for read.
	 */
	@DatabaseField(columnName = "n_isread")
	private int isRead;

	/**
	 * Only the user's key is written to n_username. Without foreignAutoRefresh, a queried row's
	 * user object carries just that key, and its other fields stay null.
	 */
	@DatabaseField(columnName = "n_username", foreign = true, canBeNull = false)
	private UserEntity user;

	public String getNewsID() {
		return newsID;
	}

	public void setNewsID(String newsID) {
		this.newsID = newsID;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public String getScopeType() {
		return scopeType;
	}

	public void setScopeType(String scopeType) {
		this.scopeType = scopeType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public UserEntity getUser() {
		return user;
	}

	public void setUser(UserEntity user) {
		this.user = user;
	}

}
