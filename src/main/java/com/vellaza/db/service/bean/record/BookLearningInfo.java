/*
 * Carries one book's learning summary as a two-level structure that can be serialized as a whole.
 * It holds the book ID, an integer read-progress value and a list of per-section
 * SectionLearningInfo entries.
 */
package com.vellaza.db.service.bean.record;

import java.io.Serializable;
import java.util.List;

public class BookLearningInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 课本ID */
	private String bookID;
	
	/** 课本阅读进度值 */
	private int readPer;

	/** 课本下章节学习信息 */
	private List<SectionLearningInfo> articleList;

	public String getBookID() {
		return bookID;
	}

	public void setBookID(String bookID) {
		this.bookID = bookID;
	}
	
	public int getReadPer() {
		return readPer;
	}

	public void setReadPer(int readPer) {
		this.readPer = readPer;
	}
	
	public List<SectionLearningInfo> getArticleList() {
		return articleList;
	}

	public void setArticleList(List<SectionLearningInfo> articleList) {
		this.articleList = articleList;
	}

}
