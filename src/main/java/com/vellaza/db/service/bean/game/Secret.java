/*
 * Exposes a work's like state read-only: isSupported is an int where 1 means liked, and both
 * counts are kept as strings.
 */
package com.vellaza.db.service.bean.game;

/**
 * 作品的点赞、评论情况
 */
public class Secret {

	/** 本人是否已点赞，1为是 */
	private int isSupported;

	/** 评论数 */
	private String commentNum;

	/** 点赞数 */
	private String supportNum;

	public int getIsSupported() {
		return isSupported;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public String getSupportNum() {
		return supportNum;
	}
}
