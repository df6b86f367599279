// Stand-in for the WeChat SDK: WeChat's answer to a request.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	/* 0 done, -1 failed, -2 cancelled by the user */
	public int errCode;

	/* the command answered, e.g. 5 for a payment */
	public abstract int getType();
}
