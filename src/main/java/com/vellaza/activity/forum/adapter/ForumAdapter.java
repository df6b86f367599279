/*
 * Turns a list of CollaborativeTeam objects into rows of the forum_datarow layout, each showing
 * the group name. The adapter keeps the caller's list reference, so removeItem shrinks that same
 * list and then refreshes the view.
 */
package com.vellaza.activity.forum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.db.service.bean.forum.CollaborativeTeam;

import java.util.List;

public class ForumAdapter extends BaseAdapter {

	private Context context;
	private List<CollaborativeTeam> collaborateTeamList = null;
	
	public ForumAdapter(Context context, List<CollaborativeTeam> collaborateTeamList){
		this.context = context;
		this.collaborateTeamList = collaborateTeamList;
	}
	
	/**
	 * 删除某个特定位置的项
	 * @param position	   { 删除项的位置 }
	 */
	public void removeItem(int position){
		// The position must be within the list, or List.remove throws; the caller's list loses the
		// item too, since it is the same object.
		collaborateTeamList.remove(position);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never asked for a row.
		return collaborateTeamList == null ? 0 : collaborateTeamList.size();
	}

	@Override
	public Object getItem(int position) {
		return collaborateTeamList == null ? null : collaborateTeamList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids of later rows shift down by one after removeItem.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A row layout is inflated only when there is no recycled view; the holder kept in the tag
		// avoids looking up children again.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.forum_datarow, parent, false);
			viewHolder.groupName = (TextView)convertView.findViewById(R.id.forum_datarow_groupName);
			viewHolder.itemImage = (ImageView)convertView.findViewById(R.id.forum_datarow_ic_right);
			convertView.setTag(viewHolder);
		}else{
			viewHolder  = (ViewHolder)convertView.getTag();
		}
		
		CollaborativeTeam contentItem = (CollaborativeTeam)this.getItem(position);
		
		// For a null item the recycled row keeps whatever group name it showed before.
		if(contentItem != null){
			//讨论组名称
			viewHolder.groupName.setText(contentItem.getGroupName());
		}
		
		return convertView;
	}
	
	public final class ViewHolder{
		public TextView groupName;
		public ImageView itemImage;
	}
}
