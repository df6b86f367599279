/*
 * Displays the signed-in user's avatar, name and phone, and turns each menu row into a slide-in
 * launch of another screen. The user id and type come from the "userInfo" preferences; the id
 * selects the user record through UserService. The type decides whether the add-user row is shown.
 * A broadcast registered on attach either swaps the avatar bitmap directly or reruns the full
 * load. The three init steps must run in order: reading the id and type comes before the methods
 * that use them.
 */
package com.vellaza.activity.space;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.activity.game.GameActivity;
import com.vellaza.activity.space.adduser.AddUserActivity;
import com.vellaza.activity.space.analyse.LearningAnalyseActivity;
import com.vellaza.activity.space.cloudstore.CloudBookStoreActivity;
import com.vellaza.activity.space.message.MessageActivity;
import com.vellaza.activity.space.myprofile.MyProfile;
import com.vellaza.activity.space.myprofile.profilesetup.Profile;
import com.vellaza.activity.space.setup.Setup;
import com.vellaza.activity.space.setup.news.NewsCenterActivity;
import com.vellaza.activity.util.ImageLoadUtil;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.db.service.bean.user.User;
import com.vellaza.db.service.user.UserService;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;

/**
 * 个人空间中心模块
 */
@SuppressLint("SimpleDateFormat")
public class PersonSpace extends Fragment {

	/**
	 * Read from the "USER_NAME" preference key; an empty string when none is stored.
	 */
	private String userID = null;

	/**
	 * 用户头像
	 */
	private ImageView headSculptureView = null;

	private TextView displayName = null;

	private TextView phoneView = null;

	/**
	 * Loaded record of the current user; stays null when the lookup returns nothing, and is passed
	 * as is to the profile screens.
	 */
	private User user = null;

	private SharedPreferences sp;
	
	/**
	 * Compared against "3" to decide whether the add-user row is visible.
	 */
	private String userType = "";
	
	/**
	 * Prefix placed before the phone number in phoneView.
	 */
	private String phoneLabel = "";

	/**
	 * @Description：初始化
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.person_space, container, false);
		return v;
	}

	/**
	 * *function:当Activity与Fragment已经相互关联并且Fragment视图已经创建 完毕的时候会执行这个函数
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// 模块功能初始化
		super.onActivityCreated(savedInstanceState);
		// The views and preference values must be read before initEvent uses userType and
		// initUserInfo uses userID.
		initViews();
		initEvent();
		initUserInfo();
	}
	
	@Override
	public void onAttach(Activity activity) {
		/*******************注册广播接收者********************/
				receiveBroadCast = new ReceiveBroadCast();
				IntentFilter intentFilter = new IntentFilter("update.user.broadcast.action");
				// The receiver is registered on the host activity, so it is unregistered through
				// the activity in onDestroyView.
				activity.registerReceiver(receiveBroadCast, intentFilter);
				super.onAttach(activity);
	}

	/**
	 * *function:UI加载
	 */
	private void initViews() {

		/***************** 获得当前用户的Id **************/
		sp = this.getActivity().getSharedPreferences("userInfo",
				Activity.MODE_PRIVATE);
		// With no stored id, the empty string is passed on to the user lookup.
		userID = sp.getString("USER_NAME", "");
		userType = TouchActivityManagerUtil.getUserType(getActivity());

		/********* 用户视图初始化 ***********/
		headSculptureView = (ImageView) this.getActivity().findViewById(
				R.id.person_space_head_sculpture);
		displayName = (TextView) this.getActivity().findViewById(
				R.id.person_space_user_displayname);
		phoneView = (TextView) this.getActivity().findViewById(
				R.id.person_space_user_phone);
		
		// The label is cached once so initUserInfo can prepend it without a resource lookup.
		phoneLabel = getActivity().getResources().getString(R.string.phone_label);

	}

	/**
	 * *function:事件添加
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every row id starts its screen with the same right-to-left slide, except the user
			// info row, which starts with no custom transition.
			int id = v.getId();
			switch (id) {
			case R.id.person_space_activity_row:
				// 活动
				Intent intent1 = new Intent(getActivity(), GameActivity.class);
				startActivity(intent1);
				getActivity().overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
				break;
			
			case R.id.person_space_add_user_row:
				// 添加用户
				Intent intent = new Intent(getActivity(), AddUserActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
				break;
				
			case R.id.person_space_book_store_row:
				// 云书城
				Intent intent2 = new Intent(getActivity(),
						CloudBookStoreActivity.class);
				startActivity(intent2);
				getActivity().overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
				break;
				
			case R.id.person_space_learning_analyse_row:
				// 学习分析
				Intent intent3 = new Intent(getActivity(),
						LearningAnalyseActivity.class);
				startActivity(intent3);
				getActivity().overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
				break;

			case R.id.person_space_message_row:
				// 消息
				Intent intent4 = new Intent(getActivity(), MessageActivity.class);
				startActivity(intent4);
				getActivity().overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
				break;

			case R.id.person_space_mynews_row:
				// 我的新闻
				Intent intent5 = new Intent(getActivity(), NewsCenterActivity.class);
				startActivity(intent5);
				getActivity().overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
				break;

			case R.id.person_space_setup_row:
				// 设置
				Intent intent6 = new Intent(getActivity(), Setup.class);
				startActivity(intent6);
				getActivity().overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
				break;

			case R.id.person_space_profile_row:
				// 我的资料
				Intent intent7 = new Intent(getActivity(), MyProfile.class);
				Bundle mBundle = new Bundle();
				// The user may still be null here if the lookup found no record, and the profile
				// screen then receives a null "user" extra.
				mBundle.putSerializable("user", user);
				intent7.putExtras(mBundle); // 装入意图
				startActivity(intent7);
				getActivity().overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
				break;
				
			case R.id.person_space_user_info_row:
				
				// 用户信息
				Intent intent8 = new Intent(getActivity(), Profile.class);
				Bundle mBundle1 = new Bundle();
				mBundle1.putSerializable("user", user);
				intent8.putExtras(mBundle1); // 装入意图
				startActivity(intent8);
				break;
				
			}

		}

	};

	/**
	 * *function:事件初始化
	 */
	private void initEvent() {

		// 用户个人信息
		RelativeLayout user_info = (RelativeLayout) getView().findViewById(
				R.id.person_space_user_info_row);
		user_info.setOnClickListener(listener);

		// 云书城
		RelativeLayout bookStore = (RelativeLayout) getView().findViewById(
				R.id.person_space_book_store_row);
		bookStore.setOnClickListener(listener);

		// 学习分析
		RelativeLayout learningProgress = (RelativeLayout) getView()
				.findViewById(R.id.person_space_learning_analyse_row);
		learningProgress.setOnClickListener(listener);

		// 新闻
		RelativeLayout news = (RelativeLayout) getView().findViewById(
				R.id.person_space_mynews_row);
		news.setOnClickListener(listener);

		// 我的资料
		RelativeLayout blogs = (RelativeLayout) getView().findViewById(
				R.id.person_space_profile_row);
		blogs.setOnClickListener(listener);

		// 设置
		RelativeLayout setup = (RelativeLayout) getView().findViewById(
				R.id.person_space_setup_row);
		setup.setOnClickListener(listener);

		// 活动
		RelativeLayout activity = (RelativeLayout) getView().findViewById(
				R.id.person_space_activity_row);
		activity.setOnClickListener(listener);
		
		// 添加用户
		RelativeLayout add_user = (RelativeLayout) getView().findViewById(
				R.id.person_space_add_user_row);
		// The listener is attached even when the row ends up hidden; GONE stops the row from
		// taking taps or space.
		add_user.setOnClickListener(listener);
		
		// 仅用户类型为 "3" 时显示添加用户入口
		if (userType.equals("3")) {
			add_user.setVisibility(View.VISIBLE);
		} else {
			add_user.setVisibility(View.GONE);
		}

		// 消息
		RelativeLayout message = (RelativeLayout) getView().findViewById(
				R.id.person_space_message_row);
		message.setOnClickListener(listener);

	}

	/**
	 * Runs the same three steps as first creation. It rereads the stored id and type, rebinds
	 * every row and reloads the user, so a changed account type also updates the add-user row.
	 */
	public void refreshData() {
		initViews();
		initEvent();
		initUserInfo();
	}

	/*****
	 * @Description:获取当前日期是星期几
	 * @param dt
	 * @return 当前日期是星期几
	 */
	private int getDay(Date dt) {

		// Calendar numbers days from SUNDAY = 1 to SATURDAY = 7; a Wednesday date yields 4.
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		return cal.get(Calendar.DAY_OF_WEEK);

	}

	/*****
	 * @Description:初始化用户信息
	 */
	private void initUserInfo() {

		/********* 获取用户信息 ********/
		UserService userService = new UserService(getActivity());
		// The record is read from the local database on each call, so a refresh picks up changes
		// written elsewhere.
		this.user = userService.getUser(this.userID);

		// With no record, the views keep whatever they showed before.
		if (this.user != null) {

			/****** 用户头像 *********/
			if (user.getImageUrl() != null) {
				ImageLoadUtil image = new ImageLoadUtil(getActivity());
				// The image is requested at 140 by 140; the phone is passed as the third argument
				// alongside the URL.
				image.loadUserImageByVolley(headSculptureView,
						user.getImageUrl(), user.getPhone(), 140, 140);
			} else {
				// The default image is set as the background, not the image drawable.
				headSculptureView
						.setBackgroundResource(R.drawable.user_default_img);
			}

			/***** 用户昵称 ******/
			String temp = (user.getUserName() == null || user.getUserName()
					.length() == 0) ? "" : user.getUserName();
			displayName.setText(temp);

			/***** 用户电话 ********/
			String phone = (user.getPhone() == null || user.getPhone().length() == 0) ? ""
					: user.getPhone();
			// A missing phone still shows the label, followed by an empty string.
			phoneView.setText(phoneLabel + phone);
		}

	}

	/********************* 广播接收者 *********************/
	class ReceiveBroadCast extends BroadcastReceiver {
		  @Override
		  public void onReceive(Context context, Intent intent) {
			  // A bitmap extra swaps the avatar in place without reading the database. Without
			  // one, the stored user id and type are reread and name, phone and avatar are reloaded.
			  Bitmap bitmap = intent.getParcelableExtra("bitmap");
			  if (bitmap != null) { // 成功获取
			  headSculptureView.setImageBitmap(bitmap);
			  } else { 
			  refreshData();
			  }
		  } 
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(receiveBroadCast);
		super.onDestroyView();
	}
	
	
	private ReceiveBroadCast receiveBroadCast;
	
	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are reported under the same simple class name, so the two calls pair
		// up.
		MobclickAgent.onPageStart(getClass().getSimpleName()); // 统计页面
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
}
