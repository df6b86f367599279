/*
 * Runs the login screen. It fills in credentials from an "auto" launch intent, from the last
 * remembered local user, or from what the user types. The password is hashed with MD5 and posted
 * with the phone and site ID to the login endpoint; an anonymous session also sends its stored
 * user ID as sourceID. On code "200", sucListener saves the returned user and hashed password,
 * sets the session marks and access token, then opens MainActivity or, for an anonymous user,
 * sends refresh broadcasts before finishing. A separate GET decides whether the register link
 * shows. A drop-down popup lists stored users for picking or deleting.
 */
package com.vellaza.activity.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.vellaza.R;
import com.vellaza.activity.MainActivity;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.login.forgetpassword.ForgetPasswordActivity;
import com.vellaza.activity.login.register.RegisterActivity;
import com.vellaza.activity.util.CookieUtils;
import com.vellaza.activity.util.ImageLoadUtil;
import com.vellaza.activity.util.LoadingDialogUtil;
import com.vellaza.activity.util.MD5Util;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpErrListener;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.service.bean.user.User;
import com.vellaza.db.service.user.UserService;
import com.vellaza.volley.VellaZaQequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class VellaZaLogin extends BaseActivity {
	private EditText passwordView;
	private EditText userNameView;
	private String password;
	private String userName;
	/**
	 * Shake animation played on an input left empty when Submit is pressed.
	 */
	private Animation anim = null;
	/**
	 * Created lazily in userLogin and dismissed by both response listeners; those listeners are
	 * only attached in userLogin, so the dialog exists whenever they run.
	 */
	private LoadingDialogUtil loadingDialog = null;
	private TextView registerView;
	private TextView displayNameView;
	private ImageView imageView;
	private UserService userService = null;
	/**
	 * True when the current session is anonymous. It decides whether register is started for a
	 * result and whether a successful login opens MainActivity or sends broadcasts instead.
	 */
	private boolean isAnonUser = false;
	/**
	 * Stays null until the first drop-down click that finds stored users; set back to null when
	 * the last stored user is deleted, so the next click rebuilds it from the database.
	 */
	private PopupWindow popView;
	private UserDropDownAdapter dropDownAdapter;
	private SharedPreferences sp;

	@SuppressLint({ "NewApi", "WorldReadableFiles" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		gestureDetector = new GestureDetector(this, onGestureListener);
		// initViews must run before initEvents, which attaches a listener to registerView.
		// isAllowRegister comes last because its callbacks change registerView's visibility.
		initViews();
		initEvents();
		isAllowRegister();
	}

	@Override
	protected void initViews() {
		setTitle("登录");
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		userService = new UserService(this);
	    imageView = (ImageView) findViewById(R.id.login_head_sculpture);
		displayNameView = (TextView) findViewById(R.id.login_userdisplayname);
		userNameView = (EditText) findViewById(R.id.login_username);
		passwordView = (EditText) findViewById(R.id.login_password);
		registerView = (TextView) findViewById(R.id.login_register);
		anim = AnimationUtils.loadAnimation(this, R.anim.shake);
			// An "auto" launch carries the plain username and password as extras; the fields are
			// filled and a login is sent at once, without any tap.
			if("auto".equals(getIntent().getStringExtra("loginType")))	{
				String userName = getIntent().getStringExtra("userName");
				String password = getIntent().getStringExtra("password");
				userNameView.setText(userName);
				passwordView.setText(password);
				userLogin(userName,password);
			}else{
				// If the session is not anonymous, the fields are prefilled from the user whose
				// phone was saved under USER_NAME by an earlier login.
				isAnonUser = TouchActivityManagerUtil.isCurrentAnonUser(this);
				if(!isAnonUser){
					String str = sp.getString("USER_NAME", "");
					User user = null;
					// With no saved name, the lookup is skipped, user stays null and the fields
					// are left blank.
					if(str!=""){
						user = userService.getUser(str);
					}
					if(user!=null){
						ImageLoadUtil image = new ImageLoadUtil(this);
						image.loadUserImageByVolley((ImageView) findViewById(R.id.login_head_sculpture), user.getImageUrl(), user.getPhone(), 200, 200);
						displayNameView.setText(user.getUserName());
						userNameView.setText(user.getPhone());
					}
				}
				// Shows the link early from the local flag; the server check in isAllowRegister
				// may later hide it.
				if (VellaZaUtils.IsSitePublic(this)) {
					registerView.setVisibility(View.VISIBLE);
				}

			}
	}
	
	/**
	 * Fallback used whenever the server answer is missing or unusable. It can only show the link,
	 * never hide it, so a link already shown stays visible.
	 */
	private void defaultIsAllowRegister(){
		boolean isPublic = VellaZaUtils.IsSitePublic(this);
		if(isPublic){
		  registerView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sends a GET to check_register_api + "/" + siteID. With code "200", info.sIspublic "Y" shows
	 * the link and any other non-empty value hides it. For example, "N" sets GONE even on a
	 * locally public site. An empty value, another code, a JSON error, a network error or no
	 * connection all fall back to the local flag.
	 */
	private void isAllowRegister() {
		String url = this.getResources().getString(R.string.check_register_api);
		String siteID = VellaZaUtils.getSiteID(this);
		HttpConnectionUtils connection = new HttpConnectionUtils(this,
				new HttpSucListener<JSONObject>(this) {

					@Override
					public void onResponse(JSONObject response) {
						super.onResponse(response);
							String code;
							try {
								code = (String) response.get("code");
								if("200".equals(code)){
									JSONObject json = response.getJSONObject("info");
									String isPublic = json.getString("sIspublic");
									if(isPublic !=null && isPublic.length()>0){
										if("Y".equals(isPublic)){
											registerView.setVisibility(View.VISIBLE);
										}else{
											registerView.setVisibility(View.GONE);
										}
									}else{
										defaultIsAllowRegister();
									}
								}else{
									defaultIsAllowRegister();
								}
							} catch (JSONException e) {
								defaultIsAllowRegister();
								e.printStackTrace();
							}
					}

				}, new HttpErrListener(this){

					@Override
					public void onErrorResponse(VolleyError error) {
						// The fallback runs before the base error handling.
						defaultIsAllowRegister();
						super.onErrorResponse(error);
					}
					
				});
		// With no connection the request is skipped; the local flag is applied and a toast is
		// shown.
		if(connection.isConnect()){
			connection.get(url + "/" + siteID);
		}else{
			defaultIsAllowRegister();
			showShortToast(getResources().getString(R.string.connection_close));
		}
	}

	@Override
	protected void initEvents() {
		registerView.setOnClickListener(listener);

		TextView forgetpassword = (TextView) findViewById(R.id.login_forgetpassword);
		forgetpassword.setOnClickListener(listener);
		Button submit = (Button) findViewById(R.id.login_submit);
		submit.setOnClickListener(listener);
		
		ImageButton button = (ImageButton) findViewById(R.id.login_dropdown_button);
		button.setOnClickListener(listener);
	}

	/**
	 * One shared listener for the register link, forgot-password link, Submit button and drop-down
	 * button, chosen by view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			int objId = v.getId();
			switch (objId) {
			case R.id.login_register:
				intent = new Intent(VellaZaLogin.this, RegisterActivity.class);
				// An anonymous user starts registration for a result with request code 1, so
				// onActivityResult can log in with the new account. Other users just open it with
				// a slide transition.
				if (isAnonUser) {
					startActivityForResult(intent, 1);
				} else {
					VellaZaLogin.this.startActivity(intent);
					VellaZaLogin.this.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				}
				break;
			case R.id.login_submit:
				// isFastDoubleClick makes repeated quick taps do nothing, so only one login is
				// sent.
				if(!TouchActivityManagerUtil.isFastDoubleClick()){
			    userName = userNameView.getText().toString();
				password = passwordView.getText().toString();
				// The break inside each branch leaves the switch before userLogin. Because the
				// username is checked first, when both fields are empty only the username field
				// shakes.
				if (VellaZaUtils.isNull(userName)) {
					userNameView.startAnimation(anim);
					Toast.makeText(getApplicationContext(), "用户账号不能为空.",Toast.LENGTH_SHORT).show();
					break;
				} else if (VellaZaUtils.isNull(password)) {
					passwordView.startAnimation(anim);
					Toast.makeText(getApplicationContext(), "密码不能为空.",Toast.LENGTH_SHORT).show();
					break;
				}
				userLogin(userName, password);
			}
				break;
			case R.id.login_forgetpassword:
				intent = new Intent(VellaZaLogin.this,ForgetPasswordActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				break;
			case R.id.login_dropdown_button:
				// An existing popup is toggled. Otherwise one is built from the database only when
				// at least one user is stored; if none are, a "no login records" toast is shown.
				if (popView != null) {
					if(!popView.isShowing()){
						popView.showAsDropDown(userNameView);
					}else{
						popView.dismiss();
					}
				}else{
					List<User> list = userService.listUser();
					if(list.size()>0){
						initPopView(list);
						// A freshly built popup is never showing yet, so this branch shows it.
						if(!popView.isShowing()){
							popView.showAsDropDown(userNameView);
						}else{
							popView.dismiss();
						}
					}else{
						Toast.makeText(VellaZaLogin.this, "无登录记录", Toast.LENGTH_LONG).show();
					}
				}
			default:
				break;
			}
		}

	};

	/**
	 * On a failed login, the field is re-read from stored state, because onActivityResult may have
	 * forced it to true, and the dialog is closed.
	 */
	private HttpErrListener errorListener =new HttpErrListener(this) {

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			isAnonUser = TouchActivityManagerUtil.isCurrentAnonUser(VellaZaLogin.this);
			loadingDialog.dismiss();
		}
		
	};

	
	/**
	 * Handles the login reply. Any code other than "200" leaves the screen open with a message.
	 */
	private HttpSucListener<JSONObject> sucListener = new HttpSucListener<JSONObject>(this){
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
					String code;
					try {
						code = response.getString("code");
						Intent intent;
						if ("200".equals(code)) {
							JSONObject json = response.getJSONObject("info");
							// Defaults to an empty string when absent; it is passed on only in the
							// my-learning broadcast.
							String buyBookIDs = "";
							if(response.has("buyBookIDs")){
								buyBookIDs = response.getString("buyBookIDs");
							}
							Gson gson = new Gson();
							// Gson maps the "info" object onto User by field name; its access
							// token and type are stored below.
							User user = gson.fromJson(json.toString(),User.class);
							saveUserInfo(user);
							// The password field holds the MD5 hex set in userLogin, so PASSWORD
							// stores the hash, not the typed text.
							saveUserPassword(userName, password);
							TouchActivityManagerUtil.signLoginMark(VellaZaLogin.this);
							TouchActivityManagerUtil.setAnonMark(VellaZaLogin.this);
							TouchActivityManagerUtil.setFirstIn(VellaZaLogin.this);
							TouchActivityManagerUtil.saveAccessToken(VellaZaLogin.this, user.getAccessToken(), user.getType());
							VellaZaUtils.saveUserOperation(VellaZaLogin.this, userName, "0004", userName);
							CookieUtils.getInstance(VellaZaLogin.this).synCookies("");
							// A non-anonymous user goes to MainActivity with CLEAR_TOP. An
							// anonymous user gets five broadcasts so other screens refresh; the
							// catalogue and learning ones carry refleshType "anonToLogin".
							if (!isAnonUser) {
								intent = new Intent(VellaZaLogin.this,
										MainActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							} else {
								intent = new Intent("update.user.broadcast.action");
								sendBroadcast(intent);
								intent = new Intent("reflesh.catelogue.broadcast.action");
								 intent.putExtra("refleshType", "anonToLogin");
								sendBroadcast(intent);
								intent = new Intent("reflesh.mylearning.broadcast.action");
								 intent.putExtra("refleshType", "anonToLogin");
								 intent.putExtra("buyBookIDs", buyBookIDs);
								sendBroadcast(intent);
								intent = new Intent("bookshop.broadcast.action");
								sendBroadcast(intent);
								intent = new Intent("forum.broadcast.action");
								sendBroadcast(intent);	
							}
							// Both paths clear the anonymous flag and close this screen.
							isAnonUser = false;
							VellaZaLogin.this.finish();
							VellaZaLogin.this.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
						} else if ("3102".equals(code)) {
							Toast.makeText(VellaZaLogin.this,
									"用户账号不存在,请重新输入.", Toast.LENGTH_SHORT)
									.show();
						} else if ("3103".equals(code)) {
							Toast.makeText(VellaZaLogin.this,
									"密码输入错误,请重新输入.", Toast.LENGTH_SHORT)
									.show();
						}else if ("3120".equals(code)) {
							showShortToast("权限不足.");
						} else {
							Toast.makeText(VellaZaLogin.this,
									response.getString("code_msg"),
									Toast.LENGTH_SHORT).show();
						}
						// Closes the dialog on every path that does not throw, including after
						// finish on success.
						loadingDialog.dismiss();
					} catch (JSONException e) {
						// A reply without "code", or a "200" reply without "info", ends here: the
						// dialog closes and a "login failed" toast is shown.
						loadingDialog.dismiss();
						showShortToast("登录失败.");
						e.printStackTrace();
					}
			
		}
	};
	/**
	 * Request code 1 is the registration started for an anonymous user. resultCode is not checked;
	 * only non-null data with loginType "auto" triggers a login. isAnonUser is forced true so
	 * success sends broadcasts instead of opening MainActivity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (data != null) {
				if ("auto".equals(data.getStringExtra("loginType"))) {
					String userName = data.getStringExtra("userName");
					String password = data.getStringExtra("password");
					userNameView.setText(userName);
					passwordView.setText(password);
					isAnonUser = true;
					userLogin(userName, password);
				}
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		// Resets the action bar background to fully opaque (alpha 255) on every resume.
		Drawable d = getResources().getDrawable(R.drawable.top_navigation_bg);
		d.setAlpha(255);
		actionBar.setBackgroundDrawable(d);
		super.onResume();
	}

	/**
	 * 登陆
	 * 
	 * @param userName
	 * @param password
	 */
	public void userLogin(String userName, String password) {
		// Kept in a field because sucListener reads userName for saving the password and logging
		// the operation.
		this.userName = userName;
		MD5Util md = new MD5Util();
		// Only the MD5 hex of the password goes into the request body.
		String passwordStr = md.GetMD5Code(password);
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", userName);
		params.put("password", passwordStr);
		HttpConnectionUtils connection = new HttpConnectionUtils(VellaZaLogin.this,sucListener,errorListener);
		if(connection.isConnect()){
			// The dialog is built once and reused for later attempts.
			if(loadingDialog == null){
				loadingDialog = LoadingDialogUtil.createSquareDialog(this,"正在登录...");
			}
			loadingDialog.show();
			String url = VellaZaQequest.getUrlFromResources(this, R.string.login_api);
			// Example: if login_api resolves to ".../login", site "S1" and anonymous user ID "U7"
			// give ".../login?siteID=S1&sourceID=U7". The local isAnonUser below hides the field
			// of the same name and leaves it unchanged.
			url = url + "?siteID=" + VellaZaUtils.getSiteID(this);
			boolean isAnonUser = TouchActivityManagerUtil.isCurrentAnonUser(this);
			if(isAnonUser){
				String userID = getSharedPreferences("userInfo", MODE_PRIVATE).getString("USER_ID", "");
				url = url + "&sourceID=" + userID;
				System.out.println("current user is anon,user id :" + userID);
			}
			connection.post(url, new JSONObject(params));
			// 登录成功后才保存(sucListener), 失败时保留原账号的密码
			this.password = passwordStr;
		}else{
			// Offline, no request is sent; the field is re-synced with the stored anonymous state
			// and a toast is shown.
			this.isAnonUser = TouchActivityManagerUtil.isCurrentAnonUser(this);
			Toast.makeText(this, R.string.connection_close, Toast.LENGTH_SHORT).show();
		}
	}
	

	private void saveUserInfo(User user) {
		UserService userService = new UserService(this);
		userService.saveUser(user);
	}

	/**
	 * Writes only the PASSWORD key; commit writes to storage synchronously before returning.
	 */
	private void saveUserPassword(String userName, String password) {
		SharedPreferences sp = getSharedPreferences("userInfo",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("PASSWORD", password);
		editor.commit();
	}

	/**
	 * Builds one row per stored user, with the phone under "name" and a delete icon. The popup is
	 * as wide as userNameView, which is only measured after layout; it is called from clicks, so
	 * layout has already happened.
	 */
	private void initPopView(List<User> usernames) {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < usernames.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", usernames.get(i).getPhone());
			map.put("drawable", R.drawable.xicon);
			list.add(map);
		}
		dropDownAdapter = new UserDropDownAdapter(this, list,
				R.layout.dropdown_item, new String[] { "name", "drawable" },
				new int[] { R.id.dropdown_textview, R.id.dropdown_delete });
		ListView listView = new ListView(this);
		listView.setAdapter(dropDownAdapter);
		popView = new PopupWindow(listView, userNameView.getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popView.setFocusable(true);
		// Focusable and outside-touchable with a background drawable, so a tap outside the list
		// closes the popup.
		popView.setOutsideTouchable(true);
		popView.setBackgroundDrawable(getResources().getDrawable(R.color.white));
	}
	
	/**
	 * Holds a row's text and delete button in the row view's tag, so recycled rows skip
	 * findViewById.
	 */
	public final class ViewHolder{
        private ImageButton btn;
        private TextView tv;
    }
	
	/**
	 * Overrides getView so each row gets its own pick and delete handlers, beyond the plain text
	 * and image binding.
	 */
	class UserDropDownAdapter extends SimpleAdapter{
		private List<HashMap<String, Object>> data;
		public UserDropDownAdapter(Context context,
				List<HashMap<String, Object>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data == null ? null : (HashMap<String, Object>)data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated only when no recycled view is passed in; otherwise the cached
			// holder is reused.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(VellaZaLogin.this).inflate(R.layout.dropdown_item, null);
				holder.btn = (ImageButton) convertView.findViewById(R.id.dropdown_delete);
	            holder.tv = (TextView) convertView.findViewById(R.id.dropdown_textview);
	            convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			final HashMap<String, Object> item = (HashMap<String, Object>) getItem(position);
			if (item != null) {
				final String username = item.get("name").toString();
				holder.tv.setText(username);
				holder.tv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Picking a stored phone fills the screen from the database. If the record
						// is gone, the name, hint and avatar are reset to defaults. The popup
						// closes either way.
						User user = userService.getUser(username);
						if(user!=null){
							userNameView.setText(username);
							displayNameView.setText(user.getUserName());
							ImageLoadUtil image = new ImageLoadUtil(VellaZaLogin.this);
							image.loadUserImageByVolley((ImageView) findViewById(R.id.login_head_sculpture), user.getImageUrl(), user.getPhone(), 200, 200);
						}else{
							userNameView.setHint(R.string.login_username_remind);
							displayNameView.setText(R.string.login_userdisplayname);
							imageView.setImageResource(R.drawable.user_default_img);
						}
						popView.dismiss();
					}
				});
				holder.btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Deletes the stored user by phone. If it is the last logged-in user in
						// preferences, its nine session keys are removed so initViews will not
						// prefill it again.
						if(!TouchActivityManagerUtil.isFastDoubleClick()){
							User user = new User();
							user.setPhone(username);
							userService.delete(user);
							if(username.equals(sp.getString("USER_NAME", ""))){
								SharedPreferences.Editor editor = sp.edit();
								editor.remove("USER_ID");
								editor.remove("USER_NAME");
								editor.remove("PASSWORD");
								editor.remove("DISPLAY_NAME");
								editor.remove("IMAGE_URL");
								editor.remove("HAS_HISTORY");
								editor.remove("LOCATION");
								editor.remove("ROLE_ID");
								editor.remove("ROLE_NAME");
								editor.commit();
							}
							List<User> list = userService.listUser();
							if(list.size()>0){
								popView.dismiss();
								// The popup is rebuilt rather than refreshed; the old one is
								// dismissed first so only one is on screen.
								initPopView(list);
								popView.showAsDropDown(userNameView);
							}else{
								userNameView.setText(null);
								displayNameView.setText(R.string.login_userdisplayname);
								imageView.setImageResource(R.drawable.user_default_img);
								popView.dismiss();
								// Clearing popView makes the next drop-down click query the
								// database again, which shows the "no login records" toast.
								popView = null;
							}
						}
					}
				});
			}
			
			return convertView;
		}
		
	}
	
}
