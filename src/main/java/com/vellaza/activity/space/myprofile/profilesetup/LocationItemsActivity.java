/*
 * Shows one level of a location hierarchy (province, city, county, school or class) loaded from
 * the server and hands the picked entry back to the caller. The level comes from the "type" extra
 * and the parent ID from the "data" extra. loadData chooses a Gson element type and request URL
 * for that level, then loadServerData sends a GET whose reply reaches sucListener or errListerer.
 * Those listeners switch between the list, an empty view and a connection-failure view. Tapping a
 * row, or submitting a typed school or class name, finishes the activity with the type as result
 * code and the object under "obj".
 */
package com.vellaza.activity.space.myprofile.profilesetup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpErrListener;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.service.bean.user.City;
import com.vellaza.db.service.bean.user.County;
import com.vellaza.db.service.bean.user.Eclass;
import com.vellaza.db.service.bean.user.Province;
import com.vellaza.db.service.bean.user.School;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationItemsActivity extends BaseActivity {
	/**
	 * Level selector read from the "type" extra. In loadData the values 1 to 5 pick province,
	 * city, county, school and class, and it is also the result code passed to setResult. With the
	 * extra missing it stays 0, and loadData sends no request.
	 */
	private int type = 0;
	/**
	 * Assigned in loadData before the request is sent. sucListener parses "rows" with it, so the
	 * assignment has to come before loadServerData.
	 */
	private Type dataType = null;
	private String url = null;
	private ListView listView = null;
	private LocationAdapter adapter = null;
	/**
	 * Replaced as a whole by the parsed list on each successful response.
	 */
	private List<Object> items = new ArrayList<Object>();
	private LoadingDialogUtil progressDialog = null;
	private LinearLayout emptyView = null;
	private LinearLayout connectionFailView = null;
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gestureDetector = new GestureDetector(this, onGestureListener);
		setContentView(R.layout.profile_location_items);
		initViews();
		initEvents();
		// Must run after initViews, because it reads the type set there and the offline branch
		// hides listView.
		loadData();
	}
	
	@Override
	protected void initViews() {
		setTitle("选择位置");
		type = getIntent().getIntExtra("type", 0);
		listView = (ListView) findViewById(R.id.profile_location_list);
		emptyView = (LinearLayout) findViewById(R.id.record_empty);
		connectionFailView = (LinearLayout) findViewById(R.id.connection_fail);
	}

	@Override
	protected void initEvents() {
		Button submitButton = (Button) findViewById(R.id.profile_location_add_button);
		submitButton.setOnClickListener(listener);
		Button reflashButton = (Button) findViewById(R.id.connection_reflash);
		reflashButton.setOnClickListener(listener);
		addItemEvent();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.action_add:
			// Only types 4 and 5 reveal the add form, because the submit handler only builds a
			// School or an Eclass.
			if(type == 4 || type == 5){
				emptyView.setVisibility(View.GONE);
				connectionFailView.setVisibility(View.GONE);
				findViewById(R.id.profile_location_add_view).setVisibility(View.VISIBLE);
			}else{
				showShortToast("暂不支持添加.");
			}
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * 加载数据
	 */
	private void loadData() {
		switch (type) {
		case 1:
			dataType = new TypeToken<ArrayList<Province>>() {}.getType();
			url = getResources().getString(R.string.location_province_api);
			// Provinces use the fixed parent segment "/0". Cities and counties append the parent
			// ID as a path segment, so province ID 11 gives ".../11". Schools and classes pass it
			// as a query parameter instead.
			url += "/0";
			loadServerData(url);
			break;
		case 2:
			dataType = new TypeToken<ArrayList<City>>() {}.getType();
			String provinceID = getIntent().getStringExtra("data");
			url = getResources().getString(R.string.location_city_api);
			url = url + "/" + provinceID;
			loadServerData(url);
			break;
		case 3:
			dataType = new TypeToken<ArrayList<County>>() {}.getType();
			url = getResources().getString(R.string.location_country_api);
			String cityID = getIntent().getStringExtra("data");
			url = url + "/" + cityID;
			loadServerData(url);
			break;
		case 4:
			dataType = new TypeToken<ArrayList<School>>() {}.getType();
			url = getResources().getString(R.string.location_school_api);
			String countyID = getIntent().getStringExtra("data");
			url = url + "?parameters[county]=" + countyID;
			loadServerData(url);
			break;
		case 5:
			dataType = new TypeToken<ArrayList<Eclass>>() {}.getType();
			url = getResources().getString(R.string.location_class_api);
			String schoolID = getIntent().getStringExtra("data");
			url = url + "?parameters[schoolID]=" + schoolID;
			loadServerData(url);
			break;
		default:
			break;
		}
	}
	/**
	 * 从服务器加载数据
	 * @param url
	 */
	private void loadServerData(String url){
		HttpConnectionUtils connection = new HttpConnectionUtils(this, sucListener, errListerer);
		// When offline no request is sent and the failure view is shown. Its refresh button then
		// calls refresh().
		if(connection.isConnect()){
			//显示加载进度条
			if(progressDialog == null){
				// Created once and reused, so repeated refreshes show the same dialog.
				progressDialog = LoadingDialogUtil.createSquareDialog(this, "正在加载...");
			}
			progressDialog.show();
			connection.get(url);
		}else{
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			findViewById(R.id.profile_location_list_lable).setVisibility(View.GONE);
			connectionFailView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 新增数据
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			
			switch(id){
			case R.id.profile_location_add_button:
				EditText editText = (EditText) findViewById(R.id.profile_location_add_value);
				String msg = editText.getText().toString();
				// An empty entry is rejected with a toast, and the activity stays open.
				if(VellaZaUtils.isNull(msg)){
					Toast.makeText(LocationItemsActivity.this, "新增信息不能为空.", Toast.LENGTH_SHORT).show();
					return;
				}
				Object o = null;
				if(type == 4){//学校
					School school = new School();
					school.setSchoolName(msg);
					o = school;
				}else if(type == 5){
					Eclass eclass = new Eclass();
					eclass.setEclassName(msg);
					o = eclass;
				}
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("obj", (Serializable)o);
				intent.putExtras(mBundle);
				// The result code is the level type, which tells the caller what class the "obj"
				// extra holds.
				setResult(type, intent);
				finish();
				overridePendingTransition(R.anim.back_to_left_in,R.anim.back_to_right_out);
				break;
			case R.id.connection_reflash://刷新
				refresh();
				break;
			}
		}
	};
	/**
	 * 获取数据成功事件
	 */
	private HttpSucListener<JSONObject> sucListener = new HttpSucListener<JSONObject>(this) {
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			JSONArray datas = null;
			String code = null;
			try {
				// Only the string "200" counts as success. Any other code shows the server's
				// "code_msg" and leaves the current views unchanged.
				code = (String) response.get("code");
				if("200".equals(code)){
					datas = response.getJSONArray("rows");
					Gson gson = new Gson();
					// Gson builds the list with elements of dataType, so a county response yields
					// County objects.
					items = gson.fromJson(datas.toString(), dataType);
					// A reply with zero rows hides the list and its label and shows the empty
					// view.
					if(items.size() > 0){
						adapter = new LocationAdapter(LocationItemsActivity.this, items, type);
						listView.setAdapter(adapter);
						emptyView.setVisibility(View.GONE);
						connectionFailView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						findViewById(R.id.profile_location_list_lable).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.profile_location_list_lable).setVisibility(View.GONE);
						connectionFailView.setVisibility(View.GONE);
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}else{
					Toast.makeText(LocationItemsActivity.this, response.getString("code_msg"), Toast.LENGTH_SHORT).show();
				}
				// The loading dialog is dismissed on both the success and the error-code branches.
				progressDialog.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
				progressDialog.dismiss();
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
				findViewById(R.id.profile_location_list_lable).setVisibility(View.GONE);
				connectionFailView.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * 获取数据失败事件
	 */
	private HttpErrListener errListerer = new HttpErrListener(this) {
		public void onErrorResponse(VolleyError error) {
			// The dialog exists only once a request has gone out through loadServerData, hence the
			// null check.
			if(progressDialog != null)
				progressDialog.dismiss();
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			connectionFailView.setVisibility(View.VISIBLE);
		};
	};
	/**
	 * 列表项的点击事件
	 */
	private void addItemEvent(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The row object is returned as it is, cast to Serializable, under the same "obj"
				// key and result code as a newly added entry.
				Object object = adapterView.getItemAtPosition(position);
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("obj", (Serializable)object);
				intent.putExtras(mBundle);
				LocationItemsActivity.this.setResult(type, intent);
				LocationItemsActivity.this.finish();
				LocationItemsActivity.this.overridePendingTransition(R.anim.back_to_left_in,R.anim.back_to_right_out);
			}
		});
	}
}
