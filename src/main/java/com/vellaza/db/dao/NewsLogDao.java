/*
 * Stores and reads news-log rows through one ORMLite Dao taken from DatabaseHelper in the
 * constructor. Each method wraps a single Dao call and, on SQLException, prints the stack trace
 * and returns normally. Add, update and delete therefore give callers no sign of failure, and both
 * lookups return null whether nothing matches or the query throws.
 */
package com.vellaza.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.vellaza.db.DatabaseHelper;
import com.vellaza.db.entity.NewsLogEntity;
import com.vellaza.db.entity.UserEntity;

import java.sql.SQLException;
import java.util.List;

public class NewsLogDao extends BaseDao {

	private Context context;
	private DatabaseHelper dbHelper;
	private Dao<NewsLogEntity, Integer> newsLogOpe;

	public NewsLogDao(Context context) {
		super(context);
		this.context = context;
		try {
			dbHelper = DatabaseHelper.getInstance(context);
			newsLogOpe = dbHelper.getDao(NewsLogEntity.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void addNewsLog(NewsLogEntity newsLog) {
		try {
			newsLogOpe.create(newsLog);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void updateNewsLog(NewsLogEntity newsLog) {
		try {
			newsLogOpe.update(newsLog);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteNewsLog(NewsLogEntity newsLog) {
		try {
			newsLogOpe.delete(newsLog);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds an example entity that carries only the given user, and ORMLite matches on the
	 * example's non-default fields. With several matches only the first is returned, and since no
	 * ordering is requested, the database decides which row comes first.
	 */
	public NewsLogEntity queryNewsLog(UserEntity user) {
		NewsLogEntity newsLog = new NewsLogEntity();
		newsLog.setUser(user);
		try {
			List<NewsLogEntity> list = newsLogOpe.queryForMatching(newsLog);
			if (list.size() > 0)
				return list.get(0);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public NewsLogEntity queryNewsLog(String userName)
	{
		try {
			// Filters on the nl_username column directly, so no UserEntity is needed; the first of
			// several matches is returned in the same way.
			List<NewsLogEntity> list = newsLogOpe.queryBuilder().where().eq("nl_username", userName).query();
			if (list.size() > 0){return list.get(0);}
		} catch (SQLException e) {e.printStackTrace();}
		return null;
	}
}
