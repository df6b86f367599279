/*
 * Serializable pair of a city ID and city name, both exposed through getters only.
 */
package com.vellaza.db.service.bean.user;

import java.io.Serializable;

/**
 * 市
 */
public class City implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 市ID */
	private String cityID;

	/** 市名称 */
	private String city;

	public String getCityID() {
		return cityID;
	}

	public String getCity() {
		return city;
	}
}
