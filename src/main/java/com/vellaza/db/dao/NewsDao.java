/*
 * Stores NewsEntity rows per user through an ORMLite Dao from the shared DatabaseHelper. For bulk
 * inserts it bypasses ORMLite and uses a compiled SQLite statement inside one transaction on the
 * helper's writable database. Deletion and lookup by user go through the n_username column, and
 * queryAllNews(NewsEntity) matches by example. Errors are printed, not rethrown.
 */
package com.vellaza.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.vellaza.db.DatabaseHelper;
import com.vellaza.db.entity.NewsEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NewsDao extends BaseDao {
	private DatabaseHelper dbHelper;
	private Context context;
	private Dao<NewsEntity, Integer> newsDaoOpe;

	public NewsDao(Context context) {
		super(context);
		this.context = context;
		try {
			dbHelper = DatabaseHelper.getInstance(context);
			newsDaoOpe = dbHelper.getDao(NewsEntity.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void addNews(NewsEntity news) {
		try {
			newsDaoOpe.create(news);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public void batchAddNews(List<NewsEntity> newsList) {
		// A null or empty list returns before the database is opened.
		if (newsList == null || newsList.size() <= 0) 
			return;
		try {
			// The ten columns here fix the bind indices used below: 1 is n_newsid and 10 is
			// n_username.
			String sql = "insert into tb_news(n_newsid,n_eventtype,n_scopetype,n_content,n_createdate,n_title,n_description,n_content_url,n_isread,n_username)";
			sql += " values(?,?,?,?,?,?,?,?,?,?)";
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// The statement is compiled once and reused for every row. Each row's binds overwrite
			// the previous row's values before executeInsert.
			SQLiteStatement stmt = db.compileStatement(sql);
			// All rows commit together. If any row throws, setTransactionSuccessful is skipped and
			// endTransaction rolls back every insert of the batch.
			db.beginTransaction();
			try {
			for(int i=0; i<newsList.size(); i++){
				NewsEntity news = newsList.get(i);
				// Android's bindString rejects null, so a news item with a null string field
				// aborts and rolls back the whole batch through the catch below.
				stmt.bindString(1, news.getNewsID());
				stmt.bindString(2, news.getEventType());
				stmt.bindString(3, news.getScopeType());
				stmt.bindString(4, news.getContent());
				stmt.bindString(5, news.getCreateDate());
				stmt.bindString(6, news.getTitle());
				stmt.bindString(7, news.getDescription());
				stmt.bindString(8, news.getContentUrl());
				stmt.bindLong(9, news.getIsRead());
				// getUser() must be non-null for every item, and its user name is stored as the
				// row's n_username.
				stmt.bindString(10, news.getUser().getUserName());
				stmt.executeInsert();
			}
			db.setTransactionSuccessful();
			} finally {
			db.endTransaction();
			// Closes only this statement; the database from the shared helper stays open.
			stmt.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void updateNews(NewsEntity news) {
		try {
			newsDaoOpe.update(news);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public void deleteNews(NewsEntity news) {
		try {
			newsDaoOpe.delete(news);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Deletes every news row of that user in one statement.
	 */
	public void deleteAllNews(String username) {
		try {
			DeleteBuilder<NewsEntity, Integer> deleteBuilder = newsDaoOpe.deleteBuilder();
			deleteBuilder.where().eq("n_username", username);
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public List<NewsEntity> queryAllNews(NewsEntity news) {
		List<NewsEntity> list = new ArrayList<NewsEntity>();
		try {
			// ORMLite matches on the example's fields that are not at their default value, such as
			// null or 0, and ANDs them together.
			list = newsDaoOpe.queryForMatching(news);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Returns all news stored for the user, which is empty when there is none or the query fails.
	 */
	public List<NewsEntity> queryAllNews(String username) {
		List<NewsEntity> list = new ArrayList<NewsEntity>();
		try {
			list = newsDaoOpe.queryBuilder().where().eq("n_username", username).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
}
