/*
 * Reuses the forum group's class-row adapter for a teacher's classes and adds removal by position.
 */
package com.vellaza.activity.mybook.adapter;

import android.content.Context;

import com.vellaza.activity.forum.adapter.ForumGroupEclassesAdapter;
import com.vellaza.db.service.bean.book.BookTeacherEclass;

import java.util.List;

/**
 * 老师书本所教班级适配器: 行与讨论组所属班级相同 ("学校  班级"), 可删除一行
 */
public class TeacherAddEclassAdapter extends ForumGroupEclassesAdapter {

	private List<BookTeacherEclass> eclassList = null;

	public TeacherAddEclassAdapter(Context context, List<BookTeacherEclass> eclassList) {
		super(context, eclassList);
		this.eclassList = eclassList;
	}

	/**
	 * 删除某个位置的班级
	 */
	public void removeItem(int position) {
		// Removes from the list given to the constructor, then refreshes; an out-of-range position
		// throws.
		eclassList.remove(position);
		notifyDataSetChanged();
	}
}
