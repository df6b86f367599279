package com.vellaza.activity.mybook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.db.service.bean.book.BookTeacherEclass;

import java.util.List;

/**
 * 老师书本所教班级适配器: 每行显示 "学校  班级"
 */
public class TeacherAddEclassAdapter extends BaseAdapter {

	private Context context = null;
	private List<BookTeacherEclass> eclassList = null;

	public TeacherAddEclassAdapter(Context context, List<BookTeacherEclass> eclassList) {
		this.context = context;
		this.eclassList = eclassList;
	}

	/**
	 * 删除某个位置的班级
	 */
	public void removeItem(int position) {
		eclassList.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return eclassList.size();
	}

	@Override
	public Object getItem(int position) {
		return eclassList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.book_add_eclass_datarow, parent, false);
		}
		BookTeacherEclass eclass = eclassList.get(position);
		TextView eclassName = (TextView) convertView.findViewById(R.id.book_add_eclass_datarow_eclassname);
		eclassName.setText(eclass.getSchoolName() + "  " + eclass.getEclassName());
		return convertView;
	}
}
