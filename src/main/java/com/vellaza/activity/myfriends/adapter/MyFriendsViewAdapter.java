/*
 * Backs list or grid rows of User entries. isGridView chooses the row layout, and isMood and
 * isBeans choose whether mood and beans text are bound. Each row is inflated once and reused
 * through a ViewHolder kept in its tag. Each bound avatar gets a touch listener that darkens it
 * through a color matrix while pressed and, on release, opens OtherPersonSpace with that row's
 * User.
 */
package com.vellaza.activity.myfriends.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.activity.space.OtherPersonSpace;
import com.vellaza.activity.util.ImageLoadUtil;
import com.vellaza.db.service.bean.user.User;

import java.util.List;

public class MyFriendsViewAdapter extends BaseAdapter {
	private List<User> itemList = null;
	private Context context;
	/**
	 * These flags only decide whether text is set; the mood and beans views are looked up in every
	 * row.
	 */
	private boolean isMood,isBeans;
	private boolean isGridView = false;
	
	public MyFriendsViewAdapter(Context context,List<User> itemList,boolean isMood,boolean isBeans,boolean isGridView){
		this.context = context;
		this.itemList = itemList;
		this.isMood = isMood;
		this.isBeans = isBeans;
		this.isGridView = isGridView;
	}
	

	@Override
	public int getCount() {
		if(itemList == null)
			return 0;
		else
		    return itemList.size();
	}


	@Override
	public Object getItem(int position) {
		if(itemList == null)
			return null;
		else
		    return itemList.get(position);
	}


	@Override
	public long getItemId(int position) {
		// Returns the position as the ID, even when itemList is null.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
	    if (convertView == null) {  
            viewHolder = new ViewHolder(); 
            if(isGridView)
            	convertView = (View)LayoutInflater.from(context).inflate(R.layout.person_space_friends_list_datarow, parent, false);
            else
                convertView = (View)LayoutInflater.from(context).inflate(R.layout.my_friends_datarow, parent, false);
            viewHolder.headSculpture = (ImageView)convertView.findViewById(R.id.my_friends_datarow_head_sculpture); 
            viewHolder.displayName = (TextView)convertView.findViewById(R.id.my_friends_datarow_user_displayname);
            // The same child IDs are looked up in whichever layout was inflated.
            viewHolder.mood = (TextView)convertView.findViewById(R.id.my_friends_datarow_user_mood);
            viewHolder.beans = (TextView)convertView.findViewById(R.id.my_friends_datarow_user_beans);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
		final User item = (User)getItem(position);
		if(item!=null){
			// Clears an image left over from a recycled row before loading or falling back.
			viewHolder.headSculpture.setImageDrawable(null);
			if(item.getImageUrl()!= null){
				ImageLoadUtil image = new ImageLoadUtil((Activity)context);
				// Passes the user's phone with the URL and asks for a 100x100 size.
				image.loadUserImageByVolley(viewHolder.headSculpture, item.getImageUrl(), item.getPhone(), 100, 100);
			}else{
				viewHolder.headSculpture.setBackgroundResource(R.drawable.user_default_img);
			}
			
			String displayName = item.getUserName();
			viewHolder.displayName.setText(displayName);
			if(isMood)
				viewHolder.mood.setText(item.getMood());
			if(isBeans)
				viewHolder.beans.setText(item.getTotalBeans());
			
			// The listener is replaced on every bind, so it always holds this row's item even when
			// the view is reused.
			viewHolder.headSculpture.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					switch(motionEvent.getAction()){
				    // A press darkens each color channel by 30; a release or cancel brings it back
				    // to 0.
				    case MotionEvent.ACTION_DOWN:
				    	changeLight((ImageView)view,-30);
				    	break;
				    case MotionEvent.ACTION_CANCEL:
				    	changeLight((ImageView)view,0);
				    	break;
				    // Only a release opens the profile; a cancel only restores the brightness.
				    case MotionEvent.ACTION_UP:
				    	changeLight((ImageView)view,0);
				    	Intent intent = new Intent(context,OtherPersonSpace.class);
				    	Bundle mBundle = new Bundle();
					    mBundle.putSerializable("user", item);
					    intent.putExtras(mBundle);
				        // context must be an Activity, since the transition call below casts it.
				        context.startActivity(intent);
				        ((Activity) context).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				    	break;
				    }
			        // Returning true consumes ACTION_DOWN, which lets this listener receive the
			        // later UP or CANCEL.
			        return true;
				}
				
			});
		}
	   return convertView;
	}
	
	//从里到外包含了该list 中的item的所有建构 （也可用动态的来写，所有的继承自Object的类都行）
    public final class ViewHolder{
        public ImageView headSculpture;     //用户头像
        public TextView displayName;        //用户名称
        public TextView mood;               //用户心情
        public TextView beans;              //用户金豆
    }
    
    
   //改变图片的亮度
    private void changeLight(ImageView imageview,int brightness){  
        // The 4x5 matrix keeps each channel and adds brightness to red, green and blue, leaving
        // alpha alone. For example, red 200 with -30 becomes 170, and 0 gives the identity.
        ColorMatrix matrix=new ColorMatrix();  
        matrix.set(new float[]{1,0,0,0,brightness,0,1,0,0,brightness,0,0,1,0,brightness,0,0,0,1,0});  
        imageview.setColorFilter(new ColorMatrixColorFilter(matrix));  
    } 

}
