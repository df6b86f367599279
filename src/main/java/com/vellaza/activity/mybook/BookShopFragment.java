/*
 * Shows a site's book store as a list fetched from a server, with pull-to-refresh, a load-more
 * footer and a reload when a broadcast arrives. Each load goes through loadBookData, which builds
 * the request URL and records in isAddItem whether the rows are to be appended. The success
 * listener reads that flag, then replaces or extends listItem and picks which of the list, empty
 * and connection-failure views is visible. A pull only schedules a message on mHandler, which
 * reloads the first page a second later. Views are looked up from the activity, so initView must
 * run before any load.
 */
package com.vellaza.activity.mybook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellaza.R;
import com.vellaza.activity.base.BaseFragment;
import com.vellaza.activity.mybook.adapter.SiteBookStoreListViewAdapter;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpErrListener;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"NewApi", "HandlerLeak", "InflateParams"})
public class BookShopFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
	
	private SiteBookStoreListViewAdapter listItemAdapter = null;
	private LinearLayout connectionFailView = null;
	private LinearLayout emptyView = null;
	private ArrayList<Map<String, Object>> listItem=null;
	private ListView listView = null;
	private SwipeRefreshLayout mSwipeLayout = null;
	private String siteID = "";
	// Message code that mHandler acts on; onDestroyView removes pending messages with this code.
	private static final int REFRESH_COMPLETE = 0X110;
	
	//声明一个接收从书城变更的广播
	private BookShopReceiveBroadCast receiveBroadCast;

	// Clears append mode, requests the first page again and hides the spinner; the spinner is
	// hidden once the request is sent, not when its answer arrives.
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case REFRESH_COMPLETE:
					isAddItem = false;
					loadBookData("0");
					mSwipeLayout.setRefreshing(false);
					break;
	
				default:
					break;
			}
		};
	};
	
	private View moreView;      //加载更多的资源
	private ProgressBar pb_load_progress; //加载更多的进度条
	private TextView tv_load_more;   //加载更多的提示
	// Set by loadBookData and cleared by the success listener after an append; it decides whether
	// rows replace or extend listItem.
	private boolean isAddItem = false;  //标记是否是加载更多
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.site_book_store, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initView();
		addEvent();
		// The first page is requested as soon as the views and click handlers are in place.
		loadBookData("0");
	}
	
	/**
	 * 初始view
	 */
	private void initView() {
		// Read once here; every request URL and the footer check use this value.
		siteID = VellaZaUtils.getSiteID(getActivity());
		mSwipeLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.site_book_store_swipe);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorScheme(android.R.color.holo_green_dark,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,android.R.color.holo_red_light);
		
		connectionFailView = (LinearLayout) getActivity().findViewById(R.id.connection_fail);
		emptyView = (LinearLayout) getActivity().findViewById(R.id.my_book_shop_empty);
		listView = (ListView) getActivity().findViewById(R.id.site_book_store_list);
		listView.setScrollingCacheEnabled(false);
		
		// Inflated without a parent because the list attaches it later through addFooterView, and
		// only when more rows may exist.
		moreView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_more, null);
		tv_load_more = (TextView) moreView.findViewById(R.id.tv_load_more);
    }
	
	/**
	 * 注册事件
	 */
	private void addEvent() {
		//重新刷新按钮
		Button reflashButton = (Button) getActivity().findViewById(R.id.connection_reflash);
		reflashButton.setOnClickListener(listener);
		tv_load_more.setOnClickListener(listener);
	}
    
	/**
	 * 请求书籍列表
	 */
	private void loadBookData(String isMore) {
		String url = getActivity().getResources().getString(R.string.site_book_store_list_api);
		// For example, siteID "12" and isMore "1" give "...?siteID=12&isMore=1".
		url += "?siteID=" + siteID;
		url += "&isMore=" + isMore;
		// Only "1" means append; any other value means the answer replaces the list.
		isAddItem = "1".equals(isMore);
    	HttpConnectionUtils httpConnectionUtils = new HttpConnectionUtils(getActivity(), booklistSucListener, errorListener);
    	// With no connection no request is sent, and the failure view is shown; its button calls
    	// back here.
    	if (httpConnectionUtils.isConnect()) {
    		httpConnectionUtils.get(url);
		} else {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			connectionFailView.setVisibility(View.VISIBLE);
		}
	}
    
	/**
	 * 监控事件
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//获取点击的控件ID
			int id = v.getId();
			
			// The failure view's button reloads the first page, and the footer's text asks for the
			// next rows.
			switch (id) {
				case R.id.connection_reflash:
					loadBookData("0");
					break;
				case R.id.tv_load_more:
					loadBookData("1");
					break;
	
				default:
					break;
			}
		}
	};
		
    /**
     * 服务器访问失败
     */
    private HttpErrListener errorListener = new HttpErrListener(getActivity()) {
    	@Override
    	public void onErrorResponse(VolleyError error) {
    		// A failed request hides both the list and the empty view in favour of the failure
    		// view, then the base listener handles the error.
    		listView.setVisibility(View.GONE);
    		emptyView.setVisibility(View.GONE);
    		connectionFailView.setVisibility(View.VISIBLE);
    		super.onErrorResponse(error);
    	}
    };
    
    /**
     * 教材一览定义
     */
    private HttpSucListener<JSONObject> booklistSucListener = new HttpSucListener<JSONObject>(getActivity()) {
    	@Override
    	public void onResponse(JSONObject obj) {
    		super.onResponse(obj);
    		// An answer that arrives after the fragment has left its activity (the screen was
    		// recreated) has no screen to fill.
    		if (getActivity() == null) {
    			return;
    		}
    		try {
    			// The code is read as a string; any value other than "200" shows the failure view.
    			String code = (String) obj.get("code");

    			if ("200".equals(code)) {
    				JSONObject json = obj.getJSONObject("info");
    				JSONArray rows = json.getJSONArray("rows");
    				Gson gson = new Gson();
    				
    				//指定类型
    				Type type = new TypeToken<ArrayList<Map<String,Object>>>() {}.getType();
    				//判断是否是加载更多
    				if (isAddItem) {
    					isAddItem = false;
    					 moreView.setVisibility(View.GONE);
    					 listView.removeFooterView(moreView);
						listItem.addAll(gson.<List<Map<String,Object>>>fromJson(rows.toString(), type));
						//更新适配器数据
						listItemAdapter.notifyDataSetChanged();
					} else {
						// A first-page answer replaces the whole list, and a new adapter is built
						// below.
						listItem = gson.fromJson(rows.toString(), type);
						
						if (listItem.size() > 0) {
							connectionFailView.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							
							// Only the first row's isHomeSite decides whether the footer is
							// offered.
							String isHomeSite = (String) listItem.get(0).get("isHomeSite");
							String siteIDs = VellaZaUtils.getNoMoreSite(getActivity());
							boolean flag = false;
							// The footer appears when that value is "1" and siteID is not
							// contained in the string from getNoMoreSite; the footer count check
							// keeps repeated reloads from adding it twice.
							if (isHomeSite.equals("1") && !siteIDs.contains(siteID)) {
					        	if (listView.getFooterViewsCount() == 0) {
					        		moreView.setVisibility(View.VISIBLE);
					        		listView.addFooterView(moreView);
								} 
							} else {
								moreView.setVisibility(View.GONE);
							}
							
							//初始化新适配器
							listItemAdapter = new SiteBookStoreListViewAdapter(getActivity(), listItem, moreView, flag);
							listView.setAdapter(listItemAdapter);
							listView.setVerticalScrollBarEnabled(false);
						} else {
							connectionFailView.setVisibility(View.GONE);
							listView.setVisibility(View.GONE);
							// An empty row array shows the empty view instead of the list.
							emptyView.setVisibility(View.VISIBLE);
						}
					}
				} else {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
					connectionFailView.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				// A malformed answer is only logged, so the views keep whatever state they had.
				e.printStackTrace();
			}
		}	
	};
	
	/**
	 * 获取控件中的数据
	 */
	public Object readItem(int index) {
		// Needs a loaded first page; until one arrives, listItemAdapter is null.
		return listItemAdapter.getItem(index);
	}
	
	@Override
	public void onAttach(Activity activity) {
		//创建自定义的广播接收器
		receiveBroadCast = new BookShopReceiveBroadCast();
		IntentFilter filter = new IntentFilter("bookshop.broadcast.action");
		// Registered on the host activity, so sending this action from elsewhere triggers a
		// reload.
		activity.registerReceiver(receiveBroadCast, filter);
		
		super.onAttach(activity);
	}
	
	// Removes the receiver registered in onAttach and drops any pull reload still pending.
	@Override
	public void onDestroyView() {
		//取消广播注册
		getActivity().unregisterReceiver(receiveBroadCast);
		// a pull's reload still waiting would run after the fragment has left its activity
		mHandler.removeMessages(REFRESH_COMPLETE);
		super.onDestroyView();
	}
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// The reload waits 1000 ms; pulling again within that time queues another message.
		mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page timing starts here and ends in onPause, both under the class's simple name.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}
	
	/**
	 * 广播接收到的内容
	 */
	private class BookShopReceiveBroadCast extends BroadcastReceiver {
		
		/**
		 * Any matching broadcast reloads the first page, which replaces appended rows.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			//重新加载数据
			loadBookData("0");
		}


		}
}
