/*
 * Extends TestAnswer with an article ID, so a test answer also records the section it belongs to.
 */
package com.vellaza.db.service.bean.user;

/**
 * 用户测试答案
 * @ClassName: UserTestAnswer
 * 
 *
 */
public class UserTestAnswer extends TestAnswer{

	private static final long serialVersionUID = 1L;

	/** 章节ID */
	private String articleID;

	public String getArticleID() {
		return articleID;
	}

	public void setArticleID(String ArticleID) {
		this.articleID = ArticleID;
	}
	
}
