/*
 * Runs the settings screen: it opens the sub-pages, checks the server for a newer app version, and
 * logs the user out. Logout goes through several steps in order. A confirm dialog starts
 * LogOutFileDeleteTask, which deletes local folders in the background. When it finishes, it posts
 * GO_FILE_DELETE to mHandler, which calls doLogOut and then userLogout. userLogout sends the
 * logout request. Success, error and no connection all end in logoutDone, which wipes the stored
 * account data and opens UnLoginActivity.
 */
package com.vellaza.activity.space.setup;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.widget.TableRow;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.login.UnLoginActivity;
import com.vellaza.activity.space.myprofile.profilesetup.ChangePasswordActivity;
import com.vellaza.activity.space.setup.news.NewsActivity;
import com.vellaza.activity.space.setup.update.UpdateManager;
import com.vellaza.activity.util.CookieUtils;
import com.vellaza.activity.util.LoadingDialogUtil;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpErrListener;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.DatabaseHelper;
import com.vellaza.db.service.bean.AppInfo;
import com.vellaza.volley.VellaZaQequest;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "SdCardPath", "HandlerLeak" })
public class Setup extends BaseActivity {

	// Message code that LogOutFileDeleteTask posts once the files are gone; it is the only code
	// mHandler handles.
	private static final int GO_FILE_DELETE = 4001;
	
	// Moves the rest of logout onto the main thread, because the network call, the dialog and
	// starting an activity must not run from the background task.
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case GO_FILE_DELETE:
				doLogOut();
				break;
			
			}
			
		}
	};
	
	private LoadingDialogUtil loadingDialog = null;
	
	// Settings row for app sharing; initViews hides it for some sites.
	private TableRow shareRow = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup);
		gestureDetector = new GestureDetector(this, onGestureListener);
		initViews();
		initEvents();
	}
	
	@Override
	protected void initViews() {
		setTitle("设置");
		shareRow = (TableRow) findViewById(R.id.me_page_row6);
		String noMoreSite = VellaZaUtils.getNoMoreSite(this);
		String siteID = VellaZaUtils.getSiteID(this);
		// A plain substring test: with noMoreSite "12,34" and siteID "34", the share row is
		// removed.
		if (noMoreSite.contains(siteID)) {
			shareRow.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initEvents() {
		
	}
	
	/**
	 * 修改密码(我的资料设置)
	 * @param v
	 */
	public void password(View v){
		Intent intent = new Intent(this, ChangePasswordActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * 消息通知页面
	 * @param v
	 */
	public void news(View v){
		Intent intent = new Intent(this, NewsActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * 意见反馈页面
	 * @param v
	 */
	public void feedback(View v){
		Intent intent = new Intent(this, FeedBack.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * 应用分享页面
	 * @param v
	 */
	public void share(View v){
		Intent intent = new Intent(this, ShareAppActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * 关于页面
	 * @param v
	 */
	public void about(View v){
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * 帮助页面
	 * @param v
	 */
	public void help(View v){
		Intent intent = new Intent(this, HelpActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	
	//检查更新
	/**
	 * get方法接受后台返回最新版本json,并与本地版本比较
	 */
	private HttpSucListener<JSONObject> versionsucListener = new HttpSucListener<JSONObject>(this) {
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				String code = response.getString("code");
				if("200".equals(code)){
					
					JSONObject obj = response.getJSONObject("info");
					
					Gson gson = new Gson();
					
					AppInfo app = gson.fromJson(obj.toString(), AppInfo.class);
					comparisionVersion(app);
					VellaZaUtils.saveUserOperation(Setup.this,"0010","");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	};
	// Does nothing beyond the base error handling, so a failed version check shows no message from
	// this screen.
	private HttpErrListener errlistner = new HttpErrListener(this){

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
		}
		
	};
	
	/**
	 * 在服务器上做检查更新按钮
	 */
	public void check(View v){
		
		// Sends the platform and the current site ID as query parameters, e.g.
		// "?os=android&siteID=34". With no connection it shows a toast and sends no request.
		String url = VellaZaQequest.getUrlFromResources(this, R.string.check_version_api);
		url += "?os=android&siteID=" + VellaZaUtils.getSiteID(this);
		
		
		HttpConnectionUtils connection = new HttpConnectionUtils(this, versionsucListener, errlistner);
		
		if(connection.isConnect()){
			
			connection.get(url);
			
		}else{
			
			Toast.makeText(this, R.string.connection_close, Toast.LENGTH_SHORT).show();
			
		}
		
	}
	
	/** 版本比较 */
	private void comparisionVersion(AppInfo app){
				
		// UpdateManager decides whether an update is offered; only a false result produces the "no
		// update" toast here.
		UpdateManager manager = new UpdateManager(this);
		// 检查软件更新
		boolean isupdate =  manager.checkUpdate(app);
		
		if(!isupdate){
			Toast.makeText(this, R.string.soft_update_no, Toast.LENGTH_LONG).show();
		}
	}
	
	
	
	/** 退出用户 */
	public void logout(View v){
		// The application context is handed to the task so that it does not hold this activity
		// while deleting files.
		final Context context = getApplicationContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("退出账户")
				.setMessage("退出账户会清空应用账户数据,确定要退出账户吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LogOutFileDeleteTask deleteFile = new LogOutFileDeleteTask(context);
						deleteFile.execute();
					}
				})
				
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				
				
				
		builder.show();
	}
	
	/** 退出空间，并清空该空间内的所有文件 */
	private class LogOutFileDeleteTask extends AsyncTask<Integer, Integer, String>{
		
		private Context context = null;
		
		public LogOutFileDeleteTask(Context context){
			this.context = context;
		}
		
		public LogOutFileDeleteTask(){
			this(null);
		}
		
		@Override
		protected String doInBackground(Integer... params) {
			
			VellaZaUtils.deleteLocalFile("encrypt/");
			
			VellaZaUtils.deleteLocalFile("tocs/");
			
			// Uses the context from the one-argument constructor; the dialog passes the
			// application context.
			VellaZaUtils.delete(context.getCacheDir().getAbsolutePath());
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			mHandler.sendEmptyMessage(GO_FILE_DELETE);
		}
		
		
		
	}

	private void doLogOut(){
		userLogout();
	}
	
	private void userLogout(){
		String url = VellaZaQequest.getUrlFromResources(this, R.string.logout_api);
		HttpConnectionUtils connection = new HttpConnectionUtils(this, logoutSucListener, errListener);
		// The loading dialog is made once and reused. logoutDone relies on this call having run so
		// that it can dismiss the dialog.
		if(loadingDialog == null){
			loadingDialog = LoadingDialogUtil.createSquareDialog(this, "正在退出...");
		}
		loadingDialog.show();
		if(connection.isConnect()){
			connection.get(url);
		}else{
			// Offline logout skips the server and clears local data at once.
			logoutDone();
		}
	}
	
	// The response body is ignored. Any reply from the server counts as logged out.
	private HttpSucListener<JSONObject> logoutSucListener = new HttpSucListener<JSONObject>(this) {
		@Override
		public void onResponse(JSONObject response) {
			logoutDone();
		}
	};
	
	// A failed request still completes logout locally, so the user is never left logged in.
	private HttpErrListener errListener = new HttpErrListener(this) {
		@Override
		public void onErrorResponse(VolleyError error) {
			logoutDone();
		}
	};
	
	// Clears cookies, database tables and the "userInfo" preferences. PLAYER_VERSION is read
	// before the clear and written back afterwards, default "1.0", so it is the one value that
	// survives logout.
	private void logoutDone(){
		CookieUtils.getInstance(this).clearCookieMsg();
		DatabaseHelper.getInstance(this).clearTableData();
		SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String playerVersion = sp.getString("PLAYER_VERSION", "1.0");
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.putString("PLAYER_VERSION", playerVersion);
		editor.commit();
		
		loadingDialog.dismiss();
		
		Intent intent = new Intent(this, UnLoginActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Drops a GO_FILE_DELETE that is still pending, so doLogOut cannot run after the activity
		// is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
}
