/*
 * Shows the system news items passed in through the constructor, or an empty-state view when there
 * are none, and offers deletion through a context menu. onActivityCreated finds the list, attaches
 * the click, menu and long-press listeners, then fills the list. A long press stores the row
 * position, and the delete entry uses that position to find the News item and remove it from both
 * NewsService storage and the shown list.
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
public class SystemNewsFragment extends Fragment{
	
	// The list reference is kept, not copied, so deletions here change the caller's list as well.
	public SystemNewsFragment(List<News> listItem) {
		this.listItem = listItem;
	}

	private NewsViewAdapter listItemAdapter = null;

	private SwipeListView list = null;

	private List<News> listItem = new ArrayList<News>();

	// Row of the last long press, read by onContextItemSelected; it starts at 0, so without a long
	// press the first item is used.
	private int itemLongClickSelected = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		View chatView = inflater.inflate(R.layout.setup_news_system_tab_view,container, false);

		return chatView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		// addItemEvent needs the list found by initView, and it runs before the adapter is set.
		addItemEvent();
		loadSystemNews();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		list = (SwipeListView) getView().findViewById(R.id.setup_news_system_list);
	}

	/**
	 * 装载系统通知数据
	 */
	private void loadSystemNews() {
		// An empty list shows only the empty-state view and creates no adapter.
		if (listItem.size() == 0) {
			list.setVisibility(View.GONE);
			getView().findViewById(R.id.news_empty).setVisibility(View.VISIBLE);
		} else {
			getView().findViewById(R.id.news_empty).setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			// 120 fills the adapter's third constructor argument; MyNewsFragment passes 240 there.
			listItemAdapter = new NewsViewAdapter(getActivity(),listItem, 120);
			list.setAdapter(listItemAdapter);
		}
	}

	/**
	 * 系统通知内容匹配上下文菜单
	 */
	private void addItemEvent() {
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

			}
		});

		list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle("操作");
				// Group 0, item id 0; onContextItemSelected treats id 0 as delete.
				menu.add(0, 0, 0, "删除消息");
			}
		});

		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning false lets the long press continue to the context menu.
				itemLongClickSelected = position;
				return false;
			}
		});
	}

	/**
	 * 系统通知内容匹配事件
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Looks up the long-pressed item through the adapter before the chosen menu id is checked.
		News news = (News) readItem(itemLongClickSelected);
		switch (item.getItemId()) {
		case 0:
			NewsService newService = new NewsService(getActivity());
			// Deletes the stored record by user name and message ID, then removes the item from
			// the list and refreshes the adapter.
			newService.deleteUserNews(news.getUserName(), news.getMessageID());
			listItem.remove(news);
			listItemAdapter.notifyDataSetChanged();
			// Returning true marks the delete choice as handled, so the superclass call below is
			// skipped.
			return true;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	private Object readItem(int index) {
		return listItemAdapter.getItem(index);
	}
}
