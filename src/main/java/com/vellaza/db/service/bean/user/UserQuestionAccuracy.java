/*
 * Records test accuracy for one question, located by book, article, test-paper and question IDs.
 * It stores two integer rate values, rate and answerRate. Neither value is range-checked, so any
 * scale or percentage convention is set by whoever fills them.
 */
package com.vellaza.db.service.bean.user;

import java.io.Serializable;

/**
 * 用户测试正确率
 * 
 *
 */
public class UserQuestionAccuracy implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/** 课本ID */
	private String bookID;
	
	/** 文章ID */
	private String articleID;
	
	/** 卷子Id */
	private String testID;

	/** 题目ID */
	private String questionID;
	
	/** 正确率 */
	private int rate;
	
	/** 答对率 */
	private int answerRate;

	public String getBookID() {
		return bookID;
	}

	public void setBookID(String bookID) {
		this.bookID = bookID;
	}

	public String getArticleID() {
		return articleID;
	}

	public void setArticleID(String articleID) {
		this.articleID = articleID;
	}

	public String getTestID() {
		return testID;
	}

	public void setTestID(String testID) {
		this.testID = testID;
	}

	public String getQuestionID() {
		return questionID;
	}

	public void setQuestionID(String questionID) {
		this.questionID = questionID;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	/**
	 * Kept apart from rate; neither setter derives one value from the other.
	 */
	public int getAnswerRate() {
		return answerRate;
	}

	public void setAnswerRate(int answerRate) {
		this.answerRate = answerRate;
	}
	
}
