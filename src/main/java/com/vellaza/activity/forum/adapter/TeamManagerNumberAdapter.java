package com.vellaza.activity.forum.adapter;

import android.content.Context;

import com.vellaza.db.service.bean.forum.User;

import java.util.List;

/**
 * 小组管理者网格, 格子与成员网格相同.
 */
public class TeamManagerNumberAdapter extends TeamNumberAdapter {

	public TeamManagerNumberAdapter(Context context, List<User> users) {
		super(context, users);
	}
}
