/*
 * A serializable record of user fields (ID, user name, nickname, comment avatar), gameID, kind,
 * thumbnail, beans and several count fields. Every field is a string that is set and read through
 * a plain accessor, with no parsing, defaults or validation.
 */
package com.vellaza.db.service.bean.game;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so the JVM computes one from the class shape, and adding or
 * removing fields changes it.
 */
public class Charts implements Serializable {

	private String beans;

	private String gameID;

	/**
	 * This field and the other Number fields are strings. Sorting or summing them needs parsing
	 * first, and a non-numeric value fails only when it is parsed.
	 */
	private String acceptSupportNumber;

	private String acceptCommentNumber;

	private String releaseNumber;

	/** 评论人头像 */
	private String commentsImageUrl;

	private String nickname;

	private String quoteNumber;

	private String thumbnail;

	private String kind;

	/**
	 * userID and userName are independent strings, and setting one does not update the other.
	 */
	private String userID;

	private String userName;

	public String getQuoteNumber() {
		return quoteNumber;
	}

	public void setQuoteNumber(String quoteNumber) {
		this.quoteNumber = quoteNumber;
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

	public String getReleaseNumber() {
		return releaseNumber;
	}

	public void setReleaseNumber(String releaseNumber) {
		this.releaseNumber = releaseNumber;
	}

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

	public String getBeans() {
		return beans;
	}

	public void setBeans(String beans) {
		this.beans = beans;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getGameID() {
		return gameID;
	}

	public void setGameID(String gameID) {
		this.gameID = gameID;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
