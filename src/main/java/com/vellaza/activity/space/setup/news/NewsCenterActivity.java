/*
 * Lists the current user's stored news in a SwipeListView, or shows an empty-state view when there
 * is none. Each row has a right-hand part; tapping it deletes that message from the database and
 * from the shown list.
 */
package com.vellaza.activity.space.setup.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Button;

import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.common.SwipeListView;
import com.vellaza.db.service.bean.log.News;
import com.vellaza.db.service.news.NewsService;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class NewsCenterActivity extends BaseActivity {

private SharedPreferences sp;
	
	private NewsViewAdapter listItemAdapter = null;
	private SwipeListView list = null;
	/**
	 * Same List object the adapter gets, so removing an item here changes what the adapter shows.
	 */
	private List<News> listItem = new ArrayList<News>();
	private String userID = null;
	
	NewsService newsService = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_news_system_tab_view);
		gestureDetector = new GestureDetector(this, onGestureListener);
		initViews();
		initEvents();
		loadNewsData();
	}
	
	@Override
	protected void initViews() {
		list = (SwipeListView) findViewById(R.id.setup_news_system_list);
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userID = sp.getString("USER_NAME","");
		newsService = new NewsService(this);
	}

	@Override
	protected void initEvents() {
		Button backButton = (Button) findViewById(R.id.setup_news_navigation_left);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_to_left_in,R.anim.back_to_right_out);
			}
		});
	}

	private void loadNewsData(){
		
		listItem = newsService.listUserNews(userID);
		// A null or empty result hides the list and shows the news_empty view; no adapter is
		// created.
		if(listItem == null || listItem.size() == 0){
			list.setVisibility(View.GONE);
			findViewById(R.id.news_empty).setVisibility(View.VISIBLE);
			return;
		}
		findViewById(R.id.news_empty).setVisibility(View.GONE);
		list.setVisibility(View.VISIBLE);
				
		// 240 is the right-side width in pixels that NewsViewAdapter applies to each row's right
		// part.
		listItemAdapter = new NewsViewAdapter(this, listItem, 240);
		listItemAdapter.setOnRightItemClickListener(new NewsViewAdapter.onRightItemClickListener() {
			@Override
			public void onRightItemClick(View v, int position) {
				// The row is looked up through the adapter by its current position. It is deleted
				// from the database by user name and message ID, then removed from the shared list
				// before the refresh.
				News news = (News) readItem(position);
				NewsService service = new NewsService(NewsCenterActivity.this);
				service.deleteUserNews(news.getUserName(),news.getMessageID());
				listItem.remove(news);
				listItemAdapter.notifyDataSetChanged();
			}
		});
		list.setAdapter(listItemAdapter);
		
	}
	
	public Object readItem(int itemID){
		return listItemAdapter.getItem(itemID);
	}

	
	
}
