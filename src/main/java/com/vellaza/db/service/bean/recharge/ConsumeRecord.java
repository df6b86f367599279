/*
 * Adds a name string to the inherited pay record fields; it has a getter but no setter.
 */
package com.vellaza.db.service.bean.recharge;

import com.vellaza.db.service.bean.pay.PayRecord;

/**
 * 消费明细
 */
public class ConsumeRecord extends PayRecord {

	private static final long serialVersionUID = 1L;

	/** 名称 */
	private String name;

	public String getName() {
		return name;
	}
}
