/*
 * Describes one book voucher held by a user as plain string fields with getters and setters. It
 * holds owner and site IDs, the voucher code and name, a usage flag, the covered book IDs, a type
 * and a validity date.
 */
package com.vellaza.db.service.bean.user;

import java.io.Serializable;

/**
 *课本优惠券
 *
 */
public class BookVoucher implements Serializable{

	/** 用户ID */
	private String userID;
	
	/** 优惠券码 */
	private String voucherCode;
	
	/** 优惠券名称 */
	private String voucherName;
	
	/** 是否使用 */
	private String use;
	
	/** 站点ID */
	private String siteID;
	
	/** 课本ID */
	private String bookIDs;
	
	/** 类型 */
	private String type;
	
	/** 有效期 */
	private String validDate;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getVoucherCode() {
		return voucherCode;
	}

	public void setVoucherCode(String voucherCode) {
		this.voucherCode = voucherCode;
	}

	/**
	 * The usage flag is a string rather than a boolean; its values are set and compared by
	 * callers.
	 */
	public String getUse() {
		return use;
	}

	public void setUse(String use) {
		this.use = use;
	}

	public String getSiteID() {
		return siteID;
	}

	public void setSiteID(String siteID) {
		this.siteID = siteID;
	}

	/**
	 * Returns the book IDs as a single string; no splitting or format is applied here, so callers
	 * must parse it themselves.
	 */
	public String getBookIDs() {
		return bookIDs;
	}

	public void setBookIDs(String bookIDs) {
		this.bookIDs = bookIDs;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValidDate() {
		return validDate;
	}

	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}

	public String getVoucherName() {
		return voucherName;
	}

	public void setVoucherName(String voucherName) {
		this.voucherName = voucherName;
	}
	
}
