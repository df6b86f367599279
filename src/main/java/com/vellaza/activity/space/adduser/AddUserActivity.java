/*
 * Collects a phone number and sends it as a GET request to the endpoint named by
 * update_user_type_api, then acts on the "code" field of the JSON reply. Code "200" shows a
 * success dialog. Code "3102" offers to open CreateUserActivity with the returned phone in its
 * extras. Any other code shows "code_msg" in a toast. The click listener checks the input before
 * create builds the request, and updateSucListener handles the reply.
 */
package com.vellaza.activity.space.adduser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.volley.VellaZaQequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddUserActivity extends BaseActivity {

	private EditText phoneEditText;

	private Button createBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_add_user);

		// initViews must run before initEvents, because initEvents attaches the listener to
		// createBtn, which stays null until it is found there.
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		setTitle("添加试用用户");

		phoneEditText = (EditText) findViewById(R.id.profile_add_user_phone);

		createBtn = (Button) findViewById(R.id.profile_add_user_create);
	}

	@Override
	protected void initEvents() {
		createBtn.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.profile_add_user_create:

				String phone = phoneEditText.getText().toString();

				// Only a zero-length string is rejected; the text is not trimmed, so spaces are
				// sent as typed.
				if (phone.length() == 0) {

					showShortToast("手机号不能为空.");
					return;
				}

				create(phone);
				break;
			}
		}
	};

	private void create(String phone) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phone", phone);

		String url = VellaZaQequest.getUrlFromResources(this,
				R.string.update_user_type_api);

		HttpConnectionUtils connection = new HttpConnectionUtils(this,
				updateSucListener, null);

		// With no connection nothing is sent and only a toast is shown, so updateSucListener is
		// never reached.
		if (connection.isConnect()) {

			connection.get(url, map);

		} else {
			Toast.makeText(this, R.string.connection_close, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private HttpSucListener<JSONObject> updateSucListener = new HttpSucListener<JSONObject>(
			this) {

		public void onResponse(JSONObject response) {

			super.onResponse(response);

			try {

				String code = response.getString("code");
				
				if("200".equals(code)) {
					
					new AlertDialog.Builder(AddUserActivity.this)
					.setTitle("提示")
					.setMessage("添加成功")
					.setPositiveButton("确定", null)
					.show();
				} else if("3102".equals(code)) {
					 // The phone is taken from the reply rather than the input field, and is final
					 // so the dialog's button listener can put it in the extras.
					 final String phone = response.getString("phone");
					
					new AlertDialog.Builder(AddUserActivity.this)
					.setTitle("提示")
					.setMessage("是否要创建用户：" + phone)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							Intent intent = new Intent(AddUserActivity.this,CreateUserActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("phone", phone);
							intent.putExtras(bundle);
							AddUserActivity.this.startActivity(intent);
						}
					})
					.setNegativeButton("返回", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					})
					.show();
					
				} else {

					Toast.makeText(AddUserActivity.this,
							response.getString("code_msg"), Toast.LENGTH_SHORT)
							.show();
				}

			} catch (JSONException e) {
				// A missing "code", "phone" or "code_msg" key lands here, which only prints the
				// stack trace and shows the user nothing.
				e.printStackTrace();
			}
		}
	};
}
