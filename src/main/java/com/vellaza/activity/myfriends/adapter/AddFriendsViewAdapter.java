/*
 * Backs a list of User rows for adding friends in one of two row layouts, chosen once by isSearch.
 * Search rows show only an avatar and a name; the other layout adds a county/school/class line.
 * Each row is inflated once and reused through a ViewHolder kept in its tag. Avatars load through
 * ImageLoadUtil, with a default drawable when a user has no image URL.
 */
package com.vellaza.activity.myfriends.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.activity.util.ImageLoadUtil;
import com.vellaza.db.service.bean.user.User;

import java.util.List;

public class AddFriendsViewAdapter extends BaseAdapter {
	private List<User> listItem;
	private Context context;
	/**
	 * Fixed for the adapter's life; picks the row layout and whether mood is bound.
	 */
	private boolean isSearch = true;
	
	public AddFriendsViewAdapter(Context context,List<User> listItem,boolean isSearch){
		this.context = context;
		this.listItem = listItem;
		this.isSearch = isSearch;
	}
	

	@Override
	public int getCount() {
		// A null list acts as empty.
		if(listItem == null)
			return 0;
		else
		    return listItem.size();
	}


	@Override
	public Object getItem(int position) {
		if(listItem == null)
			return null;
		else
		    return listItem.get(position);
	}


	@Override
	public long getItemId(int position) {
		// The row position serves as the ID.
		if(listItem == null)
			return 0;
		else
		    return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    final ViewHolder viewHolder;
	    // Fresh rows are inflated and their children looked up once; recycled rows take the holder
	    // back from the tag.
	    if (convertView == null) {  
            viewHolder = new ViewHolder(); 
            if(isSearch)
                convertView = (View)LayoutInflater.from(context).inflate(R.layout.my_friends_search_datarow, parent, false);
            else
            	convertView = (View)LayoutInflater.from(context).inflate(R.layout.my_friends_recommand_datarow, parent, false);
            viewHolder.headSculpture = (ImageView)convertView.findViewById(R.id.my_friends_add_datarow_head_sculpture);
            viewHolder.displayName = (TextView)convertView.findViewById(R.id.my_friends_add_datarow_user_displayname);
            // mood exists only in the non-search layout and stays null in search rows, so each use
            // is guarded by !isSearch.
            if(!isSearch)
                viewHolder.mood = (TextView)convertView.findViewById(R.id.my_friends_add_datarow_user_mood);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
		User item = (User)getItem(position);
		if(item!=null){
			if(item.getImageUrl()!= null){
				// context must be an Activity, as this cast requires.
				ImageLoadUtil image = new ImageLoadUtil((Activity)context);
				image.loadUserImageByVolley(viewHolder.headSculpture, item.getImageUrl(), null, 100, 100);
			}else{
				// Clears an image left over from a recycled row before the default background
				// shows.
				viewHolder.headSculpture.setImageDrawable(null);
				viewHolder.headSculpture.setBackgroundResource(R.drawable.user_default_img);
			}
			
			String displayName = item.getUserName();
			viewHolder.displayName.setText(displayName);
			String mood = "";
			if(!isSearch){
				// For example, county "X", school "Y" and class "Z" give "X/Y/Z".
				mood = item.getCounty()+"/"+item.getSchoolName()+"/"+item.getEclassName();
				viewHolder.mood.setText(mood);
			}
				
				
		}
	   return convertView;
	}
	
	//从里到外包含了该list 中的item的所有建构 （也可用动态的来写，所有的继承自Object的类都行）
    public final class ViewHolder{
        public ImageView headSculpture;     //用户头像
        public TextView displayName;        //用户名称
        public TextView mood;
    }

}
