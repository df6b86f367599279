/*
 * A serializable holder that pairs a school's ID and name with an eclass ID and name, using plain
 * accessors.
 */
package com.vellaza.db.service.bean.book;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Changing the
 * fields makes copies serialized earlier unreadable.
 */
public class BookTeacherEclass implements Serializable {

     private Long schoolID;
     private Long eclassID;
     private String schoolName;
     private String eclassName;



	public Long getSchoolID() {
		return schoolID;
	}
	public void setSchoolID(Long schoolID) {
		this.schoolID = schoolID;
	}
	public Long getEclassID() {
		return eclassID;
	}
	public void setEclassID(Long eclassID) {
		this.eclassID = eclassID;
	}
	public String getSchoolName() {
		return schoolName;
	}
	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
	public String getEclassName() {
		return eclassName;
	}
	public void setEclassName(String eclassName) {
		this.eclassName = eclassName;
	}




}
