/*
 * Holds a class-group ID and its display name as two serializable string fields with getters and
 * setters.
 */
package com.vellaza.db.service.bean.user;

import java.io.Serializable;

public class Eclass implements Serializable {

	/**
	 * Fixed version number, so serialized instances stay readable while the field layout is
	 * unchanged.
	 */
	private static final long serialVersionUID = 3772236322501242469L;

	/** 班级ID */
	private String eclassID;

	/** 班级名称 */
	private String eclassName;

	public String getEclassID() {
		return eclassID;
	}

	public void setEclassID(String eclassID) {
		this.eclassID = eclassID;
	}

	public String getEclassName() {
		return eclassName;
	}

	public void setEclassName(String eclassName) {
		this.eclassName = eclassName;
	}

}
