/*
 * Lets the user pick a province, city, county, school and optional class as a chain, each level
 * chosen in LocationItemsActivity and handed back through onActivityResult, which clears every
 * level below the one changed. The fields start from the stored UserLocationInfo, and the save
 * button posts the chosen IDs and names as JSON. On a "200" reply the returned User is stored and
 * the screen finishes with result code 1003 and a "location" text. Meanwhile it configures the
 * application's shared Baidu LocationClient and starts it two seconds later through a handler,
 * giving the application this screen's current-location TextView and a vibrator; onDestroy undoes
 * both.
 */
package com.vellaza.activity.space.myprofile.profilesetup;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.vellaza.R;
import com.vellaza.activity.application.VellaZaApplication;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpErrListener;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.service.bean.user.City;
import com.vellaza.db.service.bean.user.County;
import com.vellaza.db.service.bean.user.Eclass;
import com.vellaza.db.service.bean.user.Province;
import com.vellaza.db.service.bean.user.School;
import com.vellaza.db.service.bean.user.User;
import com.vellaza.db.service.bean.user.UserLocationInfo;
import com.vellaza.db.service.user.UserService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class LocationActivity extends BaseActivity {
	/**
	 * Message code for the delayed client start; onDestroy removes pending messages with it so a
	 * queued start cannot run after the screen is gone.
	 */
	private static final int LOCATION = 1000;
	
	private LocationClient mLocClient;
	private SharedPreferences sp;
	
	/**
	 * Selected IDs per level; null means that level is not chosen, and on_click refuses to open a
	 * level whose parent ID is null.
	 */
	private String provinceID = null;
	private String cityID = null;
	private String countyID = null;
	private String schoolID = null;
	/**
	 * schoolName and className are filled only by picks made on this screen, not from the stored
	 * location, so they stay null until the user picks a school or class here.
	 */
	private String schoolName = null;
	private String classID = null;
	private String className = null;
	
	private Vibrator mVibrator01 = null;
	
	private TextView locationView = null;
	private TextView provincedataView = null;
	private TextView cityDataView = null;
	private TextView countryDataView = null;
	private TextView schoolDataView = null;
	private TextView classDataView = null;
	
	private User user = null;
	private UserLocationInfo userLocation = null;
	
	/**
	 * Handler created on the thread that builds the activity; its only job is starting the
	 * location client once the LOCATION message comes due.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOCATION:
				mLocClient.start();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			int objId = view.getId();
			switch (objId) {
			case R.id.profile_location_save:
				saveLocation();
				break;
			}
		}
	};
	
	/**
	 * Handles the update reply; it reads the returned user from "info", saves it locally, then
	 * returns a summary text to the caller and closes.
	 */
	private HttpSucListener<JSONObject> sucListener = new HttpSucListener<JSONObject>(this) {
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				String code = response.getString("code");
				// Any other code is ignored here, so the screen stays open with the selection
				// unchanged.
				if("200".equals(code)){
					JSONObject info = response.getJSONObject("info");
					Gson gson = new Gson();
					User user = gson.fromJson(info.toString(), User.class);
					saveUserInfo(user);
					Intent resultIntent = new Intent();
					// "未选择" is the placeholder onActivityResult writes into cleared levels; when
					// the class shows it, the result omits the class part, e.g. "county/school"
					// instead of "county/school/class".
					if(classDataView.getText().toString().equals("未选择")){
						resultIntent.putExtra("location", countryDataView.getText().toString() + "/" + schoolDataView.getText().toString());
					}else{
						resultIntent.putExtra("location", countryDataView.getText().toString() + "/" + schoolDataView.getText().toString() + "/" + classDataView.getText().toString());
					}
					// Result code 1003 tells the calling screen the location was saved.
					LocationActivity.this.setResult(1003, resultIntent);
					LocationActivity.this.finish();
					overridePendingTransition(R.anim.back_to_left_in,R.anim.back_to_right_out);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	private HttpErrListener errListener = new HttpErrListener(this) {
		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
		}
	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gestureDetector = new GestureDetector(this, onGestureListener);
		setContentView(R.layout.profile_location_edit);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		setTitle("选择学校");
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		
		user = (User) getIntent().getSerializableExtra("user");
		
		locationView = (TextView) findViewById(R.id.profile_location_now);
		provincedataView = (TextView) findViewById(R.id.profile_location_province);
		cityDataView = (TextView) findViewById(R.id.profile_location_city);
		countryDataView = (TextView) findViewById(R.id.profile_location_country);
		schoolDataView = (TextView) findViewById(R.id.profile_location_school);
		classDataView = (TextView) findViewById(R.id.profile_location_class);
		
		UserService us = new UserService(this);
		// userLocation must be non-null, since initUserLocationData reads it without a check; that
		// call must also follow the findViewById lookups because it writes into those views.
		userLocation = us.getUserLocation();
		
		initUserLocationData();
		
		// The client belongs to the application object; pointing its mTv at locationView lets
		// application-side code write into this screen, and onDestroy sets it back to null.
		mLocClient = ((VellaZaApplication) getApplication()).mLocationClient;
		((VellaZaApplication) getApplication()).mTv = locationView;
		mVibrator01 = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
		((VellaZaApplication) getApplication()).mVibrator01 = mVibrator01;
		
		// Options are applied before startLocation so the first run already uses them.
		setLocationOption();
		
		startLocation();
	}
	
	@Override
	protected void initEvents() {
		Button save = (Button) findViewById(R.id.profile_location_save);
		save.setOnClickListener(listener);
	}
	
	private void initUserLocationData(){
		provincedataView.setText(userLocation.getProvince());
		cityDataView.setText(userLocation.getCity());
		countryDataView.setText(userLocation.getCounty());
		schoolDataView.setText(userLocation.getSchoolName());
		classDataView.setText(userLocation.getEclassName());
		
		provinceID = userLocation.getProvinceID();
		cityID = userLocation.getCityID();
		countyID = userLocation.getCountyID();
		schoolID = userLocation.getSchoolID();
		classID = userLocation.getEclassID();
	}
	
	private void startLocation() {
		// The client is started 2000 ms after setup rather than immediately.
		mHandler.sendEmptyMessageDelayed(LOCATION, 2000);
	}

	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);// 是否打开gps进行定位
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1s
		mLocClient.setLocOption(option);
	}
	
	/**
	 * Public with a View parameter so it can be bound from the layout; each row opens
	 * LocationItemsActivity with type 1 to 5 and the same number as request code, passing the
	 * parent level's ID as "data".
	 */
	public void on_click(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.profile_location_province_view:
			Intent provitent = new Intent(this, LocationItemsActivity.class);
			provitent.putExtra("type", 1);
			startActivityForResult(provitent, 1);
			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			break;
		case R.id.profile_location_city_view:
			if (provinceID == null) {
				Toast.makeText(LocationActivity.this, "请选择省信息.", Toast.LENGTH_SHORT).show();
			} else {
				Intent cityitent = new Intent(this, LocationItemsActivity.class);
				cityitent.putExtra("type", 2);
				cityitent.putExtra("data", provinceID);
				startActivityForResult(cityitent, 2);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
			break;
		case R.id.profile_location_country_view:
			if (cityID == null) {
				Toast.makeText(LocationActivity.this, "请选择市信息.", Toast.LENGTH_SHORT).show();
			} else {
				Intent contryitent = new Intent(this, LocationItemsActivity.class);
				contryitent.putExtra("type", 3);
				contryitent.putExtra("data", cityID);
				startActivityForResult(contryitent, 3);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
			break;
		case R.id.profile_location_school_view:
			if (countyID == null) {
				Toast.makeText(LocationActivity.this, "请选择区信息.", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, LocationItemsActivity.class);
				intent.putExtra("type", 4);
				intent.putExtra("data", countyID);
				startActivityForResult(intent, 4);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
			break;
		case R.id.profile_location_class_view:
			// Passes when either the stored school ID or a school picked here exists.
			if (schoolID == null && schoolName == null) {
				Toast.makeText(LocationActivity.this, "请选择学校信息.", Toast.LENGTH_SHORT).show();
			} else {
				Intent classitent = new Intent(this, LocationItemsActivity.class);
				classitent.putExtra("type", 5);
				classitent.putExtra("data", schoolID);
				startActivityForResult(classitent, 5);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A picker closed without returning data leaves every level unchanged.
		if (data == null)
			return;

		// Each case sets its own level, then nulls the IDs and shows the placeholder for every
		// lower level, so the chain never mixes a new parent with old children; picking a new
		// city, for example, keeps provinceID but clears county, school and class.
		switch (requestCode) {
		case 1:
			Province pro = (Province) data.getSerializableExtra("obj");
			provincedataView.setText(pro.getProvince());
			cityDataView.setText("未选择");
			countryDataView.setText("未选择");
			schoolDataView.setText("未选择");
			classDataView.setText("未选择");
			
			provinceID = pro.getProvinceID();
			cityID = null;
			countyID = null;
			schoolID = null;
			schoolName = null;
			classID = null;
			className = null;
			break;
		case 2:
			City city = (City) data.getSerializableExtra("obj");
			cityDataView.setText(city.getCity());
			countryDataView.setText("未选择");
			schoolDataView.setText("未选择");
			classDataView.setText("未选择");
			
			cityID = city.getCityID();
			countyID = null;
			schoolID = null;
			schoolName = null;
			classID = null;
			className = null;
			break;
		case 3:
			County county = (County) data.getSerializableExtra("obj");
			countryDataView.setText(county.getCounty());
			schoolDataView.setText("未选择");
			classDataView.setText("未选择");
			
			countyID = county.getCountyID();
			schoolID = null;
			schoolName = null;
			classID = null;
			className = null;
			break;
		case 4:
			School school = (School) data.getSerializableExtra("obj");
			schoolDataView.setText(school.getSchoolName());
			classDataView.setText("未选择");
			
			schoolID = school.getSchoolID();
			schoolName = school.getSchoolName();
			classID = null;
			className = null;
			break;
		// Class is the last level, so nothing below it needs clearing.
		case 5:
			Eclass eclass = (Eclass) data.getSerializableExtra("obj");
			classDataView.setText(eclass.getEclassName());
			
			classID = eclass.getEclassID();
			className = eclass.getEclassName();
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		// The pending start is removed before stopping the client, so it cannot restart the client
		// after stop.
		mHandler.removeMessages(LOCATION);
		mLocClient.stop();
		((VellaZaApplication) getApplication()).mTv = null;
		super.onDestroy();
	}
	
	private void saveLocation(){
		// A school is the minimum for saving; class may stay null and is still put in the map.
		if (schoolID == null && schoolName == null) {
			Toast.makeText(LocationActivity.this, "请完善位置信息.", Toast.LENGTH_SHORT).show();
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("provinceID", provinceID);
			map.put("cityID", cityID);
			map.put("countyID", countyID);
			map.put("schoolID", schoolID);
			map.put("schoolName", schoolName);
			map.put("eclassID", classID);
			map.put("eclassName", className);
			
			String url = getResources().getString(R.string.update_user_api);
			HttpConnectionUtils connection = new HttpConnectionUtils(this, sucListener, errListener);
			// The request is only posted when a connection is reported; otherwise the user gets a
			// toast and nothing is sent.
			if(connection.isConnect()){
				connection.post(url, new JSONObject(map));
			}else {
				Toast.makeText(this, R.string.connection_close, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Stores the user object returned by the server through UserService.
	 */
	private void saveUserInfo(User user){
		UserService userService = new UserService(this);
		userService.saveUser(user);
	}

}
