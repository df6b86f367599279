/*
 * Stores, deletes and looks up BookEntity rows through an ORMLite Dao obtained from the shared
 * DatabaseHelper. Single books are found by the b_bookid column, and lists are found by
 * field-value maps or by caller-built PreparedQuery objects. Callers can build those queries from
 * the Dao that getSimpleBookDao exposes. SQL errors are printed, not rethrown.
 */
package com.vellaza.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.vellaza.db.DatabaseHelper;
import com.vellaza.db.entity.BookEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BookDao extends BaseDao {

	private DatabaseHelper dbHelper = null;
	private Dao<BookEntity, Integer> bookDaoOpe;
	private Context context;
	public BookDao(Context context) {
		super(context);
		this.context = context;
		try {
			dbHelper = DatabaseHelper.getInstance(context);
			bookDaoOpe = dbHelper.getDao(BookEntity.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void addBook(BookEntity book) {
		try {
			bookDaoOpe.create(book);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void updateBook(BookEntity book) {
		try {
			bookDaoOpe.update(book);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteBook(BookEntity book) {
		try {
			bookDaoOpe.delete(book);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Deletes by the b_bookid column rather than by the entity id, so every row carrying that book
	 * ID is removed.
	 */
	public void deleteBook(String bookID) {
		try {
			DeleteBuilder<BookEntity, Integer> deleteBuilder = bookDaoOpe.deleteBuilder();
			deleteBuilder.where().eq("b_bookid", bookID);
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public BookEntity queryBook(String bookID) {
		BookEntity book = null;
		try {
			// queryForFirst yields null when nothing matches. The catch below takes any Exception
			// without printing it, so null also covers failures.
			book = bookDaoOpe.queryBuilder().where().eq("b_bookid", bookID).queryForFirst();
		} catch (Exception e) {
		}
		return book;
	}

	/**
	 * Each map key is a column name. Rows must equal every value in the map, because the
	 * conditions are ANDed.
	 */
	public List<BookEntity> listBook(Map<String, Object> param) {
		List<BookEntity> list = new ArrayList<BookEntity>();
		try {
			list = bookDaoOpe.queryForFieldValues(param);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Gives callers the underlying Dao so they can build a PreparedQuery for query() below.
	 */
	public Dao<BookEntity, Integer> getSimpleBookDao() {
		return bookDaoOpe;
	}

	public List<BookEntity> query(PreparedQuery<BookEntity> preparedQuery) {
		List<BookEntity> item = new ArrayList<BookEntity>();
		try {
			item = bookDaoOpe.query(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return item;
	}
}
