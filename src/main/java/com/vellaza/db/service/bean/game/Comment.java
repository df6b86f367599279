/*
 * A read-only comment record of content, time, commenter avatar and name. Every field is a String,
 * including createDate, so no date parsing happens here.
 */
package com.vellaza.db.service.bean.game;

/**
 * 作品评论
 */
public class Comment {

	/** 内容 */
	private String content;

	/** 时间 */
	private String createDate;

	/** 评论人头像 */
	private String imageUrl;

	/** 评论人 */
	private String userName;

	public String getContent() {
		return content;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getUserName() {
		return userName;
	}
}
