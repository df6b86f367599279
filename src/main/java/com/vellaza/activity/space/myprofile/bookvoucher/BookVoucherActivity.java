/*
 * Lists the user's book vouchers and redeems a new voucher code. onCreate builds the views, wires
 * the redeem button and loads the list. bookVoucherExchange sends the typed code as a GET query
 * parameter, and on a "200" reply clears the field and reloads the list. The list reply is parsed
 * with Gson into BookVoucher objects and picks which of three panels is visible: the list, the
 * empty view or the connection-failure view. Both requests share one loading dialog, created
 * lazily by whichever request runs first and dismissed by the response and error handlers.
 */
package com.vellaza.activity.space.myprofile.bookvoucher;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.util.LoadingDialogUtil;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpErrListener;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.service.bean.user.BookVoucher;
import com.vellaza.volley.VellaZaQequest;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书券
 */
public class BookVoucherActivity extends BaseActivity {

	/**
	 * Shared by the redeem and list requests, and null until the first request made with a live
	 * connection.
	 */
	private LoadingDialogUtil progressDialog = null;
	private LinearLayout emptyView = null;
	private LinearLayout connectionFailView = null;
	private ListView list = null;
	private EditText codeEditView = null;
	private Button voucherBtn = null;

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();

			switch (id) {
			case R.id.book_voucher_btn:
				bookVoucherExchange();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 书券兑换
	 */
	private HttpSucListener<JSONObject> codeSucListener = new HttpSucListener<JSONObject>(
			this) {
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				// The server reports status as a string code. Any value other than "200" shows the
				// server's code_msg, and a missing key lands in the catch with the generic failure
				// toast.
				String code = response.getString("code");
				if ("200".equals(code)) {
					codeEditView.setText("");
					showShortToast("兑换图书成功");
					// 加载
					loadBookVoucherList();
				} else {
					showShortToast(response.getString("code_msg"));
				}
			} catch (JSONException e) {
				showShortToast("兑换图书失败");
				e.printStackTrace();
			}
			progressDialog.dismiss();
		}
	};

	/**
	 * A failed redeem request only closes the dialog and defers to the base listener, so the list
	 * panels stay as they were.
	 */
	private HttpErrListener codeErrorListener = new HttpErrListener(this) {
		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			progressDialog.dismiss();
		}
	};

	/**
	 * Used only for the list request. Unlike codeErrorListener it skips the superclass handler and
	 * switches to the connection-failure panel.
	 */
	private HttpErrListener errorListener = new HttpErrListener(this) {
		@Override
		public void onErrorResponse(VolleyError error) {
			progressDialog.dismiss();
			list.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			connectionFailView.setVisibility(View.VISIBLE);
		}
	};

	private HttpSucListener<JSONObject> bookVoucherlistSucListener = new HttpSucListener<JSONObject>(
			this) {
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				String code = (String) response.get("code");
				if ("200".equals(code)) {
					// The "rows" array is turned back into text for Gson, and the TypeToken
					// supplies the generic list type that erasure would otherwise lose.
					JSONArray items = response.getJSONArray("rows");
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<BookVoucher>>() {
					}.getType();
					List<BookVoucher> bookVoucheritems = gson.fromJson(
							items.toString(), type);
					// For example, a "200" reply with "rows": [] gives an empty list and shows the
					// empty view, not the failure view. A non-"200" code is shown like a failed
					// connection.
					if (bookVoucheritems.size() > 0) {
						BookVoucherAdapter adapter = new BookVoucherAdapter(
								BookVoucherActivity.this, bookVoucheritems);
						list.setAdapter(adapter);
						connectionFailView.setVisibility(View.GONE);
						emptyView.setVisibility(View.GONE);
						list.setVisibility(View.VISIBLE);
					} else {
						list.setVisibility(View.GONE);
						connectionFailView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				} else {
					list.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
					connectionFailView.setVisibility(View.VISIBLE);
				}
				progressDialog.dismiss();
			} catch (JSONException e) {
				// A malformed body, or a missing code or rows key, gets the same panels as a
				// network error.
				e.printStackTrace();
				progressDialog.dismiss();
				list.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
				connectionFailView.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_voucher);
		initViews();
		initEvents();
		loadBookVoucherList();
	}

	@Override
	protected void initViews() {
		this.emptyView = (LinearLayout) findViewById(R.id.book_voucher_empty);
		this.connectionFailView = (LinearLayout) findViewById(R.id.connection_fail);
		this.list = (ListView) findViewById(R.id.book_voucher_list);
		this.codeEditView = (EditText) findViewById(R.id.book_voucher_code);
		this.voucherBtn = (Button) findViewById(R.id.book_voucher_btn);

		this.setTitle("书券");
	}

	@Override
	protected void initEvents() {
		// Only the redeem button gets a listener; list rows are not clickable.
		this.voucherBtn.setOnClickListener(listener);
	}

	/*
	 * 兑换图书
	 */
	private void bookVoucherExchange() {
		// Taps that TouchActivityManagerUtil judges too fast are ignored, so a double tap does not
		// send a second redeem request for the same code.
		if (TouchActivityManagerUtil.isFastDoubleClick()) {
			return;
		}

		String code = codeEditView.getText().toString();
		// Codes that VellaZaUtils.isNull rejects never reach the server; a toast is shown instead.
		if (VellaZaUtils.isNull(code)) {
			showShortToast("书券编码不能为空.");
			return;
		}

		String url = VellaZaQequest.getUrlFromResources(this,
				R.string.save_user_voucher_api);

		HttpConnectionUtils connection = new HttpConnectionUtils(this,
				codeSucListener, codeErrorListener);
		if (connection.isConnect()) {
			try {
				// The code is URL-encoded so characters such as & or spaces cannot break the query
				// string. UTF-8 is always supported by Java, so the raw-code fallback is not
				// expected to run.
				url = url + "?code=" + URLEncoder.encode(code, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				url = url + "?code=" + code;
			}
			// The dialog is shown right after the request is queued; the listeners dismiss it when
			// the reply or error arrives.
			connection.get(url);
			if (progressDialog == null) {
				progressDialog = LoadingDialogUtil.createSquareDialog(this,
						"正在兑换图书...");
			}
			progressDialog.show();
		} else {
			Toast.makeText(this, R.string.connection_close, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 加载书券记录
	 */
	private void loadBookVoucherList() {
		String url = getResources().getString(R.string.user_voucher_api);
		HttpConnectionUtils connection = new HttpConnectionUtils(this,
				bookVoucherlistSucListener, errorListener);
		if (connection.isConnect()) {
			if (progressDialog == null) {
				progressDialog = LoadingDialogUtil.createSquareDialog(this,
						"正在加载...");
			}
			progressDialog.show();
			connection.get(url);
		} else {
			// Without a connection no request is made and the failure panel is shown directly.
			list.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			connectionFailView.setVisibility(View.VISIBLE);
		}
	}
}
