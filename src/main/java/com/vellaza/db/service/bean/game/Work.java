/*
 * Describes one published work as a Serializable bean: its name and image, the author's nickname,
 * avatar and ID, the game and topic it belongs to, the work it quotes, its comment, like and quote
 * counts, release time and status. Every field is a String, so counts need parsing before
 * arithmetic; for example, "12" plus one like requires Integer.parseInt before it reaches 13.
 */
package com.vellaza.db.service.bean.game;

import java.io.Serializable;

/**
 * 作品
 */
public class Work implements Serializable {

	/**
	 * Fixed at 1L; changing it makes works serialized before the change fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/** 作品ID */
	private String worksID;

	/** 作品名称 */
	private String worksName;

	/** 作品图片 */
	private String thumbnail;

	/** 作者昵称 */
	private String nickname;

	/** 作者头像 */
	private String commentsImageUrl;

	/** 作者ID */
	private String userID;

	/** 游戏ID */
	private String gameID;

	/** 话题ID */
	private String topicID;

	/** 引用的作品ID */
	private String parentID;

	/** 引用的作品名称 */
	private String parentWorksName;

	/** 评论数 */
	private String acceptCommentNumber;

	/** 点赞数 */
	private String acceptSupportNumber;

	/** 被引用数 */
	private String quoteNumber;

	/** 发布时间 */
	private String releaseDate;

	/** 状态 */
	private String status;

	public String getWorksID() {
		return worksID;
	}

	public void setWorksID(String worksID) {
		this.worksID = worksID;
	}

	public String getWorksName() {
		return worksName;
	}

	public void setWorksName(String worksName) {
		this.worksName = worksName;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getCommentsImageUrl() {
		return commentsImageUrl;
	}

	public void setCommentsImageUrl(String commentsImageUrl) {
		this.commentsImageUrl = commentsImageUrl;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getGameID() {
		return gameID;
	}

	public void setGameID(String gameID) {
		this.gameID = gameID;
	}

	public String getTopicID() {
		return topicID;
	}

	public void setTopicID(String topicID) {
		this.topicID = topicID;
	}

	/**
	 * The quoted work's ID; null until set, since the field has no initializer.
	 */
	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	public String getParentWorksName() {
		return parentWorksName;
	}

	public void setParentWorksName(String parentWorksName) {
		this.parentWorksName = parentWorksName;
	}

	/**
	 * The comment count comes back as text, such as "7", not as an int.
	 */
	public String getAcceptCommentNumber() {
		return acceptCommentNumber;
	}

	public void setAcceptCommentNumber(String acceptCommentNumber) {
		this.acceptCommentNumber = acceptCommentNumber;
	}

	public String getAcceptSupportNumber() {
		return acceptSupportNumber;
	}

	public void setAcceptSupportNumber(String acceptSupportNumber) {
		this.acceptSupportNumber = acceptSupportNumber;
	}

	public String getQuoteNumber() {
		return quoteNumber;
	}

	public void setQuoteNumber(String quoteNumber) {
		this.quoteNumber = quoteNumber;
	}

	/**
	 * Returned as stored text, with no date parsing or time zone handling here.
	 */
	public String getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	/**
	 * A free-form string; no set of allowed values is checked here.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
