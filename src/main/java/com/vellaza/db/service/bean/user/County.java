/*
 * Serializable pair of a county ID and county name, both strings exposed through getters only.
 */
package com.vellaza.db.service.bean.user;

import java.io.Serializable;

/**
 * 区县
 */
public class County implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 区县ID */
	private String countyID;

	/** 区县名称 */
	private String county;

	public String getCountyID() {
		return countyID;
	}

	public String getCounty() {
		return county;
	}
}
