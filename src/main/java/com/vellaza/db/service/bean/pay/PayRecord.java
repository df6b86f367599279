/*
 * A serializable record of one payment entry with plain accessors. Every field, including the
 * amounts and the creation date, is a string with no format check.
 */
package com.vellaza.db.service.bean.pay;

import java.io.Serializable;

/**
 * 
 * @description 消费明细记录
 */
public class PayRecord implements Serializable {

	/**
	 * poNumber and thirdpartyPo are separate fields, and nothing here links or compares them.
	 */
	private String poNumber;
	private String createDate;
	/**
	 * payMoney and surplusMoney are strings, so arithmetic on them needs parsing first. Parsing
	 * into a binary floating-point type can lose decimal precision, while BigDecimal keeps the
	 * digits exactly.
	 */
	private String payMoney;
	/**
	 * status and clientStatus are stored independently, and each setter changes only its own
	 * field.
	 */
	private String status;
	private String orderName;
	private String payMode;
	private String thirdpartyPo;
	private String clientStatus;
	private String surplusMoney;

	public String getPoNumber() {
		return poNumber;
	}

	public void setPoNumber(String poNumber) {
		this.poNumber = poNumber;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getPayMoney() {
		return payMoney;
	}

	public void setPayMoney(String payMoney) {
		this.payMoney = payMoney;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public String getPayMode() {
		return payMode;
	}

	public void setPayMode(String payMode) {
		this.payMode = payMode;
	}

	public String getThirdpartyPo() {
		return thirdpartyPo;
	}

	public void setThirdpartyPo(String thirdpartyPo) {
		this.thirdpartyPo = thirdpartyPo;
	}

	public String getClientStatus() {
		return clientStatus;
	}

	public void setClientStatus(String clientStatus) {
		this.clientStatus = clientStatus;
	}

	public String getSurplusMoney() {
		return surplusMoney;
	}

	public void setSurplusMoney(String surplusMoney) {
		this.surplusMoney = surplusMoney;
	}

}
