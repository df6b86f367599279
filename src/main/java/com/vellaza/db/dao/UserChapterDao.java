/*
 * Manages per-user chapter rows and, for book-scoped lookups, ties them to book-chapter rows with
 * an IN subquery. It holds two ORMLite Daos from DatabaseHelper: the user-chapter one for every
 * read and write, and the book-chapter one only to build the list of chapter ids that belong to a
 * book. Each list method starts from an empty ArrayList and keeps it when the query throws,
 * printing the exception instead of rethrowing it.
 */
package com.vellaza.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.vellaza.db.DatabaseHelper;
import com.vellaza.db.entity.BookChapter;
import com.vellaza.db.entity.UserChapter;
import com.vellaza.db.entity.UserEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UserChapterDao extends BaseDao {

	private Context context;
	private DatabaseHelper dbHelper;
	private Dao<UserChapter, Integer> userchapterDao;
	/**
	 * Used only to build the bc_chapterid subqueries and never written to here.
	 */
	private Dao<BookChapter, Integer> bookchapterDao;

	public UserChapterDao(Context context) {
		super(context);
		this.context = context;
		try {
			dbHelper = DatabaseHelper.getInstance(context);
			userchapterDao = dbHelper.getDao(UserChapter.class);
			bookchapterDao = dbHelper.getDao(BookChapter.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void addUserChapter(UserChapter userChapter){
		try {userchapterDao.create(userChapter);}catch (SQLException e) {e.printStackTrace();}
	}
	
	public void updateUserBook(UserChapter userchapter){
		try {userchapterDao.update(userchapter);}catch (SQLException e) {e.printStackTrace();}
	}
	/**
	 * Moves every chapter row of the anonymous user to the login name in one UPDATE, whatever book
	 * the row belongs to; the returned row count is not kept.
	 */
	public void updateAnonUserChapterToLoginUserChapter(String anonUserName,String loginUserName)
	{
		try {
			UpdateBuilder<UserChapter,Integer> updateBuilder = userchapterDao.updateBuilder();
			updateBuilder.updateColumnValue("uc_username",loginUserName);
			updateBuilder.where().eq("uc_username", anonUserName);
			updateBuilder.update();
		} catch (SQLException e) {e.printStackTrace();}
	}

	public void deleteByChapter(String userName,String chapterID) {
		try {
			DeleteBuilder<UserChapter,Integer> deleteBuilder = userchapterDao.deleteBuilder();
			// Removes all of this user's rows for the chapter, so any duplicate rows are deleted
			// together.
			deleteBuilder.where().eq("uc_chapterid", chapterID)
				.and().eq("uc_username", userName);
			deleteBuilder.delete();
		} catch (SQLException e) {e.printStackTrace();}
	}
	
	public void deleteUserBook(UserChapter userchapter){
		try {
			userchapterDao.delete(userchapter);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public List<UserChapter> listUserBook(UserEntity user) {
		List<UserChapter> userchapters = new ArrayList<UserChapter>();
		try {
			userchapters = userchapterDao.queryBuilder().where().eq("uc_username", user.getUserName()).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return userchapters;
	}
	public List<UserChapter> queryUserChapter(String userName,String chapterId){
		List<UserChapter> userchapters = new ArrayList<UserChapter>();
		try {
			userchapters= userchapterDao.queryBuilder().where().eq("uc_username", userName).and()
										.eq("uc_chapterid", chapterId).query();} catch (SQLException e) {e.printStackTrace();}
		return userchapters;
	}
	//获得该用户在该本书中的章节
	public List<UserChapter> queryUserChapterByBook(String userName,String bookid){
		List<UserChapter> userchapters = new ArrayList<UserChapter>();
		try {
			QueryBuilder<BookChapter,Integer> qb = bookchapterDao.queryBuilder();
			// ORMLite accepts a QueryBuilder inside in() only when it selects exactly one column,
			// so this restriction to bc_chapterid is required.
			qb.selectColumns("bc_chapterid");
			qb.where().eq("bc_bookid", bookid);
			// For example, if book b1 lists chapters c1 and c2 in the book-chapter table and alice
			// has user rows for c1 and c3, only her c1 row is returned.
			userchapters = userchapterDao.queryBuilder().where()
			.eq("uc_username", userName).and()
			.in("uc_chapterid",qb).query();
		} catch (SQLException e) {e.printStackTrace();}
		return userchapters;
	}
	
	//获得用户已经下载的章节
	public List<UserChapter> queryUserDownloadChapter(String userName, String noCurrentBookID) {
		List<UserChapter> userchapters = new ArrayList<UserChapter>();
		try {
			
			QueryBuilder<BookChapter,Integer> qb = bookchapterDao.queryBuilder();
			qb.selectColumns("bc_chapterid");
			// The subquery keeps the chapters whose bc_bookid equals the given id, so results are
			// limited to that book and to the user's rows with uc_download equal to 1.
			qb.where().eq("bc_bookid", noCurrentBookID);
			
			userchapters = userchapterDao.queryBuilder().where()
										.eq("uc_username", userName).and()
										.eq("uc_download", 1).and()
										.in("uc_chapterid",qb).query();
										
		} catch (SQLException e) {e.printStackTrace();}
		return userchapters;
	}
	public List<UserChapter> queryUserNoDownliadChapter(String userName, String currrentBookId) {
		List<UserChapter> userchapters = new ArrayList<UserChapter>();
		try {
			QueryBuilder<BookChapter,Integer> qb = bookchapterDao.queryBuilder();
			qb.selectColumns("bc_chapterid");
			qb.where().eq("bc_bookid", currrentBookId);
			
			// Three conditions apply beyond the user: uc_download equal to 0, uc_buy equal to 1,
			// and the chapter belonging to the book.
			userchapters = userchapterDao.queryBuilder().where()
												.eq("uc_username", userName).and()
												.eq("uc_download", 0).and()
												.eq("uc_buy", 1).and()
												.in("uc_chapterid", qb).query();
		} catch (SQLException e) {e.printStackTrace();}
		return userchapters;
	}
	public List<UserChapter> queryUserAllNoDownliadChapter(String userName, String currrentBookId) {
		List<UserChapter> userchapters = new ArrayList<UserChapter>();
		try {
			QueryBuilder<BookChapter,Integer> qb = bookchapterDao.queryBuilder();
			qb.selectColumns("bc_chapterid");
			qb.where().eq("bc_bookid", currrentBookId);
			
			// This is the same query without the uc_buy test, so for the same arguments it returns
			// a superset of queryUserNoDownliadChapter.
			userchapters = userchapterDao.queryBuilder().where()
												.eq("uc_username", userName).and()
												.eq("uc_download", 0).and()
												.in("uc_chapterid", qb).query();
		} catch (SQLException e) {e.printStackTrace();}
		return userchapters;
	}
	
}
