/*
 * Shows a book's cover and title, lists the user's book vouchers for that book, and pays an order
 * with a chosen voucher. The book name, cover URL, book ID and order ID come from the launching
 * intent, and the cover loads as the views are bound. loadBookVoucherList sends a GET whose
 * success listener parses the "rows" array into BookVoucher objects and shows exactly one of the
 * list, the empty view or the connection-failure view. payBuyOrder is public so other code that
 * holds this activity can start a payment. One progress dialog serves both requests: whichever
 * runs first creates it, and later calls reuse it.
 */
package com.vellaza.activity.mybook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.mybook.adapter.BuyBookVoucherAdapter;
import com.vellaza.activity.util.ImageLoadUtil;
import com.vellaza.activity.util.LoadingDialogUtil;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpErrListener;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.service.bean.user.BookVoucher;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书券支付界面
 */
public class BuyBookVoucherActivity extends BaseActivity {

	/**
	 * Rebuilt around the parsed vouchers on each successful, non-empty list response.
	 */
	private BuyBookVoucherAdapter adapter;
	private String bookName = "";
	private String bookUrl = "";
	private ImageView imageView = null;
	private TextView bookNameView = null;
	/**
	 * Created lazily by whichever request runs first and reused afterwards, so its type depends on
	 * call order.
	 */
	private LoadingDialogUtil progressDialog = null;
	private LinearLayout emptyView = null;
	private LinearLayout connectionFailView = null;
	private ListView list = null;
	/**
	 * Sent as the bookID query parameter for both the voucher list and the payment.
	 */
	private String bookID = "";
	/**
	 * Sent as poNumber when paying.
	 */
	private String orderID = "";

	/**
	 * Handles list-request failures only: it hides the list and empty views and shows the failure
	 * view, and unlike payErrListener it does not call the superclass handler.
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
				// "code" must be a JSON string, because the cast fails on any other type; only
				// "200" counts as success.
				String code = (String) response.get("code");
				if ("200".equals(code)) {
					JSONArray items = response.getJSONArray("rows");
					Gson gson = new Gson();
					// The anonymous TypeToken subclass keeps the generic type at runtime, so Gson
					// builds an ArrayList of BookVoucher rather than plain maps.
					Type type = new TypeToken<ArrayList<BookVoucher>>() {
					}.getType();
					List<BookVoucher> bookVoucheritems = gson.fromJson(
							items.toString(), type);
					// data exist
					if (bookVoucheritems.size() > 0) {
						// A non-empty list replaces the adapter and shows the list; an empty
						// "rows" array shows the empty view instead.
						adapter = new BuyBookVoucherAdapter(
								BuyBookVoucherActivity.this, bookVoucheritems);
						list.setAdapter(adapter);
						connectionFailView.setVisibility(View.GONE);
						emptyView.setVisibility(View.GONE);
						list.setVisibility(View.VISIBLE);
					} else {
						// no data
						list.setVisibility(View.GONE);
						connectionFailView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				} else {
					// show connection fail layout
					list.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
					connectionFailView.setVisibility(View.VISIBLE);
				}
				// Dismissed whatever code came back, so the dialog never stays up after a reply.
				progressDialog.dismiss();
			} catch (JSONException e) {
				// A missing "code" or "rows" key leaves the views as they were, and only the
				// dialog is closed.
				e.printStackTrace();
				progressDialog.dismiss();
			}
		}

	};

	private HttpSucListener<JSONObject> payOrderSucListener = new HttpSucListener<JSONObject>(
			this) {
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				// Three outcomes: "200" returns to the caller, "3114" shows a fixed retry message,
				// and any other code shows the server's "code_msg" text.
				String code = (String) response.get("code");
				if ("200".equals(code)) {
					// 支付成功
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("status", "1");
					intent.putExtras(mBundle);
					// Result code 1 with status "1" tells the launching screen that payment
					// succeeded; the activity then finishes with the back-slide animation.
					setResult(1, intent);
					finish();
					overridePendingTransition(R.anim.back_to_left_in,
							R.anim.back_to_right_out);
				} else if ("3114".equals(code)) {
					// 支付失败
					Toast.makeText(BuyBookVoucherActivity.this, "购买失败,请重试.",
							Toast.LENGTH_SHORT).show();
				} else {
					// 提示错误消息
					Toast.makeText(BuyBookVoucherActivity.this,
							response.getString("code_msg"),
							Toast.LENGTH_SHORT).show();
				}
				// Still reached after finish() on success, so the dialog is closed before the
				// window goes away.
				progressDialog.dismiss();
			} catch (JSONException e) {
				// Also reached when a non-200 reply has no "code_msg", in which case no message is
				// shown.
				e.printStackTrace();
				progressDialog.dismiss();
			}
		}
	};

	private HttpErrListener payErrListener = new HttpErrListener(this) {

		@Override
		public void onErrorResponse(VolleyError error) {
			progressDialog.dismiss();
			Toast.makeText(BuyBookVoucherActivity.this, "哇哦,订单付款失败了,请重试.",
					Toast.LENGTH_SHORT).show();
			// The superclass handler runs only after the dialog is closed and the toast is shown.
			super.onErrorResponse(error);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_book_voucher);
		initViews();
		initEvents();
		loadBookVoucherList();
	}

	@Override
	protected void initViews() {
		setTitle("书券支付");
		this.bookName = this.getIntent().getStringExtra("bookName");
		this.bookUrl = this.getIntent().getStringExtra("bookUrl");
		this.bookID = this.getIntent().getStringExtra("bookID");
		this.orderID = this.getIntent().getStringExtra("orderID");
		imageView = (ImageView) this.findViewById(R.id.buy_book_voucher_image);
		bookNameView = (TextView) this
				.findViewById(R.id.buy_book_voucher_title);
		emptyView = (LinearLayout) this.findViewById(R.id.book_voucher_empty);
		connectionFailView = (LinearLayout) this
				.findViewById(R.id.connection_fail);
		list = (ListView) this.findViewById(R.id.buy_book_voucher_list);
		ImageLoadUtil image = new ImageLoadUtil(this);
		image.loadBookImageByVolley(imageView, bookUrl, null, 180, 220);
		bookNameView.setText(bookName);
	}

	@Override
	protected void initEvents() {
		// nothing to do
	}

	private void loadBookVoucherList() {
		// The request URL comes from a string resource, with the book ID added as a query string.
		String url = getResources().getString(R.string.get_user_book_voucher_api);
		HttpConnectionUtils connection = new HttpConnectionUtils(this,
				bookVoucherlistSucListener, errorListener);
		if (connection.isConnect()) {
			// The list load makes the square-style dialog when none exists yet.
			if(progressDialog == null){
				progressDialog = LoadingDialogUtil.createSquareDialog(this,
						"正在加载...");
			}
			progressDialog.show();
			connection.get((new StringBuilder(url)).append("?bookID=").append(bookID).toString());
		} else {
			list.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			connectionFailView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Pays the current order with voucherCode, sending bookID, orderID as poNumber, and the
	 * voucher code as query parameters.
	 */
	public void payBuyOrder(String voucherCode) {
		String url = getResources().getString(R.string.pay_user_buy_order_api);
		url += "?bookID=" + this.bookID + "&poNumber=" + this.orderID + "&code="
				+ voucherCode;
		HttpConnectionUtils connection = new HttpConnectionUtils(this,
				payOrderSucListener, payErrListener);
		if (connection.isConnect()) {
			// If the list load already made the dialog, only its text changes; otherwise a
			// regular-style dialog is created here.
			if(progressDialog == null){
				progressDialog = LoadingDialogUtil.createDialog(
						this, "正在支付...");
			}else{
				progressDialog.setMessage("正在支付...");
			}
			progressDialog.show();
			connection.get(url);
		} else {
			progressDialog.dismiss();
			Toast.makeText(this, R.string.connection_close, Toast.LENGTH_SHORT)
					.show();
		}
	}

}
