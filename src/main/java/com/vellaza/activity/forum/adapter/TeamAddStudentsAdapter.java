package com.vellaza.activity.forum.adapter;

import android.content.Context;

import com.vellaza.activity.forum.ForumCreateTeamAddStudentsActivity;

import java.util.List;

/**
 * 创建小组时搜索到的学生: 行与选择教师相同 (头像, 姓名, 电话, 学校和勾选框).
 * 勾选状态在行的 ViewHolder.cb 里, 由 activity 通过 tag 切换.
 */
public class TeamAddStudentsAdapter extends SelectTeacherAdapter {

	public TeamAddStudentsAdapter(Context context, List<ForumCreateTeamAddStudentsActivity.User> items) {
		super(context, items);
	}
}
