/*
 * Stores and looks up BookCardAvgTimeEntity rows through an ORMLite Dao taken from the shared
 * DatabaseHelper instance. The write methods print any SQLException and return normally. The query
 * methods return null for a key rejected by VellaZaUtils.isNull, the matching rows on success, and
 * an empty list when the query throws.
 */
package com.vellaza.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.db.DatabaseHelper;
import com.vellaza.db.entity.BookCardAvgTimeEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BookCardAvgTimeDao extends BaseDao {

	private DatabaseHelper dbHelper = null;
	private Dao<BookCardAvgTimeEntity, Integer> dao;
	private Context context;

	public BookCardAvgTimeDao(Context context) {
		super(context);
		this.context = context;
		dbHelper = DatabaseHelper.getInstance(context);
		try {
			// If this throws, dao stays null and every later call on this object fails.
			dao = dbHelper.getDao(BookCardAvgTimeEntity.class);
		} catch (SQLException e) {
			e.printStackTrace();
			logger.debug(e.getMessage());
		}

	}

	public void save(BookCardAvgTimeEntity entity) {
		try {
			dao.create(entity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void update(BookCardAvgTimeEntity entity) {
		try {
			dao.update(entity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null, not an empty list, when bookID is rejected by VellaZaUtils.isNull.
	 */
	public List<BookCardAvgTimeEntity> query(String bookID) {
		List<BookCardAvgTimeEntity> list = null;
		if (VellaZaUtils.isNull(bookID)) {
			return list;
		}
		// This list is what callers receive if the query below throws.
		list = new ArrayList<BookCardAvgTimeEntity>();
		try {
			list = dao.queryBuilder().where().eq("bc_bookid", bookID).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Matches rows on both bc_bookid and bc_sectionid. It returns null if either ID is rejected by
	 * VellaZaUtils.isNull.
	 */
	public List<BookCardAvgTimeEntity> query(String bookID, String sectionID) {
		List<BookCardAvgTimeEntity> list = null;
		if (VellaZaUtils.isNull(bookID) || VellaZaUtils.isNull(sectionID)) {
			return list;
		}
		list = new ArrayList<BookCardAvgTimeEntity>();
		try {
			list = dao.queryBuilder().where().eq("bc_bookid", bookID).and().eq("bc_sectionid", sectionID).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
}
