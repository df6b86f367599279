/*
 * Lists the user's recharge records filtered by the status chosen in the action bar drop-down, and
 * opens a detail screen for a tapped record. loadRechargeRecord sends the query, and sucListener
 * parses the rows array with Gson into items and binds a new adapter. Each branch that changes
 * visibility leaves exactly one of the list, the empty view and the connection-failure view
 * showing. A non-200 code leaves the views as they were. The first load uses status 0, and each
 * drop-down selection reloads with that position.
 */
package com.vellaza.activity.space.myprofile.recharge;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.util.LoadingDialogUtil;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpErrListener;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.service.bean.recharge.RechargeRecord;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值记录页面-总结记录
 * 
 */
public class RechargeRecordActivity extends BaseActivity {

	private int defaultMode = 0;
	// 充值记录ListView
	private ListView listview = null;
	// 返回金额为空时页面展示
	private LinearLayout emptyView = null;
	// 连接失败时页面展示
	private LinearLayout connectionFailView = null;
	// 加载弹出框
	private LoadingDialogUtil progressDialog = null;
	/**
	 * Replaced as a whole by each successful response. The initial empty list is never shown.
	 */
	private List<RechargeRecord> items = new ArrayList<RechargeRecord>();

	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
			// This listener is attached only to the reload button on the connection-failure view.
			case R.id.connection_reflash: {
				refresh();
				break;
			}
			}
		}
	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gestureDetector = new GestureDetector(this, onGestureListener);
		setContentView(R.layout.recharge_record);
		initViews();
		initEvents();
		// The drop-down is set up before the first load, and each later selection calls
		// loadRechargeRecord again.
		initDropDownList();
		loadRechargeRecord(0);
	}

	@Override
	protected void initViews() {
		listview = (ListView) findViewById(R.id.record_record_list);
		emptyView = (LinearLayout) findViewById(R.id.record_empty);
		connectionFailView = (LinearLayout) findViewById(R.id.connection_fail);
		// 设置标题
		setTitle("充值记录");
	}

	@Override
	protected void initEvents() {
		// 网络连接失败 重新加载
		Button reflashButton = (Button) findViewById(R.id.connection_reflash);
		reflashButton.setOnClickListener(listener);
		// 充值金额明细列表项注册点击事件
		addItemEvent();
	}

	/**
	 * 初始化下拉表
	 */
	private void initDropDownList() {
		// 取得下拉列表资源
		String[] items = this.getResources().getStringArray(
				R.array.recharge_status);
		// 包装适配器
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_dropdown_item, items);
		// 导航方式为下拉
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

		@SuppressLint("NewApi")
		ActionBar.OnNavigationListener navigationListener = new ActionBar.OnNavigationListener() {
			@Override
			public boolean onNavigationItemSelected(int itemPosition,
					long itemId) {
				// 根据不同的状态查看充值记录
				loadRechargeRecord(itemPosition);
				// Returning false reports the selection as not consumed. The reload has already
				// been started by this point.
				return false;
			}
		};
		actionBar.setListNavigationCallbacks(adapter, navigationListener);
	}

	/**
	 * <p>
	 * 充值金额明细列表项注册点击事件.
	 * </p>
	 * <p>
	 * 充值金额明细列表项点击后将跳转到充值信息页面。
	 * </p>
	 */
	private void addItemEvent() {
		// 注册OnItemClickListener监听器
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long arg3) {
				// The item comes from the adapter built from items. It is stored under "item", the
				// key RechargeRecordInfoActivity reads in initViews.
				RechargeRecord item = (RechargeRecord) adapterView
						.getItemAtPosition(position);
				Intent intent = new Intent(RechargeRecordActivity.this,
						RechargeRecordInfoActivity.class);
				// 创建Bundle对象
				Bundle mBundle = new Bundle();
				// 装入数据
				mBundle.putSerializable("item", item);
				intent.putExtras(mBundle);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
	}

	/**
	 * <p>
	 * 充值记录查询.
	 * </p>
	 * 
	 * @param status
	 *            充值状态，为2时按3请求
	 */
	private void loadRechargeRecord(int status) {
		// 取得充值记录API
		String url = this.getResources().getString(R.string.list_recharge_api);
		HttpConnectionUtils connection = new HttpConnectionUtils(this,
				sucListener, errorListener);
		// 判断是否网络连接
		if (connection.isConnect()) {
			// 初始化提示框
			if (progressDialog == null) {
				// The dialog is created once and shown again on every reload, including reloads
				// from drop-down changes.
				progressDialog = LoadingDialogUtil.createSquareDialog(this,
						"正在加载...");
			}
			progressDialog.show();
			// 状态为2时传入3
			if (status == 2) {
				// Drop-down positions 0, 1 and 2 are requested as status 0, 1 and 3. The increment
				// changes only the local parameter.
				status++;
			}
			// The status is sent on each reload but kept nowhere else, so each request stands on
			// its own.
			connection.get(url + "?status=" + status);
		} else {
			listview.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			connectionFailView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * <p>
	 * 充值信息查询失败时响应.
	 * </p>
	 * <p>
	 * HTTP请求失败时隐藏充值记录列表，显示连接失败页面。
	 * </p>
	 */
	private HttpErrListener errorListener = new HttpErrListener(this) {

		// The dialog is closed before the failure view is shown, and the base handler runs last.
		public void onErrorResponse(VolleyError error) {
			progressDialog.dismiss();
			listview.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			connectionFailView.setVisibility(View.VISIBLE);
			super.onErrorResponse(error);
		}

	};

	/**
	 * <p>
	 * 充值信息查询成功时响应.
	 * </p>
	 * <p>
	 * 当充值记录查询成功时获取CODE，根据CODE将JSON串处理成充值记录数组，并填充到充值记录视图，
	 * </p>
	 * <p>
	 * 如果充值记录为空将显示空页面。
	 * </p>
	 */
	private HttpSucListener<JSONObject> sucListener = new HttpSucListener<JSONObject>(
			this) {

		@SuppressWarnings("unchecked")
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				// 获取http code
				String code = (String) response.get("code");
				if ("200".equals(code)) {
					JSONArray json = (JSONArray) response.getJSONArray("rows");
					Gson gson = new Gson();
					// The anonymous TypeToken subclass keeps the generic list type, so Gson builds
					// RechargeRecord elements rather than maps.
					Type type = new TypeToken<ArrayList<RechargeRecord>>() {
					}.getType();
					items = gson.fromJson(json.toString(), type);
					if (items.size() > 0) {
						emptyView.setVisibility(View.GONE);
						connectionFailView.setVisibility(View.GONE);
						listview.setVisibility(View.VISIBLE);
						// A new adapter is built for each response instead of updating an old one.
						listview.setAdapter(new RechargeRecordViewAdapter(
								RechargeRecordActivity.this, items));
					} else {
						listview.setVisibility(View.GONE);
						connectionFailView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}
				// Reached for both 200 and non-200 codes. A non-200 code only closes the dialog.
				progressDialog.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
				// Malformed JSON is shown as the connection-failure view, which offers the reload
				// button.
				progressDialog.dismiss();
				listview.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
				connectionFailView.setVisibility(View.VISIBLE);
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
