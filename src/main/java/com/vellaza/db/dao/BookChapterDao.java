/*
 * Maintains the BookChapter link rows between books and chapters through an ORMLite Dao from the
 * shared DatabaseHelper. Deletes come in two kinds: by column values, built with a DeleteBuilder
 * WHERE clause, or by entity and entity list, which ORMLite matches on the entity id. Every method
 * prints a caught SQLException instead of rethrowing it, and the list queries then return an empty
 * list.
 */
package com.vellaza.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.vellaza.db.DatabaseHelper;
import com.vellaza.db.entity.BookChapter;
import com.vellaza.db.entity.BookEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BookChapterDao extends BaseDao {
	private Dao<BookChapter, Integer> bookchapterDao;
	private DatabaseHelper dbHelper;
	private Context context;

	public BookChapterDao(Context context) {
		super(context);
		this.context = context;
		try {
			dbHelper = DatabaseHelper.getInstance(context);
			bookchapterDao = dbHelper.getDao(BookChapter.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void addBookChapter(BookChapter bookChapter) {
		try {
			bookchapterDao.create(bookChapter);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void updateBookChapter(BookChapter bookChapter) {
		try {
			bookchapterDao.update(bookChapter);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes only rows whose bc_bookid and bc_chapterid both match, for example the single link
	 * between book B1 and chapter C2.
	 */
	public void deleteBookChapter(String bookID, String chapterID) {
		try {
			DeleteBuilder<BookChapter, Integer> deleteBuilder = bookchapterDao.deleteBuilder();
			deleteBuilder.where().eq("bc_bookid", bookID)
			.and().eq("bc_chapterid", chapterID);
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes every chapter link of the book regardless of chapter ID.
	 */
	public void deleteBookChapter(String bookID) {
		try {
			DeleteBuilder<BookChapter, Integer> deleteBuilder = bookchapterDao.deleteBuilder();
			deleteBuilder.where().eq("bc_bookid", bookID);
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ORMLite deletes by the entity's id field, so the other field values are not consulted.
	 */
	public void deleteBookChapter(BookChapter bookChapter) {
		try {
			bookchapterDao.delete(bookChapter);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Deletes each row whose id matches an entity in the list.
	 */
	public void deleteBookChapter(List<BookChapter> list) {
		try {
			bookchapterDao.delete(list);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * book must be non-null, since getBookId is called before the try can catch anything but
	 * SQLException.
	 */
	public List<BookChapter> listBookChapter(BookEntity book) {
		List<BookChapter> list = new ArrayList<BookChapter>();
		try {
			list = bookchapterDao.queryBuilder().where().eq("bc_bookid", book.getBookId()).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Returns the links matching both IDs, usually zero or one row, and an empty list on failure.
	 */
	public List<BookChapter> queryBookChapter(String bookid, String chapterid) {
		List<BookChapter> list = new ArrayList<BookChapter>();
		try {
			list = bookchapterDao.queryBuilder().where().eq("bc_bookid", bookid)
			.and().eq("bc_chapterid", chapterid).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
}
