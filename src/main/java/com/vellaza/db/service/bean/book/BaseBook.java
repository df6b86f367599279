/*
 * Holds the book fields shared by Book, CloudBook and LearningBook. It is Serializable, so
 * instances can be passed whole through Java serialization.
 */
package com.vellaza.db.service.bean.book;

import java.io.Serializable;

/**
 * 书籍的公共信息
 */
public class BaseBook implements Serializable {

	/**
	 * Changing this value makes BaseBook data serialized earlier fail to deserialize with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/** 书籍ID */
	private String domainID;

	/** 书名 */
	private String domainName;

	/** 封面地址 */
	private String thumbnail;

	/** 加密类型，"1"为半加密 */
	private String encryptType;

	/** 简介 */
	private String remark;

	/** 科目名称 */
	private String subjectName;

	public String getDomainID() {
		return domainID;
	}

	public void setDomainID(String domainID) {
		this.domainID = domainID;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getEncryptType() {
		return encryptType;
	}

	public void setEncryptType(String encryptType) {
		this.encryptType = encryptType;
	}

	public String getRemark() {
		return remark;
	}

	public String getSubjectName() {
		return subjectName;
	}
}
