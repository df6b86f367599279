/*
 * Shows the account's learning-coin balance and its list of recharge records, loading both over
 * HTTP when the screen opens. onCreate sets up views and listeners, then starts two separate
 * requests. loadUserMoney fills the balance text through loadSucListener and errListener, using
 * loadingDialog. loadRechargeRecord fills the list through sucListener and errorListener, using
 * progressDialog, and those listeners make exactly one of the list, empty view or
 * connection-failure view visible. Coming back from the recharge screen repeats both loads, and
 * tapping a record opens its detail screen with the record passed as an extra.
 */
package com.vellaza.activity.space.myprofile.learncoin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.space.myprofile.recharge.BookRechargeActivity;
import com.vellaza.activity.space.myprofile.recharge.RechargeRecordInfoActivity;
import com.vellaza.activity.space.myprofile.recharge.RechargeRecordViewAdapter;
import com.vellaza.activity.util.LoadingDialogUtil;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpErrListener;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.service.bean.recharge.RechargeRecord;
import com.vellaza.volley.VellaZaQequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的->学习币Activity
 * 
 */
public class LearnCoinActivity extends BaseActivity {

	/**
	 * Used only by the balance request. It is created on first use and reused, and is kept apart
	 * from progressDialog so each of the two concurrent requests dismisses its own dialog.
	 */
	private LoadingDialogUtil loadingDialog = null;

	// 数据列表
	private ListView listview = null;

	// 数据为空
	private LinearLayout emptyView = null;

	// 连接失败
	private LinearLayout connectionFailView = null;

	// 进度条
	private LoadingDialogUtil progressDialog = null;

	private Button rechargeBtn = null;

	/**
	 * Request code for the recharge screen; onActivityResult matches it to reload both the balance
	 * and the records.
	 */
	public static final int RECHARGE = 1;

	// 数据List
	private List<RechargeRecord> items = new ArrayList<RechargeRecord>();

	// 充值、重新加载
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// One listener serves both the reload button on the failure view and the recharge
			// button, dispatching on the clicked view's id.
			int resid = v.getId();

			switch (resid) {
			case R.id.connection_reflash:
				refresh();
				break;
			case R.id.learn_coin_recharge_btn:
				Intent intent = new Intent(LearnCoinActivity.this, BookRechargeActivity.class);
				// Started for a result so onActivityResult can refresh the data when the recharge
				// screen closes.
				LearnCoinActivity.this.startActivityForResult(intent, RECHARGE);
				LearnCoinActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_fade);
				break;
			default:
				break;
			}

		}
	};

	// ErrorListener
	private HttpErrListener errorListener = new HttpErrListener(LearnCoinActivity.this) {
		@Override
		public void onErrorResponse(VolleyError error) {
			// A failed record request hides both the list and the empty view, leaving only the
			// failure view with its reload button.
			progressDialog.dismiss();
			listview.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			connectionFailView.setVisibility(View.VISIBLE);
			super.onErrorResponse(error);

		}
	};

	// SuccessListener
	private HttpSucListener<JSONObject> sucListener = new HttpSucListener<JSONObject>(LearnCoinActivity.this) {
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				// Only code "200" changes the views; any other code just dismisses the dialog and
				// leaves the current view state as it was.
				String code = (String) response.get("code");

				if ("200".equals(code)) {

					JSONArray json = response.getJSONArray("rows");

					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<RechargeRecord>>() {
					}.getType();

					// A null or empty rows array leaves items as it was, so the branch below
					// chooses between the list and the empty view from whatever items already
					// holds.
					if (json != null && json.length() > 0) {
						items = gson.fromJson(json.toString(), type);
					}

					// 绑定数据
					if (items.size() > 0) {
						emptyView.setVisibility(View.GONE);
						connectionFailView.setVisibility(View.GONE);
						listview.setVisibility(View.VISIBLE);
						// A new adapter is built on every successful load.
						listview.setAdapter(new RechargeRecordViewAdapter(LearnCoinActivity.this, items));
					} else {
						listview.setVisibility(View.GONE);
						connectionFailView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}
				// Reached for both the "200" and non-"200" replies; the catch dismisses too, so a
				// malformed reply does not leave the dialog on screen.
				progressDialog.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
				progressDialog.dismiss();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.learn_coin);

		initViews();
		// initViews must run first, because this attaches listeners to rechargeBtn and listview,
		// which initViews assigns.
		initEvents();

		// 加载用户帐号学币数
		loadUserMoney();

		// 加载充值记录列表
		loadRechargeRecord(0);
	}

	@Override
	protected void initViews() {
		listview = (ListView) findViewById(R.id.learn_coin_record_list);
		emptyView = (LinearLayout) findViewById(R.id.record_empty);
		connectionFailView = (LinearLayout) findViewById(R.id.connection_fail);
		rechargeBtn = (Button) findViewById(R.id.learn_coin_recharge_btn);

		// Title
		this.setTitle("学币");

	}

	@Override
	protected void initEvents() {

		// The reload button sits inside the connection-failure layout and routes to refresh()
		// through listener.
		Button reflashButton = (Button) findViewById(R.id.connection_reflash);
		reflashButton.setOnClickListener(this.listener);
		rechargeBtn.setOnClickListener(this.listener);

		// 绑定Item点击事件
		addItemEvent();
	}

	/**
	 * 绑定Item事件
	 */
	private void addItemEvent() {

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The adapter's record at the tapped position is handed to the detail screen under
				// the key "item".
				RechargeRecord item = (RechargeRecord) parent.getItemAtPosition(position);

				Intent intent = new Intent(LearnCoinActivity.this, RechargeRecordInfoActivity.class);

				Bundle mBundle = new Bundle();

				mBundle.putSerializable("item", item);

				intent.putExtras(mBundle);

				startActivity(intent);
				LearnCoinActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

			}
		});
	}

	/**
	 * 加载充值记录列表
	 * @params  status 记录状态
	 */
	private void loadRechargeRecord(int status) {

		// The status is appended as a query parameter, e.g. status 0 gives url + "?status=0".
		String url = getResources().getString(R.string.list_recharge_api);

		HttpConnectionUtils connection = new HttpConnectionUtils(this, sucListener, errorListener);

		// When offline, no dialog or request is made; the failure view is shown so the user can
		// retry.
		if (connection.isConnect()) {

			if (progressDialog == null) {
				progressDialog = LoadingDialogUtil.createSquareDialog(this, "正在加载...");
			}
			progressDialog.show();
			// 状态2时按状态3查询
			if(status == 2){
				// Status 2 is sent as 3, so loadRechargeRecord(2) requests "?status=3"; the 0
				// passed by this class goes through unchanged.
				status += 1;
			}
			connection.get(url + "?status=" + status);

		} else {

			listview.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			connectionFailView.setVisibility(View.VISIBLE);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RECHARGE is handled, and resultCode and data are not read, so backing out of the
		// recharge screen also triggers a reload.
		switch (requestCode) {
		case RECHARGE:
			// 加载用户帐号学币数和充值记录
			loadUserMoney();
			loadRechargeRecord(0);
			break;

		default:
			break;
		}
	}

	/**
	 * 获取帐户余额   
	 */
	private void loadUserMoney() {

		String url = VellaZaQequest.getUrlFromResources(this, R.string.user_money_api);

		HttpConnectionUtils connection = new HttpConnectionUtils(this, loadSucListener,errListener);

		if (connection.isConnect()) {
			// The request is sent before the dialog is shown; the dialog is created once and
			// reused on later reloads.
			connection.get(url);

			if (loadingDialog == null) {
				loadingDialog = LoadingDialogUtil.createSquareDialog(this, "正在加载...");
			}
			loadingDialog.show();

		} else {

			// When offline, only a toast appears and the balance text keeps its layout value.
			Toast.makeText(this, R.string.connection_close, Toast.LENGTH_SHORT).show();

		}
	}

	

	private HttpSucListener<JSONObject> loadSucListener = new HttpSucListener<JSONObject>(LearnCoinActivity.this) {

		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {

				String code = response.getString("code");
				if ("200".equals(code)) {
					JSONObject result = response.getJSONObject("info");

					// Falls back to "0" when info has no money field, so a reply with code "200"
					// and an empty info object shows "0 学币".
					String money = "0";

					if (result.has("money")) {
						money = result.getString("money");
					}
					TextView account = (TextView) findViewById(R.id.learn_coin_account_num);
					account.setText(money + " 学币");
				}
				loadingDialog.dismiss();

			} catch (JSONException e) {
				e.printStackTrace();
				loadingDialog.dismiss();
			}
		}
	};

	private HttpErrListener errListener = new HttpErrListener(LearnCoinActivity.this) {

		@Override
		public void onErrorResponse(VolleyError error) {
			// The base listener's handling runs first, then this request's own dialog is closed.
			super.onErrorResponse(error);
			loadingDialog.dismiss();
		}
	};
}
