package com.vellaza.activity.util.alipay;

/**
 * 支付宝支付结果: 与充值的支付结果相同, 由 PayTask.pay 的结果串解析
 */
public class PayResult extends com.vellaza.db.service.bean.recharge.PayResult {

	public PayResult(String rawResult) {
		super(rawResult);
	}
}
