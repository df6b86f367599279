/*
 * Builds the rows of teacher search results: avatar, name, phone, school and a checkbox. Check
 * states live in the public checkedRows array keyed by position, which the box's listener updates
 * and SelectTeacherActivity also writes to when it clears an earlier choice. getView sets the
 * box's tag to the current position before setting its checked state, and the listener relies on
 * that tag to know which row changed.
 */
package com.vellaza.activity.forum.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.util.SparseBooleanArray;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.activity.forum.ForumCreateTeamAddStudentsActivity;
import com.vellaza.activity.util.ImageLoadUtil;
import com.vellaza.activity.util.VellaZaUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows for teacher search results. The box lives in the holder, and the activity checks and clears
 * it through the view tag; the adapter keeps each row's state by position, so a recycled row shows
 * its own box.
 */
public class SelectTeacherAdapter extends BaseAdapter {
	private List<ForumCreateTeamAddStudentsActivity.User> items = new ArrayList<ForumCreateTeamAddStudentsActivity.User>();
	/**
	 * Public because the activity writes false for a row it unchecks; a position never stored
	 * reads as false.
	 */
	public SparseBooleanArray checkedRows = new SparseBooleanArray();
	private LayoutInflater mInflater = null;
	private Context context;

	public SelectTeacherAdapter(Context context, List<ForumCreateTeamAddStudentsActivity.User> items){
		this.context = context;
		this.items = items;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if (convertView == null) { 
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.select_teacher_item, parent,
					false);
			viewHolder.cb = (CheckBox) convertView
					.findViewById(R.id.select_teacher_datarow_cb);
			// Attached once per inflated row, not on every bind, so it reads the position from the
			// box's tag instead of capturing one that becomes stale when the row is recycled.
			viewHolder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton box, boolean isChecked) {
					// The tag must already hold an Integer, or unboxing a null tag throws; getView
					// sets it before any change it makes.
					checkedRows.put((Integer) box.getTag(), isChecked);
				}
			});
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.select_teacher_datarow_head_sculpture);
			viewHolder.displayName = (TextView) convertView
					.findViewById(R.id.select_teacher_datarow_username);
			viewHolder.phone = (TextView) convertView
					.findViewById(R.id.select_teacher_datarow_phone);
			viewHolder.schoolName = (TextView) convertView
					.findViewById(R.id.select_teacher_datarow_schoolName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Setting the tag first matters: when a view recycled from row 0 is bound to row 7, the
		// tag becomes 7, so the listener fired by setChecked writes checkedRows[7] back to its own
		// value and leaves row 0's state untouched.
		viewHolder.cb.setTag(position);
		viewHolder.cb.setChecked(checkedRows.get(position));
		
		// getItem returns null only for a null list, and then getCount is 0, so this row always
		// has a teacher.
		ForumCreateTeamAddStudentsActivity.User teacher = (ForumCreateTeamAddStudentsActivity.User) this.getItem(position);
		
		// An avatar URL is loaded asynchronously at 100 by 100.
		if (!VellaZaUtils.isNull(teacher.getImageUrl())) {
			ImageLoadUtil image = new ImageLoadUtil((Activity)context);
			image.loadUserImageByVolley(viewHolder.image, teacher.getImageUrl(), null, 
					100, 100);
		} else {
			// Without an avatar URL the default image replaces whatever picture a recycled row
			// showed.
			viewHolder.image.setImageResource(R.drawable.user_default_img);
		}
		
		viewHolder.displayName.setText(teacher.getUserName());
		viewHolder.phone.setText(teacher.getPhone());
		viewHolder.schoolName.setText(teacher.getSchoolName());
	
		return convertView;
	}
	
	
	public final class ViewHolder{
		public ImageView image;
		public TextView displayName;
		public TextView phone;
		public TextView schoolName;
		public CheckBox cb;
	}
}
