/*
 * Shows, in a fragment, a list of users fetched from the friends API URL, and switches between
 * that list, an empty view and a connection-failure view. onActivityCreated binds the views and
 * listeners and then sends the request. onHiddenChanged sends it again whenever the fragment is
 * shown. The shared HTTP listener uses Gson to parse "rows" into User objects and installs a new
 * adapter. A tap on a row, or the first context-menu item, opens OtherPersonSpace with that User.
 * A long press stores the row position, which the context menu later reads back through readItem.
 */
package com.vellaza.activity.myfriends;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellaza.R;
import com.vellaza.activity.myfriends.adapter.MyFriendsViewAdapter;
import com.vellaza.activity.myfriends.addfriends.AddFriendsActivity;
import com.vellaza.activity.space.OtherPersonSpace;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.service.bean.user.User;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFriends extends Fragment {
	/**
	 * Rebuilt on each successful non-empty response and null until then.
	 */
	private MyFriendsViewAdapter listItemAdapter = null;
	private ListView list = null;
	/**
	 * Position of the last long-pressed row, shared by the long-click listener, the context-menu
	 * builder and onContextItemSelected.
	 */
	private int itemLongClickSelected = 0;
	/**
	 * Replaced as a whole by the Gson result rather than updated in place.
	 */
	private List<User> listItem = new ArrayList<User>();
	
	/**
	 * Toggled together with list so that only one of the three shows at a time.
	 */
	private LinearLayout emptyView = null,connectionFailView = null;
	
	@Override  
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_friends, container, false);
		return view;  
	}



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: initView and addItemEvent assign emptyView, connectionFailView and list,
		// which listUserFriends reads in its offline branch, so the request comes last.
		initView();
		addEvent();
		addItemEvent();
		listUserFriends();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Reloads each time the host shows the fragment again, so the list matches the server.
		if(!hidden){
			listUserFriends();
		}
	}
	
	private void initView(){
		// Found under getView(), as list and the add button are: the host's other pages have a
		// connection_fail of their own.
		emptyView = (LinearLayout)getView().findViewById(R.id.friends_empty);
		connectionFailView = (LinearLayout)getView().findViewById(R.id.connection_fail);
	}
	
	private void addEvent(){
		Button addButton = (Button)getView().findViewById(R.id.my_friends_navigation_Right);
		addButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				Intent intent = new Intent(getActivity().getApplicationContext(),AddFriendsActivity.class);
                startActivity(intent);
                // Slides in from the right, the same transition used when a row opens a profile.
                getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});
	}
	
	/**
	 * Shared by every listUserFriends call; HttpConnectionUtils is given it to handle the JSON
	 * response.
	 */
	private HttpSucListener<JSONObject> friendsSucListener = new HttpSucListener<JSONObject>(getActivity()) {
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				String code = (String)response.get("code");
				// Only a "200" code is handled; any other code leaves the current views unchanged.
				if("200".equals(code)){
					JSONArray items = response.getJSONArray("rows");
					
					//使用Gson解析json
					Gson gson = new Gson();
					// TypeToken keeps the generic element type so that Gson builds User objects.
					Type type = new TypeToken<ArrayList<User>>(){}.getType();    
					listItem = gson.fromJson(items.toString(),type); 
					
					// An empty "rows" array, e.g. [], gives size 0: the list hides and emptyView
					// shows.
					if(listItem.size() == 0){
						list.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}else{
						emptyView.setVisibility(View.GONE);
						list.setVisibility(View.VISIBLE);
						// The flags turn on mood and beans and pick the list row layout rather
						// than the grid one.
						listItemAdapter = new MyFriendsViewAdapter(getActivity(), listItem, true, true, false);
						list.setAdapter(listItemAdapter);
					}
				}
			} catch (JSONException e) {
				// A missing "code" or "rows" key ends here and leaves the views as they were.
				e.printStackTrace();
			}
		}
	};
	
	
	
	//加载好友列表
	private void listUserFriends(){
		String url = this.getResources().getString(R.string.user_friends_api);
		HttpConnectionUtils connection = new HttpConnectionUtils(getActivity(),friendsSucListener,null);
		// When offline, no request is sent and only connectionFailView shows. When online, the
		// fail view hides at once while the list or emptyView waits for the response.
		if(connection.isConnect()){
			connection.get(url);
			connectionFailView.setVisibility(View.GONE);
		}else{
			list.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			connectionFailView.setVisibility(View.VISIBLE);
		}
	}


	private void addItemEvent(){
		// Assigns list, which the response handler and listUserFriends both use.
		list = (ListView)getView().findViewById(R.id.my_friends_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Reads from the adapter that the response handler installed.
				User item = (User)parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(),OtherPersonSpace.class);
		    	Bundle mBundle = new Bundle();
			    // OtherPersonSpace receives the User under the "user" key, and putSerializable
			    // needs User to be Serializable.
			    mBundle.putSerializable("user", item);
			    intent.putExtras(mBundle);
		        startActivity(intent);
		        getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}

        });
		
		//支持创建上下文菜单
		list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
				// 设置上下文菜单标题
                User item = (User)readItem(itemLongClickSelected);
                menu.setHeaderTitle(item.getUserName());
                // 添加菜单项
                menu.add(0, 0, 0, "查看空间");
                menu.add(0, 1, 0, "取消关注");
			}
		});
		
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				// 记住长按时选择的ListView选项ID
				itemLongClickSelected = position;
				//执行false会继续执行setOnCreateContextMenuListener
				return false;
			}
		});
	}
	
	
	// 用户选择某个上下文菜单项时激发该方法
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Only ID 0 acts here, by opening the profile; other IDs reach default.
		switch(item.getItemId()){
	        // 选择了第1个菜单项
	        case 0:
	        	// Uses the position stored when the row was long-pressed.
	        	User user = (User)readItem(itemLongClickSelected);
				Intent intent = new Intent(getActivity(),OtherPersonSpace.class);
		    	Bundle mBundle = new Bundle();
			    mBundle.putSerializable("user", user);
			    intent.putExtras(mBundle);
		        startActivity(intent);
	            break;
	        default:
	            break;
		}
		return super.onContextItemSelected(item);
	}
	
	/*
	 * 自定义读取ListView的数据的机制（返回数据）
	 */
	public Object readItem(int position){
		// Reads from listItemAdapter, so positions match the rows the list shows.
		Object obj = listItemAdapter.getItem(position);
		return obj;
	}
	

}
