/*
 * Stores and finds BookResourcesEntity rows, which are resources tied to a book by br_bookid,
 * through an ORMLite Dao from the shared DatabaseHelper. Lookups work by field-value map, by book
 * ID alone, or by book ID plus resource URL. Deletion works per book. Caught SQLException values
 * are printed, and list methods fall back to an empty list.
 */
package com.vellaza.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.db.DatabaseHelper;
import com.vellaza.db.entity.BookResourcesEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BookResourcesDao extends BaseDao {
	private DatabaseHelper dbHelper;
	private Context context;
	private Dao<BookResourcesEntity, Integer> bookresourcesDao;

	public BookResourcesDao(Context context) {
		super(context);
		this.context = context;
		try {
			dbHelper = DatabaseHelper.getInstance(context);
			bookresourcesDao = dbHelper.getDao(BookResourcesEntity.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}


	public void addBookResources(BookResourcesEntity bookResources) {
		try {
			bookresourcesDao.create(bookResources);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Map keys are column names, and every entry must match, since the conditions are ANDed.
	 */
	public List<BookResourcesEntity> listBookResources(Map<String, Object> param) {
		List<BookResourcesEntity> list = new ArrayList<BookResourcesEntity>();
		try {
			list = bookresourcesDao.queryForFieldValues(param);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * No VellaZaUtils.isNull check is made here, unlike query(), so the bookID is passed straight
	 * to the WHERE clause.
	 */
	public List<BookResourcesEntity> listBookResources(String bookID) {
		List<BookResourcesEntity> list = new ArrayList<BookResourcesEntity>();
		try {
			list = bookresourcesDao.queryBuilder().where().eq("br_bookid", bookID).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public void deleteBookResources(String bookID) {
		try {
			DeleteBuilder<BookResourcesEntity, Integer> deleteBuilder = bookresourcesDao.deleteBuilder();
			// Removes all resource rows of the book in one DELETE statement.
			deleteBuilder.where().eq("br_bookid", bookID);
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null if either argument is rejected by VellaZaUtils.isNull; an empty list means
	 * no match or a failed query.
	 */
	public List<BookResourcesEntity> query(String bookID, String resourceUrl) {
		List<BookResourcesEntity> list = null;
		if (VellaZaUtils.isNull(bookID) || VellaZaUtils.isNull(resourceUrl)) {
			return list;
		}
		list = new ArrayList<BookResourcesEntity>();
		try {
			// A match needs both br_bookid and br_resourceurl equal, for example to check whether
			// a given resource is already recorded for the book.
			list = bookresourcesDao.queryBuilder().where().eq("br_bookid", bookID).and().eq("br_resourceurl", resourceUrl).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
}
