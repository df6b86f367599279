/*
 * Groups learning-history detail for one book in two lists. LearningSchedule entries pair a
 * progress value with a person count, and CardLearningRecord entries give each section's average
 * card learning time.
 */
package com.vellaza.db.service.bean.record;

import java.io.Serializable;
import java.util.List;

/**
 * 学习历史明细
 * 
 */
public class BookLearningRecord implements Serializable{

	
	private static final long serialVersionUID = 1L;

	private String bookID;
	
	/** 学习进度集合 */
	private List<LearningSchedule> readPercentList;
	
	/** 卡片平均学习时间 */
	private List<CardLearningRecord> avgTimeList;

	public String getBookID() {
		return bookID;
	}

	public void setBookID(String bookID) {
		this.bookID = bookID;
	}
	
	public List<LearningSchedule> getReadPercentList() {
		return readPercentList;
	}

	public void setReadPercentList(List<LearningSchedule> readPercentList) {
		this.readPercentList = readPercentList;
	}

	/**
	 * Each entry carries its own article ID; nothing here stops two entries from having the same
	 * ID.
	 */
	public List<CardLearningRecord> getAvgTimeList() {
		return avgTimeList;
	}

	public void setAvgTimeList(List<CardLearningRecord> avgTimeList) {
		this.avgTimeList = avgTimeList;
	}
	
}
