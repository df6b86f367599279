/*
 * Extends BaseBook with three store fields: purchase status, buyer count and price in beans. All
 * three are kept as unparsed strings with plain accessors.
 */
package com.vellaza.db.service.bean.book;

/**
 * @description 书库实体
 */
public class BookStore extends BaseBook {

	private static final long serialVersionUID = 992195830158211624L;

	private String status; // 购买状态
	private String addNum;// 购买人数
	private String beans;// 书价 书豆数

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAddNum() {
		return addNum;
	}

	public void setAddNum(String addNum) {
		this.addNum = addNum;
	}

	public String getBeans() {
		return beans;
	}

	public void setBeans(String beans) {
		this.beans = beans;
	}
}
