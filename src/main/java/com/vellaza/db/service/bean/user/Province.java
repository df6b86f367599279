/*
 * Serializable pair of a province ID and province name, both strings exposed through getters only.
 */
package com.vellaza.db.service.bean.user;

import java.io.Serializable;

/**
 * 省
 */
public class Province implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 省ID */
	private String provinceID;

	/** 省名称 */
	private String province;

	public String getProvinceID() {
		return provinceID;
	}

	public String getProvince() {
		return province;
	}
}
