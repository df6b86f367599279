/*
 * Shows the user's consume records. onCreate sets up the gesture detector, views and listeners,
 * then loadConsumeRecord requests the order list with status=2. The rows of a "200" reply are
 * parsed by Gson into ConsumeRecord objects and shown through ConsumeRecordViewAdapter, or the
 * empty view appears if there are none. Tapping a row passes that record, serialized in an intent
 * bundle, to ConsumeRecordInfoActivity. The connection-failure panel carries a reload button that
 * calls refresh.
 */
package com.vellaza.activity.space.myprofile.consume;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.util.LoadingDialogUtil;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpErrListener;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.service.bean.recharge.ConsumeRecord;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消费记录
 */
@SuppressLint("NewApi")
public class ConsumeRecordActivity extends BaseActivity {

	private ListView listview = null;
	private LinearLayout emptyView = null;
	private LinearLayout connectionFailView = null;
	private LoadingDialogUtil progressDialog = null;
	/**
	 * Replaced wholesale by each successful parse, and the adapter receives this same list object.
	 */
	private List<ConsumeRecord> items = new ArrayList<ConsumeRecord>();

	/**
	 * Only the reload button on the failure panel is routed here; refresh is not declared in this
	 * class.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();

			switch (id) {
			/** 重新加载 **/
			case R.id.connection_reflash:
				refresh();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Dismisses the dialog and shows the failure panel before handing the error to the base
	 * listener.
	 */
	private HttpErrListener errorListener = new HttpErrListener(this) {
		@Override
		public void onErrorResponse(VolleyError error) {
			progressDialog.dismiss();
			listview.setVisibility(View.GONE);
			connectionFailView.setVisibility(View.VISIBLE);
			super.onErrorResponse(error);
		}
	};

	private HttpSucListener<JSONObject> sucListener = new HttpSucListener<JSONObject>(
			this) {
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				String code = (String) response.get("code");
				if ("200".equals(code)) {
					JSONArray json = response.getJSONArray("rows");
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<ConsumeRecord>>() {
					}.getType();
					// Gson rebuilds the rows from their JSON text, and the TypeToken keeps the
					// element type that a plain class literal would lose.
					items = gson.fromJson(json.toString(), type);

					// For example, three rows show the list with three entries, and zero rows show
					// the empty view; the failure panel is hidden in both cases.
					if (items.size() > 0) {
						emptyView.setVisibility(View.GONE);
						connectionFailView.setVisibility(View.GONE);
						listview.setVisibility(View.VISIBLE);

						ConsumeRecordViewAdapter adapter = new ConsumeRecordViewAdapter(
								ConsumeRecordActivity.this, items);

						listview.setAdapter(adapter);
					} else {
						listview.setVisibility(View.GONE);
						connectionFailView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
					progressDialog.dismiss();
				} else {
					// A non-"200" code only shows the server's code_msg as a toast, and the panels
					// keep their previous visibility.
					progressDialog.dismiss();
					Toast.makeText(ConsumeRecordActivity.this,
							response.getString("code_msg"), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				// On a parse failure only the dialog is closed; no panel changes.
				e.printStackTrace();
				progressDialog.dismiss();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// gestureDetector and onGestureListener are not declared here, so they are inherited from
		// the superclass; the detector is built before the layout is set.
		this.gestureDetector = new GestureDetector(this, this.onGestureListener);
		setContentView(R.layout.consume_record);

		this.initViews();
		this.initEvents();
		this.loadConsumeRecord();
	}

	@Override
	protected void initViews() {
		this.setTitle("消费记录");
		this.listview = (ListView) findViewById(R.id.consume_record_list);
		this.emptyView = (LinearLayout) findViewById(R.id.record_empty);
		this.connectionFailView = (LinearLayout) findViewById(R.id.connection_fail);
	}

	@Override
	protected void initEvents() {
		// 重新加载
		Button reflashButton = (Button) findViewById(R.id.connection_reflash);
		reflashButton.setOnClickListener(listener);

		// 添加item点击事件
		addItemEvent();
	}

	/**
	 * 
	 * 点击Item事件
	 */
	private void addItemEvent() {
		// getItemAtPosition asks the list's adapter, so the value is the ConsumeRecord shown in
		// the tapped row.
		this.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 获取选择的
				ConsumeRecord item = (ConsumeRecord) parent
						.getItemAtPosition(position);
				// 进入查看窗口
				Intent intent = new Intent(ConsumeRecordActivity.this,
						ConsumeRecordInfoActivity.class);

				Bundle mBundle = new Bundle();
				// The record travels as a Serializable under the key "item", which
				// ConsumeRecordInfoActivity reads back.
				mBundle.putSerializable("item", item);
				intent.putExtras(mBundle);

				ConsumeRecordActivity.this.startActivity(intent);
				// 左边显示新窗口效果
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
	}

	/**
	 * 加载消费记录
	 */
	private void loadConsumeRecord() {
		String url = this.getResources().getString(R.string.list_order_api);
		// The query always asks for status 2.
		url += "?status=" + 2;
		HttpConnectionUtils connection = new HttpConnectionUtils(this,
				this.sucListener, this.errorListener);
		if (connection.isConnect()) {
			if (this.progressDialog == null) {
				this.progressDialog = LoadingDialogUtil.createSquareDialog(
						this, "正在加载...");
			}
			this.progressDialog.show();
			connection.get(url);
			// The failure panel is hidden as soon as the request is sent, so a reload after a
			// failure clears it at once.
			this.connectionFailView.setVisibility(View.GONE);
		} else {
			this.listview.setVisibility(View.GONE);
			this.connectionFailView.setVisibility(View.VISIBLE);
		}
	}
}
