/*
 * Shows another user's profile page from the User passed in the intent extra "user". Avatar, name
 * and mood are filled at once, then two GET requests fetch the profile counts and the
 * learning-book list. Each request is paired with its own HttpSucListener, which acts only when
 * the response code is the string "200" and otherwise toasts code_msg. Tapping follow or like
 * sends a further GET whose listener updates the view in place, and the counts copied into user by
 * the profile listener feed the like total. The page background is chosen by the current day of
 * the week.
 */
package com.vellaza.activity.space;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.space.adapter.LearningBookAdapter;
import com.vellaza.activity.space.friends.Follower;
import com.vellaza.activity.space.friends.Following;
import com.vellaza.activity.util.ImageLoadUtil;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.service.bean.book.LearningBook;
import com.vellaza.db.service.bean.user.User;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class OtherPersonSpace extends BaseActivity {
	/**
	 * Read from the intent in initViews and then kept in step with the profile response. Every
	 * request URL takes its userID from here.
	 */
	private User user;
	
	// 列表
	private ListView list = null;
	// 列表内容
	private List<LearningBook> listItem = new ArrayList<LearningBook>();
	
	// 点赞
	private RelativeLayout addLike = null;
	
	// 点赞数量
	private TextView likeNum = null;
	
	// 关注数量
	private TextView following = null;
	
	// 粉丝数量
	private TextView follower = null;
	
	// 添加关注
	private LinearLayout addFollowView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gestureDetector = new GestureDetector(this, onGestureListener);
		setContentView(R.layout.other_person_space);
		initViews();
		initEvents();
		// initViews must run before both loads, since they read user and the views it looks up.
		loadUserInfo();
		loadStudyData();
	}
	
	/**
	 * 初始化控件对象
	 */
	@Override
	protected void initViews() {
		user = (User) this.getIntent().getSerializableExtra("user");
		this.list = (ListView) this.findViewById(R.id.other_person_space_list_view);
		this.addLike = (RelativeLayout) this.findViewById(R.id.other_person_space_like_view);
		this.likeNum = (TextView) this.findViewById(R.id.other_person_space_like_num);
		this.following = (TextView) this.findViewById(R.id.other_person_space_following_num);
		this.follower = (TextView) this.findViewById(R.id.other_person_space_follower_num);
		this.addFollowView = (LinearLayout) this.findViewById(R.id.other_person_space_add_follow_view);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.other_person_space_bg);
		// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so Sunday picks ps_bg_1 and
		// Wednesday ps_bg_4.
		int weekId = getDay(new Date());
		switch (weekId) {
		case 1:
			linearLayout.setBackgroundResource(R.drawable.ps_bg_1);
			break;
		case 2:
			linearLayout.setBackgroundResource(R.drawable.ps_bg_2);
			break;
		case 3:
			linearLayout.setBackgroundResource(R.drawable.ps_bg_3);
			break;
		case 4:
			linearLayout.setBackgroundResource(R.drawable.ps_bg_4);
			break;
		case 5:
			linearLayout.setBackgroundResource(R.drawable.ps_bg_5);
			break;
		case 6:
			linearLayout.setBackgroundResource(R.drawable.ps_bg_6);
			break;
		case 7:
			linearLayout.setBackgroundResource(R.drawable.ps_bg_7);
			break;
		}
	}

	/**
	 * 初始化事件对象
	 */
	@Override
	protected void initEvents() {
		ImageView backBotton = (ImageView) this.findViewById(R.id.other_person_space_back);
		backBotton.setOnClickListener(listener);
		
		// These locals are the tappable containers. The fields with the same names are the count
		// TextViews filled by the profile listener.
		LinearLayout following = (LinearLayout) this.findViewById(R.id.other_person_space_following);
		following.setOnClickListener(listener);
		
		LinearLayout follower = (LinearLayout) this.findViewById(R.id.other_person_space_follower);
		follower.setOnClickListener(listener);
		
		Button addFollow = (Button) this.findViewById(R.id.other_person_space_add_follow);
		addFollow.setOnClickListener(listener);
		
		addLike.setOnClickListener(listener);
	}

	/**
	 * 加载用户名片的内容信息
	 */
	private void loadUserInfo() {
		ImageView headSculptureView = (ImageView) this.findViewById(R.id.other_person_space_head_sculpture);
		TextView displayName = (TextView) this.findViewById(R.id.other_person_space_user_displayname);
		TextView mood = (TextView) this.findViewById(R.id.other_person_space_user_mood);
		
		// Without an image URL the default avatar is shown. Otherwise the image loads at 140 by
		// 140, with the phone number passed alongside the URL.
		if (user.getImageUrl() != null) {
			ImageLoadUtil image = new ImageLoadUtil(this);
			image.loadUserImageByVolley(headSculptureView, user.getImageUrl(), user.getPhone(), 140, 140);
		} else {
			headSculptureView.setBackgroundResource(R.drawable.user_default_img);
		}
		
		displayName.setText(user.getUserName());
		mood.setText(user.getMood());
		
		// The counts shown on the page come from this request rather than the intent's User, and
		// they appear only once userinfoSucListener handles the reply.
		String url = getResources().getString(R.string.profile_api) + "?userID=" + user.getUserID();
		HttpConnectionUtils httpConnectionUtils = new HttpConnectionUtils(this, userinfoSucListener, null);
		httpConnectionUtils.get(url);
	}

	/**
	 * 加载学习历程的学习数据
	 */
	private void loadStudyData() {
		String url = getResources().getString(R.string.learning_book_api) + "?userID=" + user.getUserID();
		HttpConnectionUtils hcu = new HttpConnectionUtils(this, loadStudySucListener, null);
		hcu.get(url);
	}
	
	/**
	 * 事件监听
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// One listener serves all five clickable views and dispatches on the view id.
			int id = view.getId();
			
			switch (id) {
			// 返回
			case R.id.other_person_space_back:
				OtherPersonSpace.this.finish();
				OtherPersonSpace.this.overridePendingTransition(R.anim.back_to_left_in, R.anim.back_to_right_out);
				break;
			// 添加关注
			case R.id.other_person_space_add_follow:
				addFollow();
				break;
			// 点赞
			case R.id.other_person_space_like_view:
				like();
				break;
			// 关注数量
			case R.id.other_person_space_following:
				Intent intentFollowing = new Intent(OtherPersonSpace.this, Following.class);
				intentFollowing.putExtra("userID", user.getUserID());
				OtherPersonSpace.this.startActivity(intentFollowing);
				OtherPersonSpace.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			// 粉丝数量
			case R.id.other_person_space_follower:
				Intent intentFollower = new Intent(OtherPersonSpace.this, Follower.class);
				intentFollower.putExtra("userID", user.getUserID());
				OtherPersonSpace.this.startActivity(intentFollower);
				OtherPersonSpace.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * 加载学习历程列表请求
	 */
	private HttpSucListener<JSONObject> loadStudySucListener = 
			new HttpSucListener<JSONObject> (this) {

		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				String code = (String) response.get("code");
				
				if ("200".equals(code)) {
					// A non-empty rows array replaces listItem and installs a fresh adapter. An
					// empty one hides the list and shows the empty-state view instead. A
					// JSONException is only printed, leaving the list as it was.
					JSONArray items = response.getJSONArray("rows");
					
					if (items.length() > 0) {
						Gson gson = new Gson();  
						Type type = new TypeToken<ArrayList<LearningBook>>(){}.getType();
						listItem = gson.fromJson(items.toString(), type);
						list.setAdapter(new LearningBookAdapter(OtherPersonSpace.this, listItem));
					} else {
						list.setVisibility(View.GONE);
						findViewById(R.id.other_person_space_list_none_remind).setVisibility(View.VISIBLE);
					}
				} else {
					// 错误情况
					Toast.makeText(OtherPersonSpace.this, response.getString("code_msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	};
	
	/**
	 * 查看个人信息请求
	 */
	private HttpSucListener<JSONObject> userinfoSucListener = 
			new HttpSucListener<JSONObject> (this) {

		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				String code = response.getString("code");
				
				if ("200".equals(code)) {
					JSONObject obj = response.getJSONObject("info");
					
					Gson gson = new Gson();
					User item = gson.fromJson(obj.toString(), User.class);
					
					// A null or empty favourCount shows as "0". The follow and fans counts are
					// written as received.
					likeNum.setText((item.getFavourCount() != null && item.getFavourCount().length() != 0) ? item.getFavourCount() : "0");
					following.setText(item.getFollowCount());
					follower.setText(item.getFansCount());
					// likeSucListener later reads these copied counts to compute the new total. A
					// like reply that arrives before this one works from the intent's values.
					user.setFollowCount(item.getFollowCount());
					user.setFansCount(item.getFansCount());
					user.setIsFavour(item.getIsFavour());
					user.setFavourCount(item.getFavourCount());
					
					// The follow prompt is only made visible here, when isFollow is 0. Otherwise
					// it keeps its layout visibility.
					if (item.getIsFollow() == 0) {
						addFollowView.setVisibility(View.VISIBLE);
					}
					// A nonzero isFavour means the user has already liked, so the like area stops
					// responding. Otherwise the unpressed like icon is drawn beside the count.
					if (user.getIsFavour() != 0) {
						addLike.setClickable(false);
					} else {
						Drawable img_off = getResources().getDrawable(R.drawable.icon_like);
						// setCompoundDrawables needs explicit bounds, so the drawable is sized to
						// its minimum width and height first.
						img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
						likeNum.setCompoundDrawables(img_off, null, null, null);
					}
					likeNum.setVisibility(View.VISIBLE);
				} else {
					// 错误情况
					Toast.makeText(OtherPersonSpace.this, response.getString("code_msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	};
	
	/**
	 * 点赞请求
	 */
	private HttpSucListener<JSONObject> likeSucListener = 
			new HttpSucListener<JSONObject> (this) {

		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				String code = (String) response.get("code");
				
				if ("200".equals(code)) {
					Drawable img_off = getResources().getDrawable(R.drawable.icon_like_pre);
					img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
					likeNum.setCompoundDrawables(img_off, null, null, null);
					// The shown total is the stored favourCount plus one, so "12" becomes 13, and
					// null or empty counts as 0. user itself is not updated, and the like area is
					// made unclickable so the increment happens once.
					int num = Integer.parseInt((user.getFavourCount() != null && user.getFavourCount().length() != 0) ? user.getFavourCount() : "0");
					likeNum.setText(String.valueOf(num + 1));
					addLike.setClickable(false);
				} else {
					// 错误情况
					Toast.makeText(OtherPersonSpace.this, response.getString("code_msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	};
	
	/**
	 * 添加关注请求
	 */
	private HttpSucListener<JSONObject> addFollowSucListener = 
			new HttpSucListener<JSONObject> (this) {

		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				String code = (String) response.get("code");
				if ("200".equals(code)) {
					Toast.makeText(OtherPersonSpace.this, "关注好友成功", Toast.LENGTH_LONG).show();
					// Looks up the same view as the addFollowView field and hides it, so the
					// follow prompt disappears after success.
					LinearLayout addFollowView = (LinearLayout) findViewById(R.id.other_person_space_add_follow_view);
					addFollowView.setVisibility(View.GONE);
				} else {
					// 错误情况
					Toast.makeText(OtherPersonSpace.this, response.getString("code_msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	};
	
	/**
	 * 添加关注
	 */
	private void addFollow() {
		// The target user's ID is the only query parameter, and the reply is handled by
		// addFollowSucListener.
		String url = getResources().getString(R.string.add_follow_api) + "?userID=" + user.getUserID();
		HttpConnectionUtils hcu = new HttpConnectionUtils(this, addFollowSucListener, null);
		hcu.get(url);
	}
	
	/**
	 * 点赞
	 */
	private void like() {
		// likeSucListener changes the icon and count only on success, so a failed reply leaves the
		// like area clickable.
		String url = getResources().getString(R.string.add_like_api) + "?userID=" + user.getUserID();
		HttpConnectionUtils hcu = new HttpConnectionUtils(this, likeSucListener, null);
		hcu.get(url);
	}
	
	/**
	 * Returns Calendar's day-of-week number, 1 for Sunday through 7 for Saturday, using the
	 * default time zone and locale.
	 */
	private int getDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.DAY_OF_WEEK);
	}
}
