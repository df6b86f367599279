/*
 * Keeps the link rows between users and books in an ORMLite Dao from DatabaseHelper. Rows are
 * addressed either as whole entities or by the pair of ub_user_id and ub_book_id. One bulk update
 * re-points a book row from an anonymous user name to a logged-in one. List reads start from an
 * empty ArrayList, so a failed or empty query returns an empty list, and every SQLException is
 * printed and not rethrown.
 */
package com.vellaza.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.vellaza.db.DatabaseHelper;
import com.vellaza.db.entity.UserBook;
import com.vellaza.db.entity.UserEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UserBookDao extends BaseDao {

	private Context context;
	private DatabaseHelper dbHelper;
	private Dao<UserBook, Integer> userbookDao;

	public UserBookDao(Context context) {
		super(context);
		this.context = context;
		try {
			dbHelper = DatabaseHelper.getInstance(context);
			userbookDao = dbHelper.getDao(UserBook.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public void addUserBook(UserBook book){
		try {userbookDao.create(book);}catch (SQLException e) {e.printStackTrace();}
	}
	/**
	 * Sets both ub_user_id and ub_isbuy in one UPDATE, but only for rows matching the anonymous
	 * name and this book. For example, if anon1 has rows for b7 and b8, a call with (anon1, alice,
	 * b7, 1) gives the b7 row ub_user_id alice and ub_isbuy 1, and leaves the b8 row under anon1.
	 */
	public void updateAnonUserBookToLoginUserBook(String anonUserName,String userName,String bookID,int isBuy)
	{
		try {
			UpdateBuilder<UserBook,Integer> updateBuilder = userbookDao.updateBuilder();
			updateBuilder.updateColumnValue("ub_user_id", userName);
			updateBuilder.updateColumnValue("ub_isbuy", isBuy);
			updateBuilder.where().eq("ub_user_id", anonUserName)
			.and().eq("ub_book_id",bookID);
			updateBuilder.update();
		} catch (SQLException e) {e.printStackTrace();}
	}
	public void updateUserBook(UserBook book){
		try {userbookDao.update(book);}catch (SQLException e) {e.printStackTrace();}
	}
	public void deleteUserBook(UserBook book){
		try {userbookDao.delete(book);}catch (SQLException e) {e.printStackTrace();}
	}
	public void deleteUserBook(String userName,String bookID){
		try {
			DeleteBuilder<UserBook,Integer> deleteBulder = userbookDao.deleteBuilder();
			deleteBulder.where().eq("ub_user_id", userName).and().eq("ub_book_id", bookID);
			deleteBulder.delete();
		}catch (SQLException e) {e.printStackTrace();}
	}
	public List<UserBook> listUserBook(UserEntity user) {
		List<UserBook> userbooks = new ArrayList<UserBook>();
		// Rows come back sorted by ub_index in ascending order, and the user is matched through
		// getUserName against the ub_user_id column.
		try {userbooks = userbookDao.queryBuilder().orderBy("ub_index", true).where().eq("ub_user_id", user.getUserName()).query();} catch (SQLException e) {e.printStackTrace();}
		return userbooks;
	}
	public List<UserBook> queryUserBook(String userName,String bookId){
		List<UserBook> userbooks = new ArrayList<UserBook>();
		try {userbooks= userbookDao.queryBuilder().where().eq("ub_user_id", userName).and()
				.eq("ub_book_id", bookId).query();} catch (SQLException e) {e.printStackTrace();}
		return userbooks;
	}
	public List<UserBook> queryUserBook(String userName){
		List<UserBook> userbooks = new ArrayList<UserBook>();
		try {userbooks = userbookDao.queryBuilder().where().eq("ub_user_id", userName).query();} catch (SQLException e) {e.printStackTrace();}
		return userbooks;
	}
}
