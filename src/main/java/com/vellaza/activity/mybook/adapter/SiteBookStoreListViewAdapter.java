/*
 * Shows one row per site map: its "siteName" and the books built from its "bookList" maps by a
 * BookStoreViewAdapter. Each book view gets a click listener that turns its map into a BookStore
 * and opens BookDetailActivity with it under "bookdetail". A row's book container is emptied and
 * rebuilt on every bind.
 */
package com.vellaza.activity.mybook.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.vellaza.R;
import com.vellaza.activity.bookdetail.BookDetailActivity;
import com.vellaza.db.service.bean.book.BookStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @文件名称: SiteBookStoreListViewAdapter.java
 * @文件描述: 书城列表, 每行一个站点: siteName 和它的书 bookList (BookStoreViewAdapter), 点书打开图书详情
 */
public class SiteBookStoreListViewAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater mInflater = null;

	private List<Map<String, Object>> itemList = null;

	/**
	 * moreView (加载更多) 与 flag 由书城页面自己管理, 列表只显示站点和书
	 */
	public SiteBookStoreListViewAdapter(Context context, ArrayList<Map<String, Object>> listItem, View moreView, boolean flag) {
		this.context = context;
		this.itemList = listItem;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return itemList == null ? 0 : itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList == null ? null : itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.site_book_store_datarow, parent, false);
			viewHolder.siteName = (TextView) convertView.findViewById(R.id.site_book_store_datarow_site);
			viewHolder.books = (LinearLayout) convertView.findViewById(R.id.site_book_store_datarow_books);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = (Map<String, Object>) getItem(position);
		// Emptied on every bind, including for recycled rows, so books from the previous site do
		// not pile up.
		viewHolder.books.removeAllViews();
		if (map != null) {
			viewHolder.siteName.setText((CharSequence) map.get("siteName"));
			List<Map<String, Object>> books = (List<Map<String, Object>>) map.get("bookList");
			// A new adapter per bind, used only to build book views. They are added straight to
			// the LinearLayout, so nothing is recycled and every book of the site is inflated.
			BookStoreViewAdapter bookAdapter = new BookStoreViewAdapter(context, books, position);
			for (int i = 0; i < bookAdapter.getCount(); i++) {
				View bookView = bookAdapter.getView(i, null, viewHolder.books);
				bookView.setOnClickListener(new BookClickListener((Map<String, Object>) bookAdapter.getItem(i)));
				viewHolder.books.addView(bookView);
			}
		}
		return convertView;
	}

	public final class ViewHolder {
		public TextView siteName;
		public LinearLayout books;
	}

	/**
	 * 打开图书详情, 书以 BookStore 传入 (extra "bookdetail")
	 */
	private class BookClickListener implements View.OnClickListener {
		private Map<String, Object> book = null;

		public BookClickListener(Map<String, Object> book) {
			this.book = book;
		}

		@Override
		public void onClick(View v) {
			Gson gson = new Gson();
			// Round-tripping the map through JSON copies its keys onto BookStore's matching
			// fields; Gson drops keys that have no matching field.
			BookStore item = gson.fromJson(gson.toJson(book), BookStore.class);
			Intent intent = new Intent(context, BookDetailActivity.class);
			Bundle map = new Bundle();
			map.putSerializable("bookdetail", item);
			intent.putExtras(map);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}
}
