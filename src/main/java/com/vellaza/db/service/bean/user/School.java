/*
 * Serializable school entry with an ID and a name; the ID is read-only, while the name can also be
 * replaced.
 */
package com.vellaza.db.service.bean.user;

import java.io.Serializable;

/**
 * 学校
 */
public class School implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 学校ID */
	private String schoolID;

	/** 学校名称 */
	private String schoolName;

	public String getSchoolID() {
		return schoolID;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
}
