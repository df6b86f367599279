/*
 * Lists the locally stored news messages for the user named in the userInfo preferences and
 * fetches newer ones from the server. initViews takes a start date from that user's reading log,
 * creating a log entry with the current time when none exists, and shows the stored messages.
 * loadMessageList then sends that date as startDate. The success listener saves the returned
 * items, moves the log date to the first item's creation date and appends the items to the shown
 * list. Tapping a message marks it read and opens type "6" messages in a web view. A long press
 * deletes one message, and the right nav button clears all messages after confirmation.
 */
package com.vellaza.activity.space.message;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.util.DateUtil;
import com.vellaza.activity.util.LoadingDialogUtil;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpErrListener;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.activity.webview.WebMessageViewActivity;
import com.vellaza.db.service.bean.log.News;
import com.vellaza.db.service.bean.log.NewsLog;
import com.vellaza.db.service.news.NewsLogService;
import com.vellaza.db.service.news.NewsService;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息管理类
 */

public class MessageActivity extends BaseActivity {
	private ListView listview = null;
	private Button backBtn, cleanBtn;
	private LinearLayout emptyView = null;
	private SharedPreferences sp;
	private LoadingDialogUtil progressDialog = null;
	/**
	 * Base taken from the server_id resource; a message's content URL is appended to it when
	 * opening the web view.
	 */
	private String serviceURL = null;
	private String userID = null;

	private NewsService newsService = null;
	private NewsLogService newsLogService = null;
	/**
	 * The same list object the adapter receives in initViews, so removing an item from it shows up
	 * after notifyDataSetChanged; the success listener appends fetched items to it.
	 */
	private List<News> userNews = new ArrayList<News>();
	private MessageAdapter newsAdapter = null;
	/**
	 * Sent as the startDate query value; it comes from the user's reading log or, when no log
	 * exists, from the current time.
	 */
	private String newsDate = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		hideActiconBar();

		initViews();
		initEvents();
		loadMessageList();
	}

	@Override
	protected void initViews() {
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// This name keys every NewsService and NewsLogService call and is set on items when they
		// are marked read.
		userID = sp.getString("USER_NAME", "");
		newsService = new NewsService(this);
		newsLogService = new NewsLogService(this);
		NewsLog newsLog = newsLogService.getUserReadingLog(userID);
		if (newsLog != null) {
			newsDate = newsLog.getDate();
		} else {
			newsDate = DateUtil.getCurrDateSecondString();
			newsLogService.saveUserNewsLog(userID, newsDate);
		}

		serviceURL = getResources().getString(R.string.server_id);
		backBtn = (Button) findViewById(R.id.news_navigation_left);
		cleanBtn = (Button) findViewById(R.id.news_navigation_Right);
		listview = (ListView) findViewById(R.id.message_list);
		emptyView = (LinearLayout) findViewById(R.id.record_empty);
		// The null check below and MessageAdapter's own null checks both handle a null result.
		userNews = newsService.listUserNews(userID);
		newsAdapter = new MessageAdapter(this, userNews);
		listview.setAdapter(newsAdapter);

		if (userNews != null && userNews.size() > 0) {
			emptyView.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
		} else {
			listview.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initEvents() {
		// All three buttons share one listener that dispatches on the view id.
		Button reflashButton = (Button) findViewById(R.id.connection_reflash);
		// 点击重新加载
		reflashButton.setOnClickListener(listener);
		// 点击返回按钮
		backBtn.setOnClickListener(listener);
		cleanBtn.setOnClickListener(listener);
		addItemEvent();
	}

	private void addItemEvent() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View v, int index, long id) {
				News item = (News) adapterView.getItemAtPosition(index);
				String eventType = item.getEventType();
				String contentUrl = item.getContentUrl();
				int isRead = item.getIsRead();

				// Only an unread item is updated. Its user name is set, it is marked read and
				// saved through updateNewsStatus, and the list is redrawn so MessageAdapter gives
				// its title the read colour.
				if (isRead == 0) {
					item.setUserName(userID);
					item.setIsRead(1);// 设置为已读取
					newsService.updateNewsStatus(item);
					newsAdapter.notifyDataSetChanged();
				}

				// Only event type "6" opens a page. Its URL is serviceURL and contentUrl joined
				// directly, so base B and path p give Bp, and any separator must come from one of
				// them. Items of other types are only marked read.
				if (!VellaZaUtils.isNull(eventType) && "6".equals(eventType)) {
					Intent intent = new Intent(MessageActivity.this, WebMessageViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("url", serviceURL + contentUrl);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		});

		listview.setOnItemLongClickListener(longListener);
	}

	private AdapterView.OnItemLongClickListener longListener = new AdapterView.OnItemLongClickListener() {
		// The index and item are final so the dialog's button listener can still use them after
		// this method returns.
		public boolean onItemLongClick(AdapterView<?> adapterView, View v, final int index, long id) {
			final News item = (News) adapterView.getItemAtPosition(index);
			final String messageID = item.getMessageID();

			AlertDialog delMessage = new AlertDialog.Builder(MessageActivity.this).create();
			delMessage.setTitle("提示");
			delMessage.setMessage("是否确定要删除该消息");
			delMessage.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The message is deleted from storage by its ID, then the same item
							// object is removed from the shown list; when no items remain, the
							// empty view replaces the list.
							newsService.deleteUserNews(userID, messageID);
							userNews.remove(item);
							newsAdapter.notifyDataSetChanged();
							if (userNews.size() == 0) {
								listview.setVisibility(View.GONE);
								emptyView.setVisibility(View.VISIBLE);
							}
						}
					});
			delMessage.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			delMessage.show();

			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
	};

	private void cleanAllMessage() {
		// With nothing listed, a toast is shown instead of the confirmation dialog.
		if (userNews != null && userNews.size() > 0) {
			AlertDialog sureLogout = new AlertDialog.Builder(this).create();
			sureLogout.setTitle("提示");
			sureLogout.setMessage("是否确定要清空所有消息");
			// Both buttons use dialogListener, which acts only on BUTTON_POSITIVE, so the cancel
			// button just closes the dialog.
			sureLogout.setButton(DialogInterface.BUTTON_POSITIVE, "确定", dialogListener);
			sureLogout.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", dialogListener);
			sureLogout.show();
		} else {
			showShortToast("没有消息可清空");
		}
	}

	DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE://清空所有消息
					newsService.deleteAllNews(userID);
					// userNews now refers to a new empty list; a later successful load appends to
					// it and hands it to the adapter through setDataList.
					userNews = new ArrayList<News>();
					listview.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					break;
			}
		}
	};

	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			int buttonId = v.getId();
			switch (buttonId) {
				case R.id.connection_reflash:
					refresh();
					break;
				case R.id.news_navigation_left:
					finish();
					overridePendingTransition(R.anim.back_to_left_in, R.anim.back_to_right_out);
					break;
				case R.id.news_navigation_Right:
					cleanAllMessage();
					break;
				default:
					break;
			}
		}
	};

	private void loadMessageList() {
		String url = getResources().getString(R.string.user_message_api);
		HttpConnectionUtils httpUtiles = new HttpConnectionUtils(this, sucListener, errorListener);
		if (httpUtiles.isConnect()) {// 联网状态
			if (progressDialog == null)
				progressDialog = LoadingDialogUtil.createSquareDialog(this, "正在加载...");
			progressDialog.show();
			Map<String, Object> params = new HashMap<String, Object>();
			// The single-argument URLEncoder.encode encodes newsDate with the platform default
			// charset.
			params.put("startDate", URLEncoder.encode(newsDate));
			httpUtiles.get(url, params);
		} else {
			// Offline, only the list is hidden; the empty view is left as it was and no dialog is
			// shown.
			listview.setVisibility(View.GONE);
		}
	}

	private HttpErrListener errorListener = new HttpErrListener(this) {
		@Override
		public void onErrorResponse(VolleyError error) {
			// When the request fails, the dialog closes and the list is hidden; the empty view is
			// not changed.
			progressDialog.dismiss();
			listview.setVisibility(View.GONE);
			super.onErrorResponse(error);
		}
	};

	private HttpSucListener<JSONObject> sucListener = new HttpSucListener<JSONObject>(this) {
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				String code = (String) response.get("code");
				// A code other than "200" does nothing except close the dialog below.
				if ("200".equals(code)) {
					JSONArray json = response.getJSONArray("rows");
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<News>>() {
					}.getType();
					List<News> items = gson.fromJson(json.toString(), type);
					if (items.size() > 0) {
						// New items are stored first, then the log date moves to the first item's
						// creation date, so the next load sends that date as startDate.
						newsService.saveUserNewsList(items, userID);
						updateNewsLog(items.get(0));
						if (userNews == null) {
							userNews = new ArrayList<News>();
						}
						userNews.addAll(items);
						// setDataList rebinds the adapter, which is needed when the clear-all
						// handler has replaced userNews or when it was null.
						newsAdapter.setDataList(userNews);
						newsAdapter.notifyDataSetChanged();
						emptyView.setVisibility(View.GONE);
						listview.setVisibility(View.VISIBLE);
					} else {
						// An empty fetch shows the empty view only when no stored messages are
						// listed; otherwise the stored list stays on screen.
						if (userNews == null || userNews.size() == 0) {
							listview.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}
					}
				}
				progressDialog.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
				progressDialog.dismiss();
			}
		}
	};

	/**
	 * Saves the given item's creation date as this user's reading-log date.
	 */
	private void updateNewsLog(News news) {
		newsLogService.saveUserNewsLog(userID, news.getCreateDate());
	}
}
