/*
 * Describes learning for one section: its article ID, an integer reading duration and an integer
 * progress status, all held as plain fields. BookLearningInfo keeps a list of these for a book.
 */
package com.vellaza.db.service.bean.record;

import java.io.Serializable;

public class SectionLearningInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 章节ID */
	private String articleID;

	/** 阅读时长 */
	private int duration;

	/** 进行状态 */
	private int progressStatus;

	public String getArticleID() {
		return articleID;
	}

	public void setArticleID(String articleID) {
		this.articleID = articleID;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getProgressStatus() {
		return progressStatus;
	}

	public void setProgressStatus(int progressStatus) {
		this.progressStatus = progressStatus;
	}

}
