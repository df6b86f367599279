package com.vellaza.activity.forum.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.activity.forum.ForumCreateTeamAddStudentsActivity;
import com.vellaza.activity.util.ImageLoadUtil;
import com.vellaza.activity.util.VellaZaUtils;

import java.util.List;

/**
 * 创建小组时搜索到的学生: 头像, 姓名, 电话, 学校和勾选框 (行布局与选择教师相同).
 * 勾选状态在行的 ViewHolder.cb 里, 由 activity 通过 tag 切换.
 */
public class TeamAddStudentsAdapter extends BaseAdapter {

	private List<ForumCreateTeamAddStudentsActivity.User> items = null;
	private Context context;

	public TeamAddStudentsAdapter(Context context, List<ForumCreateTeamAddStudentsActivity.User> items) {
		this.context = context;
		this.items = items;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.select_teacher_item, parent, false);
			viewHolder.cb = (CheckBox) convertView.findViewById(R.id.select_teacher_datarow_cb);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.select_teacher_datarow_head_sculpture);
			viewHolder.displayName = (TextView) convertView.findViewById(R.id.select_teacher_datarow_username);
			viewHolder.phone = (TextView) convertView.findViewById(R.id.select_teacher_datarow_phone);
			viewHolder.schoolName = (TextView) convertView.findViewById(R.id.select_teacher_datarow_schoolName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ForumCreateTeamAddStudentsActivity.User student = items.get(position);
		if (!VellaZaUtils.isNull(student.getImageUrl())) {
			new ImageLoadUtil((Activity) context).loadUserImageByVolley(viewHolder.image, student.getImageUrl(), null, 100, 100);
		}
		viewHolder.displayName.setText(student.getUserName());
		viewHolder.phone.setText(student.getPhone());
		viewHolder.schoolName.setText(student.getSchoolName());
		return convertView;
	}

	public final class ViewHolder {
		public ImageView image;
		public TextView displayName;
		public TextView phone;
		public TextView schoolName;
		public CheckBox cb;
	}
}
