/*
 * Adds two int flags to BaseBook; both default to 0, which reads as already added and behind.
 */
package com.vellaza.db.service.bean.book;

/**
 * 他人空间里正在学习的书籍
 */
public class LearningBook extends BaseBook {

	private static final long serialVersionUID = 1L;

	/** 1：本人还没有添加这本书，0：已添加 */
	private int isInsert;

	/** 本人与对方的进度比较，0：落后，1：超过，2：持平 */
	private int isExceed;

	public int getIsInsert() {
		return isInsert;
	}

	public int getIsExceed() {
		return isExceed;
	}
}
