package com.vellaza.activity.util.alipay;

/**
 * 支付宝支付结果: PayTask.pay 返回 resultStatus={..};memo={..};result={..}
 */
public class PayResult {

	private String resultStatus;

	public PayResult(String rawResult) {
		String key = "resultStatus={";
		int start = rawResult == null ? -1 : rawResult.indexOf(key);
		if (start >= 0) {
			start += key.length();
			int end = rawResult.indexOf('}', start);
			resultStatus = end < 0 ? null : rawResult.substring(start, end);
		}
	}

	/**
	 * 9000 成功, 8000 处理中, 4000 失败, 6001 用户取消, 6002 网络出错; 无法解析时为 null
	 */
	public String getResultStatus() {
		return resultStatus;
	}
}
