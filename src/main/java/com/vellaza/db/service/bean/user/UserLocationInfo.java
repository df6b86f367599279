/*
 * Serializable holder for a user's place in the region and school hierarchy: province, city,
 * county, school and class, each as an ID plus a name. Every field has a plain getter and setter.
 * Nothing checks that an ID matches its name or that the levels agree with each other.
 */
package com.vellaza.db.service.bean.user;

import java.io.Serializable;

/**
 * 用户所在的省、市、区县、学校和班级
 */
public class UserLocationInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 省 */
	private String province;

	/** 省ID */
	private String provinceID;

	/** 市 */
	private String city;

	/** 市ID */
	private String cityID;

	/** 区县 */
	private String county;

	/** 区县ID */
	private String countyID;

	/** 学校ID */
	private String schoolID;

	/** 学校名称 */
	private String schoolName;

	/** 班级ID */
	private String eclassID;

	/** 班级名称 */
	private String eclassName;

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getProvinceID() {
		return provinceID;
	}

	/**
	 * Stores only the ID; the matching name is set separately through setProvince, so update both
	 * together to keep them in step.
	 */
	public void setProvinceID(String provinceID) {
		this.provinceID = provinceID;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityID() {
		return cityID;
	}

	/**
	 * Changing the city does not touch the county, school and class below it; those keep their old
	 * values unless set too.
	 */
	public void setCityID(String cityID) {
		this.cityID = cityID;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getCountyID() {
		return countyID;
	}

	public void setCountyID(String countyID) {
		this.countyID = countyID;
	}

	public String getSchoolID() {
		return schoolID;
	}

	public void setSchoolID(String schoolID) {
		this.schoolID = schoolID;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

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
