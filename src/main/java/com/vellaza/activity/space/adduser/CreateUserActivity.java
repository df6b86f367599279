/*
 * Shows the phone passed in the "phone" extra and lets the user pick a role from the R.array.roles
 * spinner. It then sends phone, roleID and the stored siteID as a GET request to the
 * create_default_user_api endpoint. The spinner listener keeps roleID in step with the chosen
 * label, and the click listener checks phone and roleID before save runs. sucListener closes the
 * screen on code "200" and shows "code_msg" otherwise. The back button also finishes with the same
 * slide animation.
 */
package com.vellaza.activity.space.adduser;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.volley.VellaZaQequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateUserActivity extends BaseActivity {
	private Button backBtn;

	private TextView navigationTitleView;

	private Button saveBtn;

	private TextView phoneTextView;

	private String phone = "";
	/**
	 * roleID starts empty, so submit is refused until the spinner reports a label that maps to an
	 * ID.
	 */
	private String roleID = "";
	private String siteID = "";

	private Spinner roleSpinner;
	private ArrayAdapter roleAdapter;

	private LinearLayout roleLinearLayout;
	private TextView roleTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_create_user);

		hideActiconBar();

		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		// getStringExtra returns null when the extra is absent, a case the null check before save
		// covers.
		phone = getIntent().getStringExtra("phone");

		// siteID is read once here for the life of the screen; save sends it without reloading it.
		siteID = VellaZaUtils.getSiteID(this);

		navigationTitleView = (TextView) findViewById(R.id.navigation_label);
		navigationTitleView.setText("创建试用用户");

		backBtn = (Button) findViewById(R.id.navigation_left);

		phoneTextView = (TextView) findViewById(R.id.profile_create_user_phone);
		phoneTextView.setText(phone);

		saveBtn = (Button) findViewById(R.id.profile_create_user_submit);

		// Spinner 改变角色
		roleSpinner = (Spinner) findViewById(R.id.Spinner01);
		// Application of the Array to the Spinner
		roleAdapter = ArrayAdapter.createFromResource(this, R.array.roles,
				android.R.layout.simple_spinner_item);
		roleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		roleSpinner.setAdapter(roleAdapter);
		roleSpinner.setOnItemSelectedListener(new SpinnerXMLSelectedListener());
		roleSpinner.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initEvents() {
		saveBtn.setOnClickListener(listener);
		backBtn.setOnClickListener(listener);
	}

	// 保存
	private void save() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phone", phone);
		map.put("roleID", roleID);
		map.put("siteID", siteID);

		String url = VellaZaQequest.getUrlFromResources(this,
				R.string.create_default_user_api);

		HttpConnectionUtils connection = new HttpConnectionUtils(this,
				sucListener, null);

		if (connection.isConnect()) {

			// The map values go out with the request, and the reply arrives in sucListener.
			connection.get(url, map);

		} else {
			Toast.makeText(this, R.string.connection_close, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private HttpSucListener<JSONObject> sucListener = new HttpSucListener<JSONObject>(
			this) {

		public void onResponse(JSONObject response) {

			super.onResponse(response);

			try {

				String code = response.getString("code");

				if ("200".equals(code)) {

					showShortToast("保存成功");
					CreateUserActivity.this.finish();
					// overridePendingTransition is called right after finish so the exit uses the
					// slide animation instead of the default one.
					overridePendingTransition(R.anim.back_to_left_in,
							R.anim.back_to_right_out);
				} else {

					Toast.makeText(CreateUserActivity.this,
							response.getString("code_msg"), Toast.LENGTH_SHORT)
							.show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.navigation_left:

				CreateUserActivity.this.finish();
				overridePendingTransition(R.anim.back_to_left_in,
						R.anim.back_to_right_out);
				break;

			case R.id.profile_create_user_submit:

				// The checks run in this order, so an empty phone is reported before an empty
				// role.
				if (phone == null || phone.length() == 0) {
					showShortToast("手机号不能为空");
					return;
				}

				if (roleID == null || roleID.length() == 0) {
					showShortToast("角色不能为空");
					return;
				}

				save();
				break;
			}
		}
	};

	// 内部类 - 改变角色
	class SpinnerXMLSelectedListener implements AdapterView.OnItemSelectedListener {
		// 选项选中时间处理
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			// Matching is by label text: "学生" sets roleID to "6", "老师" sets it to "8", and any
			// other label clears it, which blocks submit again.
			String item = (String) roleAdapter.getItem(arg2);

			if (item.equals("学生")) {

				roleID = "6";

			} else if (item.equals("老师")) {

				roleID = "8";

			} else {

				roleID = "";
			}
		}

		// 未选中
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}
}
