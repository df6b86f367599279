package com.vellaza.activity.login.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.space.myprofile.profilesetup.LocationItemsActivity;
import com.vellaza.db.service.bean.user.City;
import com.vellaza.db.service.bean.user.County;
import com.vellaza.db.service.bean.user.Eclass;
import com.vellaza.db.service.bean.user.Province;
import com.vellaza.db.service.bean.user.School;

/**
 * 注册第二步: 依次选择省、市、区、学校和班级(LocationItemsActivity), 再进入手机验证。
 * 手机验证的结果原样交回 RegisterActivity。
 */
public class RegisterSchoolActivity extends BaseActivity {

	private static final int PHONE_VALIDATE = 6;

	private String phone;
	private String password;
	private String provinceID;
	private String cityID;
	private String countyID;
	private String schoolID;
	private String classID;

	private TextView provinceView;
	private TextView cityView;
	private TextView countyView;
	private TextView schoolView;
	private TextView classView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_school);
		gestureDetector = new GestureDetector(this, onGestureListener);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		setTitle("选择学校");
		phone = getIntent().getStringExtra("phone");
		password = getIntent().getStringExtra("password");
		provinceView = (TextView) findViewById(R.id.register_school_province);
		cityView = (TextView) findViewById(R.id.register_school_city);
		countyView = (TextView) findViewById(R.id.register_school_county);
		schoolView = (TextView) findViewById(R.id.register_school_school);
		classView = (TextView) findViewById(R.id.register_school_class);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.register_school_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextStep();
			}
		});
	}

	/**
	 * 每一级打开 LocationItemsActivity, type 与请求码相同, 下级需要上级的ID
	 */
	public void on_click(View view) {
		switch (view.getId()) {
		case R.id.register_school_province_view:
			pick(1, null);
			break;
		case R.id.register_school_city_view:
			if (provinceID == null) {
				showShortToast("请选择省信息.");
			} else {
				pick(2, provinceID);
			}
			break;
		case R.id.register_school_county_view:
			if (cityID == null) {
				showShortToast("请选择市信息.");
			} else {
				pick(3, cityID);
			}
			break;
		case R.id.register_school_school_view:
			if (countyID == null) {
				showShortToast("请选择区信息.");
			} else {
				pick(4, countyID);
			}
			break;
		case R.id.register_school_class_view:
			if (schoolID == null) {
				showShortToast("请选择学校信息.");
			} else {
				pick(5, schoolID);
			}
			break;
		}
	}

	private void pick(int type, String parentID) {
		Intent intent = new Intent(this, LocationItemsActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("data", parentID);
		startActivityForResult(intent, type);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	private void nextStep() {
		if (classID == null) {
			showShortToast("请选择班级信息.");
			return;
		}
		Intent intent = new Intent(this, RegisterPhoneValidateActivity.class);
		intent.putExtra("phone", phone);
		intent.putExtra("password", password);
		intent.putExtra("provinceID", provinceID);
		intent.putExtra("cityID", cityID);
		intent.putExtra("countyID", countyID);
		intent.putExtra("schoolID", schoolID);
		intent.putExtra("classID", classID);
		intent.putExtra("headImg", getIntent().getStringExtra("headImg"));
		startActivityForResult(intent, PHONE_VALIDATE);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PHONE_VALIDATE) {
			// 匿名用户注册成功后带回自动登录的账号
			if (resultCode != RESULT_CANCELED) {
				setResult(resultCode, data);
				finish();
			}
			return;
		}
		if (data == null) {
			return;
		}
		// 选择某一级后清空它下面的各级
		switch (requestCode) {
		case 1:
			Province province = (Province) data.getSerializableExtra("obj");
			provinceView.setText(province.getProvince());
			provinceID = province.getProvinceID();
			cityID = null;
			cityView.setText("未选择");
		case 2:
			if (requestCode == 2) {
				City city = (City) data.getSerializableExtra("obj");
				cityView.setText(city.getCity());
				cityID = city.getCityID();
			}
			countyID = null;
			countyView.setText("未选择");
		case 3:
			if (requestCode == 3) {
				County county = (County) data.getSerializableExtra("obj");
				countyView.setText(county.getCounty());
				countyID = county.getCountyID();
			}
			schoolID = null;
			schoolView.setText("未选择");
		case 4:
			if (requestCode == 4) {
				School school = (School) data.getSerializableExtra("obj");
				schoolView.setText(school.getSchoolName());
				schoolID = school.getSchoolID();
			}
			classID = null;
			classView.setText("未选择");
		case 5:
			if (requestCode == 5) {
				Eclass eclass = (Eclass) data.getSerializableExtra("obj");
				classView.setText(eclass.getEclassName());
				classID = eclass.getEclassID();
			}
			break;
		}
	}
}
