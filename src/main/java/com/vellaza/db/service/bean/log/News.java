/*
 * Carries one message as a plain bean with the same fields as NewsEntity, except that the ID is
 * named messageID and the user is held as a userName string instead of a UserEntity link.
 */
package com.vellaza.db.service.bean.log;

/**
 * 消息
 */
public class News {

	/** 用户名 */
	private String userName;

	/** 消息ID */
	private String messageID;

	/** 事件类型 */
	private String eventType;

	/** 范围类型 */
	private String scopeType;

	/** 内容 */
	private String content;

	/** 创建时间 */
	private String createDate;

	/** 标题 */
	private String title;

	/** 描述 */
	private String description;

	/** 内容地址 */
	private String contentUrl;

	/** 是否已读，1为已读 */
	private int isRead;

	/**
	 * Matches UserEntity's key, which is the value NewsEntity's foreign column stores.
	 */
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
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

	/**
	 * Kept as text, like NewsEntity.createDate, so it can be copied across without conversion.
	 */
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

	/**
	 * By the field's own comment, 1 means read; any other value, including the default 0, means
	 * not read.
	 */
	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
}
