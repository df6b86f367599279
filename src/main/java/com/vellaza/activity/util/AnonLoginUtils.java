/*
 * Decides at startup whether to sign in as an anonymous guest or open the login screen.
 * checkAnonLogin asks the server whether the site is public and falls back to the locally stored
 * setting through defaultIsAllowRegister on a non-200 code, an empty flag, a parse error, a
 * request error or no connection. anonLogin then requests a guest account; on code 200 the user,
 * login marks, token and anonymous password are stored, cookies are synced and the home screen
 * opens. goHome and goLogin each finish the calling activity.
 */
package com.vellaza.activity.util;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.vellaza.R;
import com.vellaza.activity.MainActivity;
import com.vellaza.activity.login.VellaZaLogin;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpErrListener;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.service.bean.user.User;
import com.vellaza.db.service.user.UserService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 匿名登录
 */
public class AnonLoginUtils {
	
	private Activity activity;
	private HttpSucListener<JSONObject> loginSucListener;
	private HttpErrListener errListener;
	/**
	 * Set by checkAnonLogin and reused by anonLogin in its query string, so checkAnonLogin has to
	 * run first.
	 */
	private String siteID;
	
	public AnonLoginUtils(Activity activity){
		// Handles the guest-login response; code 200 carries the user as the info object.
		loginSucListener = new HttpSucListener<JSONObject>(this.activity){
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				try {
					String code = response.getString("code");
					if("200".equals(code)){
						JSONObject obj = response.getJSONObject("info");
						Gson gson = new Gson();
						// Gson maps the fields of the info object onto a User.
						User user = gson.fromJson(obj.toString(), User.class);
						saveUserInfo(user);
						TouchActivityManagerUtil.signLoginMark(AnonLoginUtils.this.activity);
						TouchActivityManagerUtil.anonLoginMark(AnonLoginUtils.this.activity);	//标记是匿名登录的账户
						TouchActivityManagerUtil.setFirstIn(AnonLoginUtils.this.activity);
						// as a login does: the guest's own token and type, not those of the user before
						TouchActivityManagerUtil.saveAccessToken(AnonLoginUtils.this.activity, user.getAccessToken(), user.getType());
						
						// The password stored for the guest is the anonymous password from
						// VellaZaUtils.
						String anonPassword = VellaZaUtils.getAnonPassword(AnonLoginUtils.this.activity);
						TouchActivityManagerUtil.saveUserPassword(AnonLoginUtils.this.activity, anonPassword);
						
						// synCookies does not use its url argument, so the empty string has no
						// effect there.
						CookieUtils.getInstance(AnonLoginUtils.this.activity).synCookies("");//登录成功以后，同步服务器的cookie
						goHome();
					}else if("3120".equals(code)){
						goLogin();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					goLogin();
				}
			}
		};
		
		// Any failure of the guest-login request leads to the login screen.
		errListener = new HttpErrListener(this.activity){
			@Override
			public void onErrorResponse(VolleyError error) {
				goLogin();
			}
		};
		
		this.activity = activity;
	}
	
	/**
	 * 执行匿名登录逻辑，先判断后台是否允许指定的匿名登录，如果允许就登录，不允许，就跳转到登录页面
	 */
    public void checkAnonLogin(){
    	
    	// The check URL is the configured API with "/" and the site ID appended.
    	String url = activity.getResources().getString(R.string.check_register_api);
    	siteID = VellaZaUtils.getSiteID(activity);
    	
    	HttpConnectionUtils connection = new HttpConnectionUtils(activity, new HttpSucListener<JSONObject>(activity){
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				
				try {
					String code = (String) response.get("code");
					if("200".equals(code)){
						JSONObject info = response.getJSONObject("info");
						// A value of "Y" allows guest login, any other non-empty value opens the
						// login screen, and an empty value falls back to the local setting; a
						// missing key throws JSONException and also falls back.
						String isPublic = info.getString("sIspublic");
						if(isPublic != null && isPublic.length() > 0 ){
							if("Y".equals(isPublic)){	//是
								anonLogin();
							}else{
								goLogin();
							}
						}else {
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
		}, new HttpErrListener(activity){
			@Override
			public void onErrorResponse(VolleyError error) {
				// The local fallback runs before the superclass error handling.
				defaultIsAllowRegister();
				super.onErrorResponse(error);
			}
		});
    	
    	// Without a network connection the local setting decides directly.
    	if(connection.isConnect()){
    		connection.get(url+"/"+siteID);
    	}else{
    		defaultIsAllowRegister();
    	}
    	
	}
    
    /**
     * 判断是否允许注册（默认情况）
     */
    private void defaultIsAllowRegister(){
    	boolean isPublic = VellaZaUtils.IsSitePublic(activity);
		if(isPublic){
			anonLogin();
		}else{
			goLogin();
		}
    }
    
    /**
     * 匿名登录
     */
    private void anonLogin(){
    	String url = activity.getResources().getString(R.string.anon_login_api);
		HttpConnectionUtils util = new HttpConnectionUtils(activity, loginSucListener, errListener);
		if(util.isConnect()){
			// The site ID is sent as the siteID query parameter.
			util.get(url+"?siteID="+siteID);
		}else{
			goLogin();
		}
    }
    
    /**
     * 保存用户登录信息
     * @param user
     */
    private void saveUserInfo(User user){
		UserService userService = new UserService(activity);
		userService.saveUser(user);
	}
	
	/**
	 * 跳转到首页
	 */
	private void goHome() {
		Intent intent = new Intent(activity,MainActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing MainActivity in the task,
		// and finish() closes this one as well.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}
	
	/**
	 * 登录页面
	 */
	private void goLogin(){
		Intent intent = new Intent();
		intent.setClass(activity, VellaZaLogin.class);
		activity.startActivity(intent);
		activity.finish();
	}
}
