/*
 * Shows the profile of the User passed in the "user" extra: avatar, name, mood, and a location
 * string read from local storage through UserService. It also opens the edit screens for those
 * fields. Avatar changes go through PhotoDialogUtil: request codes 0 and 1 feed an image Uri to
 * startPhotoZoom, and code 2 returns the cropped bitmap. That bitmap is shown, Base64-encoded and
 * posted by saveUserInfo(Map), then broadcast to other activities. On a "200" reply, sucListener
 * parses "info" into a User and stores it with the overloaded saveUserInfo(User). Results from the
 * edit screens only update the displayed text.
 */
package com.vellaza.activity.space.myprofile.profilesetup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.util.HaveSdCardUtil;
import com.vellaza.activity.util.ImageLoadUtil;
import com.vellaza.activity.util.PathUtils;
import com.vellaza.activity.util.PhotoDialogUtil;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.service.bean.user.User;
import com.vellaza.db.service.bean.user.UserLocationInfo;
import com.vellaza.db.service.user.UserService;
import com.vellaza.volley.VellaZaQequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息编辑
 */
@SuppressLint("NewApi")
public class Profile extends BaseActivity {
	private User user;
	private ImageView userimg;
	/**
	 * Request codes for the edit screens. They differ from the 0 to 2 used by the photo flow, so
	 * one switch in onActivityResult can route every result.
	 */
	public static final int EDIT_NAME_CODE = 1001;
	public static final int EDIT_MOOD_CODE = 1002;
	public static final int EDIT_LOCATION_CODE = 1003;
	private TextView displayNameView,moodView,locationView;
	private UserLocationInfo userLocation = null;
	private int secrateNumber = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);
		gestureDetector = new GestureDetector(this, onGestureListener);
		initViews();
		initEvents();
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void initViews() {
		setTitle("个人信息");
		// The "user" extra must be present, because the lines below dereference it without a
		// check.
		user = (User) getIntent().getSerializableExtra("user");
		userimg = (ImageView) findViewById(R.id.profile_page_head_image);
		//显示用户头像
		if(user.getImageUrl() != null){
			ImageLoadUtil image = new ImageLoadUtil(this);
			image.loadUserImageByVolley(userimg, user.getImageUrl(), user.getPhone(), 180, 180);
		}else{
			userimg.setBackgroundResource(R.drawable.user_default_img);
		}
		//显示昵称
		displayNameView = (TextView) findViewById(R.id.profile_page_display_name);
		displayNameView.setText(user.getUserName());
		//显示心情
		moodView = (TextView) findViewById(R.id.profile_page_mood_value);
		// A null or empty mood keeps the layout's text and greys it out.
		if(user.getMood() != null && !(user.getMood().length() == 0))
			moodView.setText(user.getMood());
		else
			moodView.setTextColor(getResources().getColor(R.color.gray3));
		//显示位置信息
		locationView = (TextView) findViewById(R.id.profile_page_location_value);
		UserService us = new UserService(this);
		userLocation = us.getUserLocation();
		// With no school the text is "未设置". With a school but no class it reads "county/school",
		// and with both it reads "county/school/class".
		if(userLocation != null){
			if(VellaZaUtils.isNull(userLocation.getSchoolName())){
				locationView.setText("未设置");
			}else if(VellaZaUtils.isNull(userLocation.getEclassName())){
				locationView.setText(userLocation.getCounty() + "/" + userLocation.getSchoolName());
			}else {
				locationView.setText(userLocation.getCounty() + "/" + userLocation.getSchoolName() + "/" + userLocation.getEclassName());
			}
		}else{
			locationView.setText("未设置");
		}
		// Created here, before initEvents attaches the avatar listener that calls it.
		photoDialog = new PhotoDialogUtil(this);
	}
	@Override
	protected void initEvents() {
		userimg.setOnClickListener(listener);
	}
	private PhotoDialogUtil photoDialog;

	// 单击出现头像选择的对话框 头像的点击事件
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.profile_page_head_image:
				photoDialog.showPhotoDialog();
				break;
			}
		}
	};
	/*
	 * 对话框上按钮的点击事件
	 */
	public void on_click(View v) {
		// Clicks on the photo dialog's buttons are forwarded to the helper that owns the dialog.
		photoDialog.on_click(v);
	}
	/**
	 * 获取图片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored for every request code, including the edit screens.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 0:
				// Request code 0 carries the image Uri in data.
				photoDialog.startPhotoZoom(data.getData());
				break;
			case 1:
				if (HaveSdCardUtil.hasSdcard()) {
					// Request code 1 reads the photo from a fixed cache file, the same one case 2
					// deletes after cropping.
					File tempFile = new File(PathUtils.ROOT_PATH_CACHE + "temp_faceImage.jpg");
					photoDialog.startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(getApplicationContext(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				// 获取新建文件对象
				final File tempFile = new File(PathUtils.ROOT_PATH_CACHE + "temp_faceImage.jpg");
				/*
				 * 如果存在该文件则删除掉
				 */
				if (tempFile.exists()) {
					// Deletion runs on a background thread, so it does not block this callback.
					// The file reference is final so the thread can capture it.
					new Thread() {
						public void run() {
							tempFile.delete();
						};
					}.start();
				}
				if (data != null) {// 有数据的返回时，裁剪头像的数据返回了
					Bundle extras = data.getExtras();
					if (extras != null && extras.getParcelable("data") != null) {
						Bitmap photo = extras.getParcelable("data");
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// Compressed as JPEG at quality 100, then Base64-encoded with DEFAULT
						// flags. That encoded string is the "imageUrl" value sent to the server
						// along with the suffix.
						photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						userimg.setImageBitmap(photo);
						String result = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
						//保存图片至服务器
						Map<String, String> map = new HashMap<>();
						map.put("imageUrl", result);
						map.put("suffix", "JPEG");
						saveUserInfo(map);
						//通知其他已运行的activity更新用户头像
						Intent intent = new Intent("update.user.broadcast.action");
						// The raw bitmap goes into the broadcast, so receivers can show it without
						// waiting for the server.
						intent.putExtra("bitmap", photo);
						sendBroadcast(intent);
					}
				}
				if (photoDialog.dialog != null) {
					// Closes the photo dialog whether or not a cropped image came back.
					photoDialog.dialog.cancel();// 隐藏对话框dialog
				}
				break;
			case EDIT_NAME_CODE:
				if(data != null){
					// Each edit screen returns its value under its own key: "name", "mood" or
					// "location".
					String value = data.getExtras().getString("name");
					displayNameView.setText(value);
				}
				break;
			case EDIT_MOOD_CODE:
				if(data != null){
					String value = data.getExtras().getString("mood");
					moodView.setText(value);
				}
				break;
			case EDIT_LOCATION_CODE:
				if(data != null){
					String value = data.getExtras().getString("location");
					locationView.setText(value);
				}
				break;
			}
		}
	}
	/**
	 * 提交用户头像信息到服务器
	 * @param map 请求参数
	 */
	private void saveUserInfo(Map<String, String> map){
		String url = VellaZaQequest.getUrlFromResources(this, R.string.update_user_api);
		// No error listener is given, and nothing is sent while offline, so a failed upload shows
		// no message here.
		HttpConnectionUtils connection = new HttpConnectionUtils(this, sucListener, null);
		if(connection.isConnect())
			connection.post(url,new JSONObject(map));
	}
	/**
	 * 更新用户信息成功事件
	 */
	private HttpSucListener<JSONObject> sucListener = new HttpSucListener<JSONObject>(this) {
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				String code = (String) response.getString("code");
				// Any other code shows the server's "code_msg". A JSON error is only logged.
				if ("200".equals(code)) {
					Log.d("更新后用户信息： ", response.toString());
					JSONObject obj = response.getJSONObject("info");
					Gson gson = new Gson();
					// This local User shadows the field, so the field is left unchanged and only
					// local storage gets the server's copy.
					User user = gson.fromJson(obj.toString(), User.class);
					saveUserInfo(user);
				} else {
					Toast.makeText(Profile.this, response.getString("code_msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * 保存用户信息到本地
	 * @param user
	 */
	private void saveUserInfo(User user){
		// Overload chosen by parameter type. It stores the User returned by the server after the
		// avatar upload.
		UserService userService = new UserService(this);
		userService.saveUser(user);
	}

	public void onclick(View v) {
		// Routes profile row clicks by view id. Each edit screen is started for a result, so its
		// reply comes back through onActivityResult.
		int id = v.getId();
		Intent intent = null;
		switch (id) {
		case R.id.profile_page_head_sculpture:
			photoDialog.showPhotoDialog();
			break;
		case R.id.profile_page_displayname:
			intent = new Intent(this,BaseInfoEditActivity.class);
			// The edit screen receives the id of the field's value view and its current text.
			intent.putExtra("id", R.id.profile_page_display_name);
			intent.putExtra("value", (String)displayNameView.getText());
			startActivityForResult(intent, EDIT_NAME_CODE);
			this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.profile_page_location:
			intent = new Intent(this,LocationActivity.class);
	    	Bundle mBundle = new Bundle();
	    	// LocationActivity receives the whole User serialized. Its "location" result then
	    	// replaces locationView's text.
	    	mBundle.putSerializable("user", user);
	    	intent.putExtras(mBundle);
			startActivityForResult(intent, EDIT_LOCATION_CODE);
			this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.profile_page_mood:
			intent = new Intent(this,BaseInfoEditActivity.class);
			intent.putExtra("id", R.id.profile_page_mood_value);
			intent.putExtra("value", (String)moodView.getText());
			startActivityForResult(intent, EDIT_MOOD_CODE);
			this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.profile_page_changepassword:
			intent = new Intent(this,ChangePasswordActivity.class);
			// The password screen is started without a request code, so it returns nothing here.
			startActivity(intent);
			this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}
	}
}
