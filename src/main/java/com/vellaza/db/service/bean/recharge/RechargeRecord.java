/*
 * Holds one recharge entry as plain text fields: identifiers, amount, creation time, mode, a
 * status flag and the balance at that time. Each field is read and written through a matching
 * getter and setter. The class implements Serializable, so instances can be passed as serialized
 * objects. Every value is a string, so any numeric parsing of amounts or balances is left to the
 * caller.
 */
package com.vellaza.db.service.bean.recharge;

import java.io.Serializable;

/**
 * 充值记录Bean
 *
 */
public class RechargeRecord implements Serializable {

    /**
     * Fixed version number that deserialization checks; if it changes, records serialized under
     * the old value are rejected with an InvalidClassException.
     */
    private static final long serialVersionUID = -6914041077803111364L;

    /** 充值ID */
    private String poNumber;

    /** 第三方ID */
    private String thirdpartyPo;

    /** 充值金额 */
    private String rechargeMoney;

    /** 充值创建时间 */
    private String createDate;

    /** 充值方式 */
    private String rechargeMode;

    /** 失败、成功状态标志位 */
    private String status;

    /** 当时余额 */
    private String nowMoney;
    
    /**
     * Kept apart from status: no setter here relates the two, so each must be set on its own.
     */
    private String clientStatus;
    
    public String getPoNumber() {
        return poNumber;
    }

    public void setPoNumber(String poNumber) {
        this.poNumber = poNumber;
    }

    public String getThirdpartyPo() {
        return thirdpartyPo;
    }

    public void setThirdpartyPo(String thirdpartyPo) {
        this.thirdpartyPo = thirdpartyPo;
    }
    
    public String getRechargeMoney() {
        return rechargeMoney;
    }

    public void setRechargeMoney(String rechargeMoney) {
        this.rechargeMoney = rechargeMoney;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getRechargeMode() {
        return rechargeMode;
    }

    public void setRechargeMode(String rechargeMode) {
        this.rechargeMode = rechargeMode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNowMoney() {
        return nowMoney;
    }

    public void setNowMoney(String nowMoney) {
        this.nowMoney = nowMoney;
    }

	public String getClientStatus() {
		return clientStatus;
	}

	public void setClientStatus(String clientStatus) {
		this.clientStatus = clientStatus;
	}
    
    
}
