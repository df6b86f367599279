// Stand-in for the WeChat SDK: plays WeChat itself, which answers every payment as not made (errCode -2) by starting the app's <package>.wxapi.WXPayEntryActivity with the answer; a payment a test sets paid it first reports to the shop's service, as WeChat's payment notice does.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class WXAPIFactory {

	/**
	 * The errCode of every payment answer. Only tests change it (0 = paid); -2 means the user
	 * left the payment, so nothing is paid.
	 */
	public static int payErrCodeForTests = -2;

	private static final String EXTRA_TYPE = "wxapi_stand_in_resp_type";
	private static final String EXTRA_ERR_CODE = "wxapi_stand_in_resp_err_code";
	/** Where the shop's service takes WeChat's payment notices (its notify_url), below the app's server_id. */
	private static final String NOTIFY_PATH = "/front/wechat_pay_notify";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApi(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context);
	}

	private static class WXApi implements IWXAPI {

		private final Context context;

		WXApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!(req instanceof PayReq)) {
				return false;
			}
			String pkg = context.getPackageName();
			final Intent intent = new Intent();
			intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
			intent.putExtra(EXTRA_TYPE, PayResp.TYPE);
			intent.putExtra(EXTRA_ERR_CODE, payErrCodeForTests);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			final String prepayId = payErrCodeForTests == 0 ? ((PayReq) req).prepayId : null;
			// WeChat answers the app later, once a paid order's notice has reached the shop's service
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (prepayId != null) {
						notifyPaid(prepayId);
					}
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							context.startActivity(intent);
						}
					});
				}
			}).start();
			return true;
		}

		/** Tells the shop's service (the app's server_id) that the order of this prepay id is paid. */
		private void notifyPaid(String prepayId) {
			HttpURLConnection conn = null;
			try {
				String server = context.getString(context.getResources().getIdentifier("server_id", "string", context.getPackageName()));
				conn = (HttpURLConnection) new URL(server + NOTIFY_PATH + "?prepay_id=" + URLEncoder.encode(prepayId, "UTF-8")).openConnection();
				conn.getResponseCode();
			} catch (IOException e) {
				// a notice that does not arrive leaves the order unpaid
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != PayResp.TYPE) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
			handler.onResp(resp);
			return true;
		}
	}
}
