// Stand-in for the Alipay SDK: a payment that is never made; pay() answers resultStatus 6001 (left by the user).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/**
	 * The resultStatus of every answer. Only tests change it ("9000" = paid).
	 */
	public static String resultStatusForTests = "6001";

	public PayTask(Activity activity) {
	}

	/**
	 * Answers in Alipay's form resultStatus={..};memo={..};result={..}; only a paid answer
	 * carries the order back in result.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		String status = resultStatusForTests;
		return "resultStatus={" + status + "};memo={};result={" + ("9000".equals(status) ? orderInfo : "") + "}";
	}

	public String getVersion() {
		return "stand-in";
	}
}
