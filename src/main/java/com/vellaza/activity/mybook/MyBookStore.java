/*
 * Fetches the book-store list and shows it in a ListView, and tapping an entry opens
 * BookDetailActivity with that entry attached. onCreate sets up the inherited gesture detector,
 * binds the views, wires the back button, then sends the GET. The request is sent with no error
 * listener, so this screen changes its views on a failure only when there is no connection at all.
 * The item-click listener is attached only after a successful response, so rows are not clickable
 * before data arrives.
 */
package com.vellaza.activity.mybook;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.bookdetail.BookDetailActivity;
import com.vellaza.activity.mybook.adapter.MyBookStoreViewAdapter;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.service.bean.book.BookStore;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书城列表, 点击条目打开图书详情
 */
@SuppressLint("NewApi")
public class MyBookStore extends BaseActivity {

	private MyBookStoreViewAdapter listItemAdapter = null;
	private LinearLayout connectionFailView = null;

	/**
	 * Replaced wholesale by each successful response; it stays null until then.
	 */
	private ArrayList<BookStore> listItem = null;
	private ListView listView = null;

	private HttpSucListener<JSONObject> booklistSucListener = new HttpSucListener<JSONObject>(
			this) {
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				String code = (String) response.get("code");
				if ("200".equals(code)) {
					JSONArray items = response.getJSONArray("rows");
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<BookStore>>() {
					}.getType();

					// Parses the "rows" array into BookStore objects through a captured generic
					// type.
					listItem = gson.fromJson(items.toString(), type);
					
					listView.setVisibility(View.VISIBLE);
					listItemAdapter = new MyBookStoreViewAdapter(MyBookStore.this, listItem);
					listView.setAdapter(listItemAdapter);
					// Setting the click listener here ties row taps to loaded data.
					listView.setVerticalScrollBarEnabled(false);
					listView.setOnItemClickListener(new ItemClickListener());
				} else {
					// A non-200 reply shows the server's "code_msg" and leaves the list and
					// failure views untouched.
					Toast.makeText(MyBookStore.this,
							response.getString("code_msg"),Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_book_store);
		// gestureDetector and onGestureListener are inherited, since this class does not declare
		// them.
		this.gestureDetector = new GestureDetector(this, onGestureListener);
		initViews();
		initEvents();
		loadBookData();
	}

	@Override
	protected void initViews() {
		connectionFailView = (LinearLayout) this.findViewById(R.id.connection_fail);
		listView = (ListView) this.findViewById(R.id.my_book_store_list);
	}

	@Override
	protected void initEvents() {
		Button backButton = (Button) findViewById(R.id.my_book_store_navigation_left);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.back_to_left_in,
						R.anim.back_to_right_out);
			}
		});
	}

	private void loadBookData() {
		String url = this.getResources().getString(R.string.book_store_list_api);
		// The third argument is the error listener, and none is given.
		HttpConnectionUtils connection = new HttpConnectionUtils(this,booklistSucListener,null);
		if (connection.isConnect()) {
			connection.get(url);
		} else {
			// With no connection the list is hidden and the failure view shown; no request is
			// sent.
			listView.setVisibility(View.GONE);
			connectionFailView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Delegates to the adapter, so calling it before the first successful load dereferences a null
	 * adapter.
	 */
	public Object readItem(int position){
		return this.listItemAdapter.getItem(position);
	}
	
	private class ItemClickListener implements AdapterView.OnItemClickListener {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    	// 获取点击的图书
	    	 BookStore item = (BookStore) parent.getItemAtPosition(position);
					Intent in = new Intent(MyBookStore.this, BookDetailActivity.class);
					Bundle map = new Bundle();
					// putSerializable requires BookStore to be Serializable; BookDetailActivity
					// reads it under the "bookdetail" key.
					map.putSerializable("bookdetail", item);
					in.putExtras(map);
					startActivity(in);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	    }
	}


}
