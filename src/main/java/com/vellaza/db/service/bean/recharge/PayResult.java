/*
 * Extracts the status code from a raw payment result string once, at construction.
 */
package com.vellaza.db.service.bean.recharge;

/**
 * 支付宝支付结果，由结果串 resultStatus={9000};memo={...};result={...} 解析得到
 */
public class PayResult {

	private static final String KEY = "resultStatus={";

	/** 结果码: 9000 成功, 8000 处理中, 4000 失败, 6001 用户取消, 6002 网络出错; 无法解析时为 null */
	private String resultStatus;

	public PayResult(String rawResult) {
		// Takes the text between the first "resultStatus={" and the next "}", e.g.
		// "resultStatus={9000};memo={}" gives "9000". If either marker is missing, the status
		// stays null.
		int start = rawResult.indexOf(KEY);
		if (start >= 0) {
			start += KEY.length();
			int end = rawResult.indexOf("}", start);
			if (end >= 0) {
				resultStatus = rawResult.substring(start, end);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
