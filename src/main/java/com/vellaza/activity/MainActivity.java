/*
 * The app's main screen, which hosts six tab fragments behind a bottom radio group and starts
 * background sync work when it is created. The fragments come from the layout, and each tab switch
 * builds one transaction that hides all six and shows one. Tabs four to six need a signed-in user:
 * an anonymous user is sent to login, and onActivityResult finishes the pending transaction held
 * in fragmentTransaction. At startup it requests app version info, schedule data and a
 * learning-data sync, and hands each successful reply to UpdateManager or BookDataService. Each
 * stored test answer goes to its own BookSectionTestService start, and pressing back twice within
 * two seconds ends the process.
 */
package com.vellaza.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.login.VellaZaLogin;
import com.vellaza.activity.space.message.MessageActivity;
import com.vellaza.activity.space.setup.update.UpdateManager;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpErrListener;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.service.bean.AppInfo;
import com.vellaza.db.service.bean.book.Book;
import com.vellaza.db.service.bean.record.BookLearningInfo;
import com.vellaza.db.service.bean.record.BookLearningRecord;
import com.vellaza.db.service.bean.user.UserTestAnswer;
import com.vellaza.db.service.sync.SyncDataService;
import com.vellaza.db.service.user.SyncUserTestService;
import com.vellaza.db.service.user.UserBookService;
import com.vellaza.service.BookDataService;
import com.vellaza.service.BookSectionTestService;
import com.vellaza.volley.VellaZaQequest;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity{
	
	private FragmentManager fragmentManager;
	/**
	 * Holds the most recent transaction built by switchFragment, which may still be uncommitted
	 * while login runs; onActivityResult commits that same object, so it must not be replaced in
	 * between.
	 */
	private FragmentTransaction fragmentTransaction;
	private Fragment[] mFragments;
	private RadioGroup bottomRg;
	private RadioButton rbOne,rbTwo,rbThree,rbFour,rbFive,rbSix;
	/**
	 * The "userInfo" file holds USER_NAME and LOGIN_MARK; firstPref holds SYNC_TIME, the time of
	 * the last accepted learning sync.
	 */
	private SharedPreferences sp;
	private SharedPreferences firstPref;
	private List<Book> bookItem = new ArrayList<Book>();
	private String userName;
	private UserBookService userBookService;
	/**
	 * Time of the last back press that only warned; starting at 0 makes the first press always
	 * warn.
	 */
	private long exitTime=0;
	/**
	 * Runs only for code "200": the "info" object becomes an AppInfo for UpdateManager. Other
	 * codes do nothing, and a missing key is logged.
	 */
	private HttpSucListener<JSONObject> versionsucListener = new HttpSucListener<JSONObject>(this){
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
				}
			} catch (JSONException e) {
				e.printStackTrace();
				logger.debug(e.getMessage());
			}
		}
	};
	
	/**
	 * One listener shared by the version, schedule and learning-sync requests.
	 */
	private HttpErrListener errListener = new HttpErrListener(this){

		@Override
		public void onErrorResponse(VolleyError error) {
			
		}
		
	};
	
	/**
	 * On code "200" the "rows" array becomes BookLearningRecord items for BookDataService's
	 * compareData step.
	 */
	private HttpSucListener<JSONObject> sucScheduleListener = new HttpSucListener<JSONObject>(this){
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				String code = response.getString("code");
				if("200".equals(code)){
					JSONArray obj = response.getJSONArray("rows");
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<BookLearningRecord>>(){}.getType();
					List<BookLearningRecord> items = gson.fromJson(obj.toString(), type);
					parseScheduleData(items);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Reply to the learning-data post; on code "200" the rows go to updateSyncData, which also
	 * records the sync time.
	 */
	private HttpSucListener<JSONObject> sucSaveListener = new HttpSucListener<JSONObject>(this){
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				String code = response.getString("code");
				if("200".equals(code)){
					JSONArray obj = response.getJSONArray("rows");
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<BookLearningInfo>>(){}.getType();
					List<BookLearningInfo> items = gson.fromJson(obj.toString(), type);
					updateSyncData(items);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		hideActiconBar();
		// initViews must run first, because the sync calls and defaultFragment read userName and
		// the preference files it loads.
		initViews();
		initEvents();
		initFragment();
		checkAppVersion();
		updateBaseScheduleData();
		syncLearningData();
		syncTestData();
		// Runs after initFragment because it checks rbTwo, which needs the button found and the
		// listener attached to switch the page.
		defaultFragment();
		skipActivity();
	}

	@Override
	protected void initViews() {
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		firstPref = getSharedPreferences("first_pref", Context.MODE_PRIVATE);
		// An empty name is used when none is stored.
		userName = sp.getString("USER_NAME", "");
	}

	@Override
	protected void initEvents() {
		
	}
	private void initFragment(){
		// Index order matches the buttons: 0 rbOne, 1 rbTwo, 2 rbThree, 3 rbFour, 4 rbFive, 5 rbSix.
		// All six are created by the layout and only hidden or shown, never replaced.
		mFragments = new Fragment[6];
		fragmentManager = getSupportFragmentManager();
		
		mFragments[0] = fragmentManager.findFragmentById(R.id.fragement_mybook);
		mFragments[1] = fragmentManager.findFragmentById(R.id.fragement_bookshop);
		mFragments[2] = fragmentManager.findFragmentById(R.id.fragement_bookupdate);
		mFragments[3] = fragmentManager.findFragmentById(R.id.fragement_person_space);
		mFragments[4] = fragmentManager.findFragmentById(R.id.fragement_myfriends);
		mFragments[5] = fragmentManager.findFragmentById(R.id.fragement_mywork);
		// This first commit happens during onCreate, before any state is saved, so a plain commit
		// is enough here.
		fragmentTransaction = fragmentManager.beginTransaction().hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2]).hide(mFragments[3]).hide(mFragments[4]).hide(mFragments[5]);
		
		fragmentTransaction.show(mFragments[0]).commit();
		setFragmentIndicator();
	}
	private void setFragmentIndicator(){
		 bottomRg = (RadioGroup) findViewById(R.id.bottomRg);
		 rbOne = (RadioButton) findViewById(R.id.rbOne);
		 rbTwo = (RadioButton) findViewById(R.id.rbTwo);
		 rbThree = (RadioButton) findViewById(R.id.rbThree);
		 rbFour = (RadioButton) findViewById(R.id.rbFour);
		 
		 //底部选项切换时显示对应页面
		 bottomRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		 {
			 @Override
			 public void onCheckedChanged(RadioGroup checkedRadioGroup , int checkedId)
			 {
				 switchFragment( checkedId);
			 }});
	}
	
	private void switchFragment(int checkedId){
		 // Every switch starts from all six hidden, so at most one fragment is visible after a
		 // commit.
		 fragmentTransaction = fragmentManager.beginTransaction().hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2]).hide(mFragments[3]).hide(mFragments[4]).hide(mFragments[5]);
		 switch (checkedId) {
			case R.id.rbOne:
				// commitAllowingStateLoss does not throw if the state is already saved, for
				// example when this runs from onActivityResult on the way back from login.
				fragmentTransaction.show(mFragments[0]).commitAllowingStateLoss();
				break;
			case R.id.rbTwo:
				fragmentTransaction.show(mFragments[1]).commitAllowingStateLoss();
				break;
			case R.id.rbThree:
				fragmentTransaction.show(mFragments[2]).commitAllowingStateLoss();
				break;
			case R.id.rbFour:
				// For anonymous users the transaction stays uncommitted and login starts with
				// request code 1; onActivityResult shows fragment 3 or falls back to the first
				// tab.
				if(TouchActivityManagerUtil.isCurrentAnonUser(this)){
					gotoLogin(1);
				}else{
					fragmentTransaction.show(mFragments[3]).commitAllowingStateLoss();
				}
				break;
			case R.id.rbFive:
				if(TouchActivityManagerUtil.isCurrentAnonUser(this)){
					gotoLogin(2);
				}else{
					fragmentTransaction.show(mFragments[4]).commitAllowingStateLoss();
				}
				break;
			case R.id.rbSix:
				if(TouchActivityManagerUtil.isCurrentAnonUser(this)){
					gotoLogin(3);
				}else{
					fragmentTransaction.show(mFragments[5]).commitAllowingStateLoss();
				}
				break;
			// For an unknown id the transaction is never committed, so the visible page stays the
			// same.
			default:
				break;
			}
	}
	
	
	private void defaultFragment(){
		userBookService = new UserBookService(this);
		bookItem = userBookService.listUserBook(userName);
		// A user with no books lands on the second tab; checking it fires the listener, which
		// shows fragment 1.
		if(bookItem.size()<=0){
			rbTwo.setChecked(true);
			
		}
	}
	
	/**
	 * Request codes 1, 2 and 3 stand for fragments 3, 4 and 5 in onActivityResult.
	 */
	private void gotoLogin(int requestCode){
		Intent intent = new Intent(this, VellaZaLogin.class);
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	@SuppressLint("Recycle")
	public void switchContent(int checkedId) {
		// RadioGroup reports only changes, so re-selecting the checked button must call
		// switchFragment directly; otherwise checking the button triggers the switch through the
		// listener.
		if(bottomRg.getCheckedRadioButtonId() == checkedId){
			switchFragment(checkedId);
		}else{
			onPageChanged(checkedId);
		}
    }    
	
	private void onPageChanged(int position) {
		switch (position) {
		   case R.id.rbOne:
				rbOne.setChecked(true);
		     break;
		   case R.id.rbTwo:
				rbTwo.setChecked(true);
		     break;
		   case R.id.rbThree:
				rbThree.setChecked(true);
		     break;
		   case R.id.rbFour:
				rbFour.setChecked(true);
		     break;
		   case R.id.rbFive:
		   case R.id.rbSix:
				bottomRg.check(position);
		     break;
		     
		   // Any id that is not a tab button falls back to the first tab.
		   default:
				rbOne.setChecked(true);
		     break;
		}
	}    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1 to 3 come from gotoLogin and reuse the pending transaction from switchFragment,
		// which already hid all six fragments.
		switch (requestCode) {
		case 1:
			if(!TouchActivityManagerUtil.isCurrentAnonUser(this)){
				fragmentTransaction.show(mFragments[3]).commitAllowingStateLoss();
			}else{
				// Still anonymous after login: checking the first tab changes the selection, so
				// the listener shows fragment 0.
				rbOne.setChecked(true);
			}
			break;
		case 2:
			if(!TouchActivityManagerUtil.isCurrentAnonUser(this)){
				fragmentTransaction.show(mFragments[4]).commitAllowingStateLoss();
			}else{
				rbOne.setChecked(true);
			}
			break;
		case 3:
			if(!TouchActivityManagerUtil.isCurrentAnonUser(this)){
				fragmentTransaction.show(mFragments[5]).commitAllowingStateLoss();
			}else{
				rbOne.setChecked(true);
			}
			break;
		default:
			// Any other request code is passed on as a tab button id.
			switchContent(requestCode);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void checkAppVersion(){
		String url = VellaZaQequest.getUrlFromResources(this, R.string.check_version_api);
		// The query adds os=android and the site id.
		url = url+"?os="+"android&siteID="+VellaZaUtils.getSiteID(this);
		HttpConnectionUtils connection = new HttpConnectionUtils(this,versionsucListener,errListener);
		// With no connection no request is made, and the check is skipped until the next launch.
		if(connection.isConnect()){
			connection.get(url);
		}
	}
	
	private void comparisionVersion(AppInfo app){
		UpdateManager manager = new UpdateManager(this);
		manager.checkUpdate(app);
	}
	
	private void updateBaseScheduleData(){
		String url = VellaZaQequest.getUrlFromResources(this, R.string.update_schedule_data_api);
		HttpConnectionUtils connection = new HttpConnectionUtils(this,sucScheduleListener,errListener);
		if(connection.isConnect()){
			connection.get(url);
		}
	}
	
	protected void parseScheduleData(List<BookLearningRecord> items){
		Intent intent = new Intent(this,BookDataService.class);
		intent.putExtra("handleType", "compareData");
		// Gson built an ArrayList from the TypeToken, so the list can go through the intent as
		// Serializable.
		intent.putExtra("items", (Serializable)items);
		startService(intent);
	}
	
	private void syncLearningData(){
		long lastTime = firstPref.getLong("SYNC_TIME", 0);
		
		String url = VellaZaQequest.getUrlFromResources(this, R.string.save_read_duration_api);
		HttpConnectionUtils connection = new HttpConnectionUtils(this,sucSaveListener,errListener);
		Long temp = System.currentTimeMillis();
		// The sync is throttled by seconds since SYNC_TIME. With a 600-second limit, a sync 100 s
		// ago gives 100 > 600, false, and is skipped; a stored 0 (never synced) always passes.
		if(connection.isConnect() && (temp-lastTime)/1000 > VellaZaUtils.getLearningSyncTime(this)){
			SyncDataService syncService = new SyncDataService(this);
			JSONObject obj = syncService.listSyncData(userName);
			connection.post(url,obj);
		}
	}
	
	private void updateSyncData(List<BookLearningInfo> items){
		Intent intent = new Intent(this,BookDataService.class);
		intent.putExtra("handleType", "updateData");
		intent.putExtra("userName", userName);
		intent.putExtra("items", (Serializable)items);
		startService(intent);
		SharedPreferences.Editor editor = firstPref.edit();
		// The time is stamped only after a "200" reply, so a failed post is tried again on the
		// next launch.
		editor.putLong("SYNC_TIME", System.currentTimeMillis());
		editor.commit();
	}
	
	
	private void syncTestData(){
		SyncUserTestService syncService = new SyncUserTestService(this);
		List<UserTestAnswer> items = syncService.listTestAnswer(userName);
		// A null or empty list starts no service; otherwise each answer gets its own service start
		// carrying the user name.
		if(items!=null && items.size()>0){
			for(UserTestAnswer item : items){
				Intent intent = new Intent(this,BookSectionTestService.class);
				intent.putExtra("userName", userName);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("item", item);
				intent.putExtras(mBundle);
				startService(intent);
			}
		}
	}
	
	private void updateLoginMark(){
		SharedPreferences.Editor editor = sp.edit();
		// Marked "no" on a double-back exit.
		editor.putString("LOGIN_MARK", "no");
		editor.commit();
	}
	
	/**
	 * Swaps the icon above the third tab between its tip and plain drawables.
	 */
	public void signUpdateTip(boolean isUpdate){
		Drawable top;
		Resources res = getResources();
		
		if(isUpdate){
			top = res.getDrawable(R.drawable.bg_checkbox_bookupdate_tip);
		}else{
			top = res.getDrawable(R.drawable.bg_checkbox_bookupdate);
		}
		
		// 必须设置图片的大小否则不显示
		top.setBounds(0, 0, top.getIntrinsicWidth(),
		top.getIntrinsicHeight());
		
		//将图片放到按钮上方
		rbThree.setCompoundDrawables(null, top, null, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			// A second press within 2000 ms exits: a press at t sets exitTime to t, and one at
			// t+1500 gives 1500 > 2000, false, so it exits.
			if(System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime  =  System.currentTimeMillis();
			} else {
				MobclickAgent.onKillProcess(this); //退出时调用才可保存数据
				VellaZaUtils.saveUserOperation(this, "0002", "");
				updateLoginMark();
				// Tracked activities are closed before System.exit ends the process.
				TouchActivityManagerUtil.getInstance().closeAll();
				System.exit(0);
			}
			// The back press is consumed in both branches, so the default back handling never
			// runs.
			return true;
		}
		// Only back stops here; other keys go on to the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * When the launch intent carries a "CONTENT" bundle with KILL set to true, MessageActivity
	 * opens on top of this screen.
	 */
	private void skipActivity(){
		Intent skipIntent = getIntent();
		if(skipIntent!=null){
			Bundle extras = getIntent().getBundleExtra("CONTENT");
			if(extras !=null && extras.getBoolean("KILL")){
				Intent detailIntent = new Intent(this,MessageActivity.class);
				startActivity(detailIntent);
			}
		}
	}
}
