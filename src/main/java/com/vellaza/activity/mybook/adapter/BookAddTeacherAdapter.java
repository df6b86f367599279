/*
 * Shows teachers as rows with an avatar, name, phone, and either an add button or a reminder
 * label, depending on whether the teacher is already added. Taps on the add button are not handled
 * here: each carries its row position to the OnItemClickListener set by the owning screen. Avatars
 * load through ImageLoadUtil, which needs the context to be an Activity.
 */
package com.vellaza.activity.mybook.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.activity.mybook.BookAddTeacherActivity.Teacher;
import com.vellaza.activity.util.ImageLoadUtil;
import com.vellaza.activity.util.VellaZaUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @功能描述: 教师信息
 * 
 */
public class BookAddTeacherAdapter extends BaseAdapter {

	/**
	 * 数据源
	 */
	private List<Teacher> items = new ArrayList<Teacher>();
	
	private Context context;

	/**
	 * 给item布局充当容器
	 */
	private LayoutInflater mInflater = null;

	public BookAddTeacherAdapter(Context context,
			List<Teacher> items) {
		this.context = context;
		this.items = items;
		// A single inflater from the system service is reused for every row.
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, and getItem then returns null.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 显示实例化
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.book_add_teacher_items,
					parent,false);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.book_add_teacher_datarow_head_sculpture);
			viewHolder.displayName = (TextView) convertView
					.findViewById(R.id.book_add_teacher_datarow_username);
			viewHolder.phone = (TextView) convertView
					.findViewById(R.id.book_add_teacher_datarow_phone);
			viewHolder.add = (Button) convertView
					.findViewById(R.id.book_add_teacher_datarow_add);
			viewHolder.remind = (TextView)convertView.findViewById(R.id.book_add_teacher_datarow_add_remind);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Teacher item = (Teacher) getItem(position);
		
		// An isAdd value of 1 means already added, so the reminder shows and the button hides; any
		// other value shows the button. Both branches set both views because a recycled row may
		// still carry the opposite state.
		if(item.getIsAdd() == 1){
			viewHolder.add.setVisibility(View.GONE);
			viewHolder.remind.setVisibility(View.VISIBLE);
		}else{
			viewHolder.remind.setVisibility(View.GONE);
			viewHolder.add.setVisibility(View.VISIBLE);
		}
		// The listener is rebuilt on each bind so that a recycled button reports the current row's
		// position, not the row it was first made for.
		viewHolder.add.setOnClickListener(new AddButtonClickListener(position));
		if(!VellaZaUtils.isNull(item.getImageUrl())){
			// The cast requires the context to be an Activity; the avatar is requested at 100 by
			// 100.
			ImageLoadUtil load = new ImageLoadUtil((Activity)context);
			load.loadUserImageByVolley(viewHolder.image, item.getImageUrl(), null, 100, 100);
		}else{
			// Clearing the drawable keeps a recycled row from showing the previous teacher's
			// picture under the default background.
			viewHolder.image.setImageDrawable(null);
			viewHolder.image.setBackgroundResource(R.drawable.user_default_img);
		}
		viewHolder.displayName.setText(item.getTeacherName());
		viewHolder.phone.setText(item.getTeacherPhone());
		return convertView;
	}

	private class AddButtonClickListener implements View.OnClickListener{
		private int position = 0;
		public AddButtonClickListener(int pos){
			position = pos;
		}
		@Override
		public void onClick(View v) {
			// setOnItemClickListener must be called before any tap reaches this.
			onitemClickListener.onItemClick(position);
		}
	}
	
	/**
	 * Receives the row index, which the owner maps back to its own list.
	 */
	public static interface OnItemClickListener{
		public void onItemClick(int position);
	}
	private OnItemClickListener onitemClickListener;
	
	public void setOnItemClickListener(OnItemClickListener l){
		onitemClickListener = l;
	}
	
	public final class ViewHolder {

		public ImageView image;
		public TextView displayName;
		public TextView phone;
		public Button add;
		public TextView remind;
	}
}
