/*
 * Lets the user pick a province, city, county and school, loads that school's classes from the
 * server, and posts the ticked classes together with the book passed in the intent. onCreate binds
 * views, restores the saved location from UserService and, if a school is known, fetches its
 * classes at once. Each location tap opens LocationItemsActivity; onActivityResult stores the
 * choice, clears every level below it and, for a school, reloads the class list. Ticking rows
 * fills eclassList, which the save button sends as one JSON POST; a "200" reply closes the screen.
 */
package com.vellaza.activity.mybook;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.mybook.adapter.BookAddEclassAdapter;
import com.vellaza.activity.space.myprofile.profilesetup.LocationItemsActivity;
import com.vellaza.activity.util.LoadingDialogUtil;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpErrListener;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.service.bean.user.City;
import com.vellaza.db.service.bean.user.County;
import com.vellaza.db.service.bean.user.Eclass;
import com.vellaza.db.service.bean.user.Province;
import com.vellaza.db.service.bean.user.School;
import com.vellaza.db.service.bean.user.UserLocationInfo;
import com.vellaza.db.service.user.UserService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookAddEclassActivity extends BaseActivity {
	private SharedPreferences sp;
	private TextView provinceDataView = null;
	private TextView cityDataView = null;
	private TextView countyDataView = null;
	private TextView schoolDataView = null;

	// 省
	private String provinceID = null;
	// 市
	private String cityID = null;
	// 区
	private String countyID = null;
	// 学校
	private String schoolID = null;
	private String schoolName = null;
	// 班级
	private String classID = null;
	private String className = null;

	private String userID = null;

	// 可选班级
	private ListView listView = null;
	/**
	 * Replaced wholesale by each successful class fetch; the adapter and the item click handler
	 * read rows from it by position.
	 */
	private List<Eclass> listItem = new ArrayList<Eclass>();
	private BookAddEclassAdapter listItemAdapter = null;

	// 加载框
	private LoadingDialogUtil loadingDialog = null;

	private Button btnSaveView = null;

	private Button btnBack = null;

	// 图书ID
	private String bookID = null;

	/**
	 * IDs of the ticked classes, kept free of duplicates by the click handler; save is refused
	 * while it is empty.
	 */
	private List<String> eclassList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before setContentView so the base class's gesture handling is ready as soon as
		// the layout exists.
		gestureDetector = new GestureDetector(this, onGestureListener);
		setContentView(R.layout.book_add_eclass);
		// Order matters: views must be found before listeners are attached and before initUserInfo
		// writes into the text views, and listEclasses relies on the schoolID that initUserInfo
		// restores.
		initViews();
		initEvents();
		initUserInfo();
		listEclasses();

	}

	/**
	 * 读取班级信息
	 */
	private void listEclasses() {
		// With no school chosen nothing is fetched and the list keeps its layout visibility.
		if (schoolID != null) {
			String url = getResources().getString(R.string.location_class_api);
			HttpConnectionUtils connection = new HttpConnectionUtils(this, eclassesSucListener, errorListener);
			if (connection.isConnect()) {
				// The dialog is built once and reused by later fetches; both listeners dismiss it.
				if (loadingDialog == null) {
					loadingDialog = LoadingDialogUtil.createSquareDialog(this, "正在加载...");
				}
				loadingDialog.show();
				// The school ID goes in the query string, so schoolID "S1" requests url +
				// "?parameters[schoolID]=S1".
				connection.get(url + "?parameters[schoolID]=" + schoolID);
			} else {
				// Offline, the list is hidden and only a toast is shown; no request is queued for
				// later.
				listView.setVisibility(View.GONE);
				showShortToast(getResources().getString(R.string.connection_close));
			}
		}
	}

	protected void initViews() {
		hideActiconBar();
		// Null when the caller passes no "bookID" extra, in which case saveBookAddEclass refuses
		// to post.
		bookID = getIntent().getStringExtra("bookID");

		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		userID = sp.getString("USER_NAME", "");

		provinceDataView = (TextView) findViewById(R.id.book_add_eclass_province);
		cityDataView = (TextView) findViewById(R.id.book_add_eclass_city);
		countyDataView = (TextView) findViewById(R.id.book_add_eclass_country);
		schoolDataView = (TextView) findViewById(R.id.book_add_eclass_school);

		listView = (ListView) findViewById(R.id.book_add_eclass_list);
		btnSaveView = (Button) findViewById(R.id.book_add_eclass_navigation_Right);
		btnBack = (Button) findViewById(R.id.book_add_eclass_navigation_left);
	}

	protected void initEvents() {
		btnSaveView.setOnClickListener(listener);
		btnBack.setOnClickListener(listener);
	}

	// 监听事件
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.book_add_eclass_navigation_left:
				finish();
				overridePendingTransition(R.anim.back_to_left_in, R.anim.back_to_right_out);
				break;
			case R.id.book_add_eclass_navigation_Right:
				// Checked here so an empty selection gets a specific prompt before
				// saveBookAddEclass runs its own checks.
				if (eclassList.size() > 0) {
					saveBookAddEclass();
				} else {
					Toast.makeText(BookAddEclassActivity.this, "请选择班级", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	private void saveBookAddEclass() {
		// Posts a body with two keys; with ticked IDs "a" and "b" it holds bookID and the
		// two-element eclassIDs array.
		if (bookID != null && eclassList.size() > 0) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("bookID", bookID);
			params.put("eclassIDs", parseEclassIDs());
			String url = getResources().getString(R.string.add_teacher_eclass_book_api);
			HttpConnectionUtils connection = new HttpConnectionUtils(this, addBookAddEclassSucListener,
					addBookAddEclassErrorListener);
			if (connection.isConnect()) {
				// The outcome arrives asynchronously in addBookAddEclassSucListener or
				// addBookAddEclassErrorListener; no loading dialog is shown for this call.
				connection.post(url, new JSONObject(params));
			} else {
				Toast.makeText(this, R.string.connection_close, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "参数缺失", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Copies eclassList into an array of the same size and order; an empty list yields a
	 * zero-length array.
	 */
	private String[] parseEclassIDs() {
		String[] eclassArray = new String[eclassList.size()];
		if (eclassList.size() > 0) {
			for (int i = 0; i < eclassList.size(); i++) {
				eclassArray[i] = eclassList.get(i);
			}
			return eclassArray;
		}
		return eclassArray;
	}

	/*-------------------------- 页面事件 --------------------------*/

	public void on_click(View view) {
		int viewID = view.getId();
		// Each picker's request code equals its "type" extra (1 province to 4 school), and
		// onActivityResult switches on that code; every level after the first needs its parent's
		// ID, passed as "data".
		switch (viewID) {
		// 省
		case R.id.book_add_eclass_province_view:
			Intent provinceIntent = new Intent(this, LocationItemsActivity.class);
			provinceIntent.putExtra("type", 1);
			startActivityForResult(provinceIntent, 1);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		// 市
		case R.id.book_add_eclass_city_view:
			if (provinceID == null) {
				Toast.makeText(this, "请选择省信息.", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent cityIntent = new Intent(this, LocationItemsActivity.class);
			cityIntent.putExtra("type", 2);
			cityIntent.putExtra("data", provinceID);
			startActivityForResult(cityIntent, 2);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;

		// 区
		case R.id.book_add_eclass_country_view:
			if (cityID == null) {
				Toast.makeText(this, "请选择市信息.", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent countyIntent = new Intent(this, LocationItemsActivity.class);
			countyIntent.putExtra("type", 3);
			countyIntent.putExtra("data", cityID);
			startActivityForResult(countyIntent, 3);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;

		// 学校
		case R.id.book_add_eclass_school_view:
			if (countyID == null) {
				Toast.makeText(this, "请选择区信息.", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent schoolIntent = new Intent(this, LocationItemsActivity.class);
			schoolIntent.putExtra("type", 4);
			schoolIntent.putExtra("data", countyID);
			startActivityForResult(schoolIntent, 4);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns without data are ignored entirely, so cancelling a picker keeps all current
		// choices.
		if (data != null) {
			// resultCode is not checked; any result carrying data is taken as a selection.
			switch (requestCode) {
			case 1:
				Province pro = (Province) data.getSerializableExtra("obj");
				// Choosing a province resets city, county, school and class, in both the labels
				// and the IDs, because they all depend on it.
				provinceDataView.setText(pro.getProvince());
				cityDataView.setText("未选择");
				countyDataView.setText("未选择");
				schoolDataView.setText("未选择");

				provinceID = pro.getProvinceID();
				cityID = null;
				countyID = null;
				schoolID = null;
				schoolName = null;
				classID = null;
				className = null;

				// The old school's classes no longer match the new location, so the list is hidden
				// until a school is picked again.
				listView.setVisibility(View.GONE);
				break;
			case 2:
				City city = (City) data.getSerializableExtra("obj");
				cityDataView.setText(city.getCity());
				countyDataView.setText("未选择");
				schoolDataView.setText("未选择");

				cityID = city.getCityID();
				countyID = null;
				schoolID = null;
				schoolName = null;
				classID = null;
				className = null;
				listView.setVisibility(View.GONE);
				break;
			case 3:
				County county = (County) data.getSerializableExtra("obj");
				countyDataView.setText(county.getCounty());
				schoolDataView.setText("未选择");

				countyID = county.getCountyID();
				schoolID = null;
				schoolName = null;
				classID = null;
				className = null;
				listView.setVisibility(View.GONE);
				break;
			case 4:
				School school = (School) data.getSerializableExtra("obj");
				schoolDataView.setText(school.getSchoolName());
				schoolID = school.getSchoolID();
				schoolName = school.getSchoolName();
				classID = null;
				className = null;
				// Only a school choice reloads classes; the new rows replace the list once the
				// reply arrives.
				listEclasses();
				break;
			}
			// Classes ticked in the old school's list are dropped with it.
			eclassList.clear();
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 加载用户位置信息
	 */
	private void initUserInfo() {
		// Fills the location labels and IDs from the locally stored user location so the user need
		// not pick them again; nothing changes if none is stored.
		UserService service = new UserService(this);

		UserLocationInfo userLocationInfo = service.getUserLocation();
		if (userLocationInfo != null) {
			provinceID = userLocationInfo.getProvinceID();
			cityID = userLocationInfo.getCityID();
			countyID = userLocationInfo.getCountyID();
			schoolID = userLocationInfo.getSchoolID();

			String province = userLocationInfo.getProvince();
			String city = userLocationInfo.getCity();
			String county = userLocationInfo.getCounty();
			String schoolName = userLocationInfo.getSchoolName();

			provinceDataView.setText(province);
			cityDataView.setText(city);
			countyDataView.setText(county);
			schoolDataView.setText(schoolName);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		Drawable d = getResources().getDrawable(R.drawable.top_navigation_bg);
		// 0是完全透明，255是完全不透明
		d.setAlpha(255);
		// Reset on every resume to a fully opaque navigation background, since the drawable's
		// alpha is applied to the action bar each time the screen returns.
		actionBar.setBackgroundDrawable(d);
		super.onResume();
	}

	private HttpErrListener errorListener = new HttpErrListener(this) {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Dismisses the loading dialog shown by listEclasses and hides the list before the
			// base class reports the error.
			loadingDialog.dismiss();
			listView.setVisibility(View.GONE);
			super.onErrorResponse(error);
		}
	};

	private HttpErrListener addBookAddEclassErrorListener = new HttpErrListener(this) {
		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
		}
	};

	// 班级列表加载成功
	private HttpSucListener<JSONObject> eclassesSucListener = new HttpSucListener<JSONObject>(this) {
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				// Success is the string "200" in the "code" field; the class rows are read from
				// "rows".
				String code = (String) response.get("code");
				if ("200".equals(code)) {
					JSONArray datas = (JSONArray) response.getJSONArray("rows");
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<Eclass>>() {
					}.getType();
					// Gson turns the JSON array into Eclass objects through the generic TypeToken,
					// which keeps the element type that erasure would otherwise lose.
					listItem = gson.fromJson(datas.toString(), type);

					if (listItem.size() > 0) {
						listItemAdapter = new BookAddEclassAdapter(BookAddEclassActivity.this, listItem);
						listView.setAdapter(listItemAdapter);
						listView.setVisibility(View.VISIBLE);

						// A tap flips the row's check icon between GONE and VISIBLE and adds or
						// removes that class ID so eclassList matches the icons.
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								Eclass eclass = (Eclass) listItemAdapter.getItem(position);
								String eclassID = eclass.getEclassID();
								if (view != null) {
									ImageView itemImage = (ImageView) view.findViewById(R.id.book_add_eclass_datarow_ic_right);
									if (itemImage.getVisibility() == View.GONE) {
										itemImage.setVisibility(View.VISIBLE);
										if(!eclassList.contains(eclassID)){
											eclassList.add(eclassID);
										}
									}else if(itemImage.getVisibility() == View.VISIBLE){
										itemImage.setVisibility(View.GONE);
										if(eclassList.contains(eclassID)){
											// Removes by value, because the argument is a String,
											// not an index.
											eclassList.remove(eclassID);
										}
									}
								}
							}
						});
					} else {
						listView.setVisibility(View.GONE);
					}
				} else {
					// On failure the server's code_msg is shown and the current list is hidden.
					listView.setVisibility(View.GONE);
					Toast.makeText(BookAddEclassActivity.this, response.getString("code_msg"), Toast.LENGTH_SHORT).show();
				}
				// Reached on both the success and the failure branch, so the dialog closes
				// whatever the code was.
				loadingDialog.dismiss();
			} catch (JSONException e) {
				// A malformed reply only closes the dialog; the list keeps whatever state it had.
				loadingDialog.dismiss();
				e.printStackTrace();
			}
		}
	};

	// 添加成功
	private HttpSucListener<JSONObject> addBookAddEclassSucListener = new HttpSucListener<JSONObject>(this) {
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				String code = (String) response.get("code");
				// On success the screen closes with the back animation; on any other code the
				// message is shown and the selection stays for another try.
				if ("200".equals(code)) {
					finish();
					overridePendingTransition(R.anim.back_to_left_in, R.anim.back_to_right_out);
				} else {
					Toast.makeText(BookAddEclassActivity.this, response.getString("code_msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
