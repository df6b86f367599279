/*
 * Shows a list of News items passed in through the constructor, switching between the list and an
 * empty-state view, and deletes the chosen item from both the store and the list when a
 * context-menu entry is picked. onActivityCreated finds the list view and then fills it, so both
 * view lookups run after onCreateView has inflated the layout. The long-press handler records a
 * position that onContextItemSelected later reads back through the adapter.
 */
package com.vellaza.activity.space.setup.news.tab;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.vellaza.R;
import com.vellaza.activity.common.SwipeListView;
import com.vellaza.activity.space.setup.news.NewsViewAdapter;
import com.vellaza.db.service.bean.log.News;
import com.vellaza.db.service.news.NewsService;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "NewApi", "ValidFragment", "Instantiatable" })
public class MyNewsFragment extends Fragment{
	
	// The caller's list reference is kept, not copied, so removals made here are seen by whoever
	// passed it in.
	public MyNewsFragment(List<News> listItem) {
		this.listItem = listItem;
	}

	private NewsViewAdapter listItemAdapter = null;

	private SwipeListView list = null;

	private List<News> listItem = new ArrayList<News>();

	// Position of the last long-pressed row; it starts at 0, so a menu choice made before any long
	// press reads the first item.
	private int itemLongClickSelected = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		View chatView = inflater.inflate(R.layout.setup_news_my_tab_view,
				container, false);
		return chatView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run first, because loadMyNews uses the list field it sets.
		initView();
		loadMyNews();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		list = (SwipeListView) getView().findViewById(R.id.setup_news_my_list);
	}

	/**
	 * 装载我的通知数据
	 */
	private void loadMyNews() {
		// For an empty list no adapter is created, so listItemAdapter stays null and only the
		// empty-state view is shown.
		if (listItem.size() == 0) {
			list.setVisibility(View.GONE);
			getView().findViewById(R.id.news_empty).setVisibility(View.VISIBLE);
		} else {
			getView().findViewById(R.id.news_empty).setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			// 240 goes to the adapter's third constructor argument; SystemNewsFragment passes 120
			// in the same slot.
			listItemAdapter = new NewsViewAdapter(getActivity(), listItem, 240);
			// The right-item click listener is registered with an empty body.
			listItemAdapter.setOnRightItemClickListener(new NewsViewAdapter.onRightItemClickListener() {
				@Override
				public void onRightItemClick(View v, int position) {
					//没有使用这个点击事件
				}
			});
			list.setAdapter(listItemAdapter);
		}
	}

	/**
	 * 我的通知内容匹配上下文菜单
	 */
	@SuppressWarnings("unused")
	private void addItemEvent() {
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				
			}
		});

		list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle("操作");
				// Group 1, item id 0; id 0 is what onContextItemSelected matches for deletion.
				menu.add(1, 0, 0, "删除消息");
			}
		});

		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning false leaves the long press unconsumed, so the list still goes on to
				// open the context menu.
				itemLongClickSelected = position;
				return false;
			}
		});
	}

	/**
	 * 我的通知内容匹配事件
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item is read at the stored position before the menu id is checked, so this lookup
		// runs for every menu choice.
		News news = (News) readItem(itemLongClickSelected);
		switch (item.getItemId()) {
		case 0:
			NewsService newService = new NewsService(getActivity());
			// The record is deleted from the store by user name and message ID; it is then removed
			// from the shared list, and the adapter is told to redraw.
			newService.deleteUserNews(news.getUserName(), news.getMessageID());
			listItem.remove(news);
			listItemAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		// After a deletion this still returns the superclass result, while SystemNewsFragment
		// returns true at the same point.
		return super.onContextItemSelected(item);
	}

	// Delegates to the adapter, so it needs the adapter built by loadMyNews.
	public Object readItem(int index) {
		return listItemAdapter.getItem(index);
	}
}
