/*
 * Pairs an integer progress value with an integer person count; BookReadScheduleService uses the
 * progress value as part of its lookup key and stores the count under it.
 */
package com.vellaza.db.service.bean.record;

import java.io.Serializable;

/**
 * 课本学习进度信息
 * 
 */
public class LearningSchedule implements Serializable{

	private static final long serialVersionUID = 1L;

	/** 进度值 */
	private int readPer;
	
	/** 总共人数 */
	private int personPer;

	public int getReadPer() {
		return readPer;
	}

	public void setReadPer(int readPer) {
		this.readPer = readPer;
	}

	public int getPersonPer() {
		return personPer;
	}

	public void setPersonPer(int personPer) {
		this.personPer = personPer;
	}
	
}
