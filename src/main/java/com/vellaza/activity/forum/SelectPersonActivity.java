/*
 * Lets the user pick people, either by filtering a user list passed in the intent or by sending a
 * search request as they type, and shows each picked person's avatar in a horizontal strip above
 * the list. onCreate runs initView (intent extras, views, screen sizing), then initEvents
 * (buttons), then initData (search box and row clicks). Row taps and checkbox clicks both go
 * through showCheckImage and deleteImage, which keep total, addList, phonAddList and the avatar
 * strip in step, while checkedMap keeps checkbox state across adapter rebuilds. The confirm button
 * posts the selected phone numbers with groupID and modify through saveNumber, and the activity
 * closes on a "200" reply.
 */
package com.vellaza.activity.forum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.util.ImageLoadUtil;
import com.vellaza.activity.util.LoadingDialogUtil;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpErrListener;
import com.vellaza.activity.util.connection.HttpForumConnectionUtils;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.service.bean.forum.User;
import com.vellaza.volley.VellaZaQequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择人的Activity
 * 
 */
@SuppressLint({ "ResourceAsColor", "NewApi" })
public class SelectPersonActivity extends BaseActivity {

	// 适配器
	private ListAdapter adapter;

	// 返回按钮
	private Button backBtn;

	// 完成按钮
	private Button finishBtn;

	// 所有的人员
	private List<User> allUserList = new ArrayList<User>();

	// 要添加的人员的数组
	private List<String> addList = new ArrayList<String>();

	// 要添加的人员的电话数组
	private List<String> phonAddList = new ArrayList<String>();

	// 水平滚动视图
	private HorizontalScrollView horizontalScrollView;

	// 水平滚动视图布局
	private LinearLayout menuLinerLayout;

	// 总共选中的人数
	private int total = 0;

	// 屏幕宽度
	private int screenWidth;

	// 屏幕管理类
	private WindowManager wm;

	// 图片一行显示的宽度
	private int imageWidth;

	// 水平滚动视图的宽度是否已被固定
	private boolean isTrue = false;

	// ListView
	private ListView listView;

	// 标题标签
	private TextView titleTextView;

	// 查询内容输入框
	private EditText editText;

	// 选中状态的map
	private Map<String, Boolean> checkedMap = new HashMap<String, Boolean>();

	// 进度指示器
	private LoadingDialogUtil loadingDialog = null;

	// 用户登陆认证令牌
	private String accesstoken = "";

	// 所选中的学习小组代号
	private String groupID = "";

	// 用户的角色
	private String roleID = "";

	// 是否修改，-1：修改
	private String modify = "";

	// title_bar.xml 导航栏
	private RelativeLayout titleBarRelativeLayout;

	// 搜索图片
	private ImageView iv_search;

	// 已经放入框内的用户
	private List<User> modifyUserList = new ArrayList<User>();

	// 访问底层返回数据
	private HttpSucListener<JSONObject> sunListener = new HttpSucListener<JSONObject>(
			this) {
		// Only a "200" code replaces the list: the "rows" array becomes allUserList and a fresh
		// adapter is set; any other code, or a JSONException, leaves the shown list unchanged.
		@Override
		public void onResponse(JSONObject response) {
			// 业务逻辑处理
			try {
				String code = (String) response.get("code");
				if ("200".equals(code)) {
					JSONArray items = response.getJSONArray("rows");
					Gson gson = new Gson();
					// The anonymous TypeToken subclass keeps the generic type ArrayList<User>, so
					// Gson builds User objects instead of generic maps.
					Type type = new TypeToken<ArrayList<User>>() {
					}.getType();
					allUserList = gson.fromJson(items.toString(), type);
					adapter = new ListAdapter(SelectPersonActivity.this,
							allUserList);
					listView.setAdapter(adapter);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initEvents and initData use the buttons, list and search box that
		// initView looks up first.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_person);
		hideActiconBar();
		initView();
		initEvents();
		initData();
	}

	private void initData() {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clearing the box always shows an empty list, even in modify mode, where initView
				// first showed modifyUserList.
				if (s.length() > 0) {
					// 根据电话和用户名模糊匹配
					if ("-1".equals(modify)) {
						// Modify mode filters locally over the users passed in the intent and
						// sends no request.
						List<User> tempUserList = new ArrayList<User>();
						for (User modifyUser : modifyUserList) {
							String phone;
							// Null phone or name becomes "" so the contains checks below cannot
							// throw.
							if (modifyUser.getPhone() == null) {
								phone = "";
							} else {
								phone = modifyUser.getPhone();
							}
							String userName;
							if (modifyUser.getUserName() == null) {
								userName = "";
							} else {
								userName = modifyUser.getUserName();
							}
							// A user whose phone and name are both reported empty by
							// VellaZaUtils.isNull can never match, so it is skipped.
							if (VellaZaUtils.isNull(phone)
									&& VellaZaUtils.isNull(userName)) {
								continue;
							}
							// Plain substring match on either field, e.g. typing "138" matches
							// phone "13800001111".
							if (phone.contains(s) || userName.contains(s)) {
								tempUserList.add(modifyUser);
							}
						}
						adapter = new ListAdapter(SelectPersonActivity.this,
								tempUserList);
						listView.setAdapter(adapter);
					} else {
						// Every text change sends its own request. Only a response whose prefix
						// still matches the box replaces the list through sunListener.
						searchPerson(String.valueOf(s));
					}

				} else {
					adapter = new ListAdapter(SelectPersonActivity.this,
							new ArrayList<User>());
					listView.setAdapter(adapter);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap anywhere on the row toggles its checkbox and then does the same work as
				// the checkbox click handler in ListAdapter.getView.
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
				User user = (User) adapter.getItem(position);
				String userID = user.getUserID();
				ImageView imageView = (ImageView) view
						.findViewById(R.id.imageview);
				checkBox.toggle();
				if (checkBox.isChecked()) {
					// Reuses the avatar already shown in the row for the strip, so no second image
					// load is needed.
					Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable())
							.getBitmap();
					// checkedMap is keyed by userID, not position, so getView can restore the tick
					// after a new search rebuilds the adapter.
					checkedMap.put(userID, true);
					showCheckImage(bitmap, user);
				} else {
					// Only a user already in addList is removed, so total cannot drop for someone
					// who was never added.
					if (addList.contains(userID)) {
						checkedMap.put(userID, false);
						deleteImage(user);
					}
				}
			}
		});
	}

	/**
	 * @param searchVal
	 *            根据电话和名称查询人
	 */
	private void searchPerson(final String searchVal) {
		// 只处理与当前输入内容一致的查询结果
		HttpSucListener<JSONObject> searchListener = new HttpSucListener<JSONObject>(
				this) {
			@Override
			public void onResponse(JSONObject response) {
				// searchVal is captured per request and compared with the current box text. If
				// "13" and then "138" are typed, a late reply for "13" is dropped because the box
				// now reads "138".
				if (searchVal.equals(editText.getText().toString())) {
					sunListener.onResponse(response);
				}
			}
		};
		// 网络连接
		HttpConnectionUtils connection = new HttpConnectionUtils(this,
				searchListener, null);
		// 判断网络，如果有网，加载用户
		if (connection.isConnect()) {
			// 请求URL
			String url = VellaZaQequest.getUrlFromResources(this,
					R.string.search_users_api);
			// 参数设置
			url = url + "?parameters[roleID]=" + roleID + "&parameters[phone]="
					+ Uri.encode(searchVal);
			// A GET request that sends roleID and the URL-encoded search text as the phone
			// parameter.
			connection.get(url);
		} else {
			showShortToast(getResources().getString(R.string.connection_close));
		}
	}

	// Empty; this activity does its setup in initView, which onCreate calls.
	@Override
	protected void initViews() {
	}

	private void initView() {
		// title_bar.xml 导航栏
		titleBarRelativeLayout = (RelativeLayout) findViewById(R.id.title_bar);
		// 用户登陆认证令牌
		accesstoken = TouchActivityManagerUtil.getAccessToken(this);

		// 判断跳转是否带有groupID
		if (getIntent().hasExtra("groupID")) {
			// These three values are set only when groupID is present; otherwise they stay "", so
			// saveNumber then adds neither an "admin" nor a "member" list.
			groupID = getIntent().getStringExtra("groupID");
			roleID = getIntent().getStringExtra("roleID");
			modify = getIntent().getStringExtra("modify");
		} else {
			if (getIntent().hasExtra("from")) {
				// A "from" extra without groupID hides the whole title bar.
				titleBarRelativeLayout.setVisibility(View.GONE);
			}
		}

		// 判断跳转是否带有用户列表
		if (getIntent().hasExtra("userList")) {
			// 已经放入框内的用户
			modifyUserList = (List<User>) getIntent().getSerializableExtra(
					"userList");
		}

		// 管理类
		wm = getWindowManager();
		// 获取屏幕的宽和高
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// 图片最大宽度
		screenWidth = dm.widthPixels;
		// Integer division comes first: 1080 px gives 1080/6 = 180, then 180*5 = 900. 1000 px
		// gives 166*5 = 830.
		imageWidth = screenWidth / 6 * 5;
		// 向左箭头
		backBtn = (Button) findViewById(R.id.navigation_left);
		// 完成按钮
		finishBtn = (Button) findViewById(R.id.navigation_Right);
		finishBtn.setText("确定");
		ViewGroup.LayoutParams params = finishBtn.getLayoutParams();
		// 180 is set as raw pixels, not dp.
		params.width = 180;
		finishBtn.setLayoutParams(params);
		// 标题标签
		titleTextView = (TextView) findViewById(R.id.navigation_left_text);
		titleTextView.setText("选择人员");
		// 人员姓名
		listView = (ListView) findViewById(R.id.list);
		// 水平滚动视图布局
		menuLinerLayout = (LinearLayout) findViewById(R.id.linearLayoutMenu);
		// 查询内容框
		editText = (EditText) findViewById(R.id.et_search);
		// 查询图标
		iv_search = (ImageView) findViewById(R.id.iv_search);
		// 水平滚动视图
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizonMenu);

		// 加载数据
		if ("-1".equals(modify)) {
			// In modify mode the passed users show at once; otherwise the list stays empty until a
			// search reply arrives.
			adapter = new ListAdapter(SelectPersonActivity.this, modifyUserList);
			listView.setAdapter(adapter);
		}
	}

	// 绑动显示选中已经选择的人头像的方法
	private void showCheckImage(Bitmap bitmap, User user) {
		// 记录个数
		total++;

		// 如果是第一个被选中的人，给水平滚动条赋上白色背景
		if (total == 1) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) horizontalScrollView
					.getLayoutParams();
			// The first selection gives the strip a white background; deleteImage clears it again
			// when the count returns to zero.
			horizontalScrollView.setBackgroundResource(R.color.white);
			menuLinerLayout.setBackgroundResource(R.color.white);
		}
		// 显示的头像的布局参数
		LinearLayout.LayoutParams menuLinerLayoutParames = new LinearLayout.LayoutParams(
				75, 75, 1);
		// 显示的头像
		View addView = LayoutInflater.from(this).inflate(
				R.layout.select_person_header_item, null);
		ImageView images = (ImageView) addView.findViewById(R.id.iv_avatar);
		// 图片边距
		menuLinerLayoutParames.setMargins(6, 6, 6, 6);
		// The tag is the userID, which lets deleteImage find this avatar with findViewWithTag.
		addView.setTag(user.getUserID());
		// 头像转换
		if (bitmap == null) {
			images.setImageResource(R.drawable.noface);
		} else {
			images.setImageBitmap(bitmap);
		}
		// The width is read before the new avatar is added, so it reflects the strip as it was
		// last laid out.
		int viewWidth = menuLinerLayout.getWidth();
		// 当显示头像超过屏幕一行时
		if (viewWidth > imageWidth) {
			// isTrue makes the scroll view's width get pinned only once after the strip first
			// grows past imageWidth; deleteImage clears the flag.
			if (!isTrue) {
				isTrue = true;
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) horizontalScrollView
						.getLayoutParams();
				layoutParams.width = viewWidth;
			}
		}
		menuLinerLayout.addView(addView, menuLinerLayoutParames);
		// The button shows the running count, e.g. "确定(3)".
		finishBtn.setText("确定(" + total + ")");
		if (total > 0 && iv_search.getVisibility() == View.VISIBLE) {
			iv_search.setVisibility(View.GONE);
		}

		// addList and phonAddList are appended together, so each ID and its phone sit at the same
		// index.
		addList.add(user.getUserID());

		phonAddList.add(user.getPhone());
	}

	// 取出要删除的头像的方法
	private void deleteImage(User user) {
		// 当前滚动条长度
		int menuLinerLayoutWidth = menuLinerLayout.getWidth();
		// 要移除的View
		View view = menuLinerLayout.findViewWithTag(user.getUserID());
		// 要移除的View的宽度
		int viewWidth = view.getWidth();

		// If the strip is 950 px and the avatar 87 px, this gives 863. That is below 900, so the
		// pinned width is released.
		int nowMenuLinerLayoutWidth = menuLinerLayoutWidth - viewWidth;

		if (menuLinerLayoutWidth < imageWidth
				|| nowMenuLinerLayoutWidth < imageWidth) {
			if (isTrue) {
				isTrue = false;
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) horizontalScrollView
						.getLayoutParams();
				// WRAP_CONTENT lets the scroll view shrink back to fit its content.
				layoutParams.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
			}
		}
		menuLinerLayout.removeView(view);
		total--;
		finishBtn.setText("确定(" + total + ")");

		// List.remove(Object) removes the first equal entry, and the same holds for the phone list
		// below.
		addList.remove(user.getUserID());

		phonAddList.remove(user.getPhone());

		// With nothing selected, the search icon returns and both strip backgrounds are cleared.
		if (total < 1) {
			if (iv_search.getVisibility() == View.GONE) {
				iv_search.setVisibility(View.VISIBLE);
			}

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) horizontalScrollView
					.getLayoutParams();

			horizontalScrollView.setBackgroundDrawable(null);
			menuLinerLayout.setBackgroundDrawable(null);
		}
	}

	@Override
	protected void initEvents() {
		// Both buttons share one listener that dispatches on the view ID.
		backBtn.setOnClickListener(listener);
		finishBtn.setOnClickListener(listener);
	}

	/**
	 * 保存加入小组人员
	 */
	private void saveNumber() {

		String url = this.getResources().getString(
				R.string.update_user_study_group_name_api);
		// The reply goes to groupSucListener, and network failures go to groupErrorListener.
		HttpForumConnectionUtils connection = new HttpForumConnectionUtils(this,
				groupSucListener, groupErrorListener);
		// 网络连接正常
		if (connection.isConnect()) {
			// 显示进度指示器
			if (loadingDialog == null) {
				// The dialog is created once and reused on later confirms.
				loadingDialog = LoadingDialogUtil.createSquareDialog(this,
						"正在加载...");
			}
			// 显示进度条
			loadingDialog.show();
			// 提交数据
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("accesstoken", accesstoken);
			params.put("groupID", groupID);
			// The selected phones go under "admin" when roleID is "8", under "member" when it is
			// "6", and under neither key for any other role.
			if (roleID.equals("8")) {
				params.put("admin", phonAddList);
			} else if (roleID.equals("6")) {
				params.put("member", phonAddList);
			}
			params.put("modify", modify);
			// JSONObject(Map) turns phonAddList into a JSON array in the request body.
			connection.post(url, new JSONObject(params));
		} else {
			showShortToast(getResources().getString(R.string.connection_close));
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.navigation_left:
				finish();
				// The transition is applied right after finish so the back animation plays as the
				// activity closes.
				overridePendingTransition(R.anim.back_to_left_in,
						R.anim.back_to_right_out);
				break;
			case R.id.navigation_Right:

				// Confirm needs at least one selection; otherwise a toast asks the user to choose.
				if (addList != null && addList.size() > 0) {
					saveNumber();
				} else {
					showShortToast("请选择人员");
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * 网络访问错误提示
	 */
	private HttpErrListener groupErrorListener = new HttpErrListener(this) {
		@Override
		public void onErrorResponse(VolleyError error) {
			// This listener is attached only to requests sent by saveNumber, which creates the
			// dialog first, so it can be dismissed here.
			loadingDialog.dismiss();
			super.onErrorResponse(error);
		}
	};

	/**
	 * 成功处理
	 */
	private HttpSucListener<JSONObject> groupSucListener = new HttpSucListener<JSONObject>(
			this) {
		@Override
		public void onResponse(JSONObject response) {
			// 父方法调用
			super.onResponse(response);
			// 业务逻辑处理
			try {
				String code = (String) response.get("code");
				// On "200" the activity closes; on any other code it stays open and shows the
				// server's code_msg.
				if ("200".equals(code)) {
					finish();
				} else {
					showShortToast(response.getString("code_msg"));
				}
				// The dialog is dismissed on both branches, and again in the JSON error path.
				loadingDialog.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
				loadingDialog.dismiss();
			}
		}
	};

	// Binds User rows; the adapter keeps the list it is given and does not copy it.
	private class ListAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;

		private List<User> list = new ArrayList<User>();
		private Context context;

		public ListAdapter(Context context, List<User> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public User getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final User user = getItem(position);
			final String userID = user.getUserID();
			ViewHolder viewHolder = null;
			// A new row inflates its views once and caches them in a ViewHolder, while a recycled
			// row reuses the holder from its tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.select_person_listitem, null);
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.imageview);
				viewHolder.textView = (TextView) convertView
						.findViewById(R.id.textview);
				viewHolder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkbox);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String imageUrl = user.getImageUrl();
			if (!VellaZaUtils.isNull(imageUrl)) {
				ImageLoadUtil image = new ImageLoadUtil((Activity) context);
				// Loads the remote avatar at 100×100; users with no URL get the default face.
				image.loadUserImageByVolley(viewHolder.imageView, imageUrl, null, 100, 100);
			} else {
				viewHolder.imageView.setImageResource(R.drawable.noface);
			}
			final ImageView imgView = viewHolder.imageView;
			// The click listener is set again on every bind, so a recycled checkbox acts on its
			// current position. It reads from the activity's current adapter.
			viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					User selectUser = (User) adapter.getItem(position);
					String selectUserID = selectUser.getUserID();
					if (cb.isChecked()) {
						Bitmap bitmap = ((BitmapDrawable) imgView.getDrawable())
								.getBitmap();
						checkedMap.put(selectUserID, true);
						showCheckImage(bitmap, selectUser);
					} else {
						if (addList.contains(selectUserID)) {
							checkedMap.put(selectUserID, false);
							deleteImage(selectUser);
						}
					}
				}

			});

			// setChecked does not fire the OnClickListener, so restoring the tick from checkedMap
			// does not add the avatar again. A missing entry counts as unchecked.
			viewHolder.checkBox.setChecked((checkedMap.get(userID) == null) ? false
					: checkedMap.get(userID));
			viewHolder.textView.setText(user.getUserName());

			return convertView;
		}

		public class ViewHolder {
			/**
			 * Cached child views of one list row, filled once when the row is inflated.
			 */
			ImageView imageView;
			TextView textView;
			CheckBox checkBox;
		}
	}

	/**
	 * 返回UserList
	 */
	public List<String> getAddUserList() {
		// Returns the live list of selected user IDs, not a copy.
		return this.addList;
	}

	/**
	 * 返回电话UserList
	 */
	public List<String> getPhoneUserList() {
		// Returns the live list of selected phone numbers, in the same order as getAddUserList.
		return this.phonAddList;
	}
}
