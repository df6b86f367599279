/*
 * One test entry: ID, name, index, link, type and question count as strings, with answered and
 * correct counts as longs. Index and type can be set but not read here.
 */
package com.vellaza.db.service.xml.model;

/**
 * 测试
 */
public class ExamModel {

	private String id;

	private String name;

	private String index;

	private String href;

	private String type;

	/** 题目数 */
	private String count;

	/** 已答的题数 */
	private long answerCount;

	/** 答对的题数 */
	private long rightCount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIndex(String index) {
		this.index = index;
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

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	/**
	 * The answered and correct counts start at 0 as longs, separate from the string question
	 * count, so comparing them needs that count parsed first.
	 */
	public long getAnswerCount() {
		return answerCount;
	}

	public void setAnswerCount(long answerCount) {
		this.answerCount = answerCount;
	}

	public long getRightCount() {
		return rightCount;
	}

	public void setRightCount(long rightCount) {
		this.rightCount = rightCount;
	}
}
