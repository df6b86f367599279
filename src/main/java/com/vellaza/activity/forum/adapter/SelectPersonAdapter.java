/*
 * Lists forum users as rows with avatar, name and checkbox. Each box's state is read from
 * checkedMap, keyed by the user's numeric ID, which callers write through the public field or
 * getCheckedMap; getView only reads it. The catalog title view is always hidden.
 */
package com.vellaza.activity.forum.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.activity.util.ImageLoadUtil;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.db.service.bean.forum.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectPersonAdapter extends BaseAdapter {
	private List<User> data = new ArrayList<User>();
	/**
	 * Keys are Integer.parseInt(userID), e.g. "1024" becomes 1024; a userID that is not a decimal
	 * integer makes getView throw NumberFormatException.
	 */
	public Map<Integer, Boolean> checkedMap;
	private Context ct;
	private ListView lvContact;
	

	public SelectPersonAdapter(Context ct, List<User> data) {
		this.ct = ct;
		checkedMap = new HashMap<Integer, Boolean>();
		this.data = data;
	}
	
	/**
	 * 获取联系人集合
	 * @return
	 */
	public List<User> getData(){
		// Returns the list given to the constructor itself, the same list that rows are drawn
		// from.
		return this.data;
	}
	
	/**
	 * 获取联系人的选择状态
	 * @return
	 */
	public Map<Integer,Boolean> getCheckedMap(){
		return this.checkedMap;
	}

	@Override
	public int getCount() {
		// data must not be null; the constructor takes it as given.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows can be told apart only by position or userID.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		User contact = data.get(position);
		String name = contact.getUserName();
		String touxiang = contact.getImageUrl();
		String userID = contact.getUserID();
		final ViewHolder viewHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(ct).inflate(
					R.layout.select_person_listitem, null);
			viewHolder = new ViewHolder();
			viewHolder.tvCatalog = (TextView) convertView.findViewById(R.id.catalog);
			viewHolder.name = (TextView) convertView.findViewById(R.id.textview);
			viewHolder.touxiang = (ImageView) convertView.findViewById(R.id.imageview);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		boolean isShowTitle = false;
		// A user with no entry in the map shows as unchecked.
		viewHolder.checkBox.setChecked(checkedMap.get(Integer.parseInt(userID)) == null ? false
				: checkedMap.get(Integer.parseInt(userID)));
		// isShowTitle is always false here, so the catalog view is hidden on every row.
		if (!isShowTitle) {
			viewHolder.tvCatalog.setVisibility(View.GONE);
		} else {
			viewHolder.tvCatalog.setVisibility(View.VISIBLE);
		}

		// 有头像地址时联网加载，否则显示默认头像
		if (!VellaZaUtils.isNull(touxiang)) {
			ImageLoadUtil image = new ImageLoadUtil((Activity)ct);
			// The old avatar is cleared before the asynchronous load so a recycled row does not
			// show another user's face while loading.
			viewHolder.touxiang.setImageDrawable(null);
			image.loadUserImageByVolley(viewHolder.touxiang, contact.getImageUrl(), contact.getPhone(),
					100, 100);
		} else {
			// Users without an avatar URL get the noface drawable.
			viewHolder.touxiang.setImageDrawable(ct.getResources().getDrawable(R.drawable.noface));
		}
			
		viewHolder.name.setText(name);
		return convertView;
	}
	
	/**
	 * The fields are package-private, so only classes in this package can reach them through the
	 * view tag.
	 */
	public class ViewHolder {
		/** 标题 */
		TextView tvCatalog;
		/** 名字 */
		TextView name;
		/** 头像 */
		ImageView touxiang;
		
		CheckBox checkBox;

	}
}
