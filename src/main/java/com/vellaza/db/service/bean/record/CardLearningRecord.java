/*
 * Pairs a section (article) ID with an integer average card learning time; BookCardAvgTimeService
 * reads both fields to store or update one row per book and section.
 */
package com.vellaza.db.service.bean.record;

import java.io.Serializable;

/**
 * 
 * 卡片学习信息
 * 
 */
public class CardLearningRecord implements Serializable{

	private static final long serialVersionUID = 1L;

	/** 章节ID */
	private String articleID;
	
	/** 章节下卡片平均学习时间 */
	private int avgTime;

	public String getArticleID() {
		return articleID;
	}

	public void setArticleID(String articleID) {
		this.articleID = articleID;
	}

	public int getAvgTime() {
		return avgTime;
	}

	public void setAvgTime(int avgTime) {
		this.avgTime = avgTime;
	}
	
}
