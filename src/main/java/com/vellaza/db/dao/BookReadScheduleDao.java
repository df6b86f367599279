/*
 * Records reading-schedule rows per book through an ORMLite Dao from the shared DatabaseHelper,
 * keyed by rs_bookid and the integer rs_readschedule. The methods handle a rejected input
 * differently. query(bookID) returns an empty list, while the two schedule queries return null for
 * a book ID rejected by VellaZaUtils.isNull or a negative schedule. All methods print a caught
 * SQLException.
 */
package com.vellaza.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.db.DatabaseHelper;
import com.vellaza.db.entity.BookReadScheduleEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BookReadScheduleDao extends BaseDao {

	private Context context;
	private DatabaseHelper dbHelper;
	private Dao<BookReadScheduleEntity, Integer> bookReadScheduleDao;

	public BookReadScheduleDao(Context context) {
		super(context);
		this.context = context;
		dbHelper = DatabaseHelper.getInstance(context);
		try {
			bookReadScheduleDao = dbHelper.getDao(BookReadScheduleEntity.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void save(BookReadScheduleEntity entity) {
		try {
			bookReadScheduleDao.create(entity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void update(BookReadScheduleEntity entity) {
		try {
			bookReadScheduleDao.update(entity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the overloads below, a rejected bookID gives an empty list here, not null.
	 */
	public List<BookReadScheduleEntity> query(String bookID) {
		List<BookReadScheduleEntity> list = new ArrayList<BookReadScheduleEntity>();
		if (VellaZaUtils.isNull(bookID)) {
			return list;
		}
		try {
			list = bookReadScheduleDao.queryBuilder().where().eq("rs_bookid", bookID).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Exact match on both book ID and schedule value. A schedule of 0 is accepted, and only
	 * negative values return null.
	 */
	public List<BookReadScheduleEntity> query(String bookID, int readSchedule) {
		List<BookReadScheduleEntity> list = null;
		if (VellaZaUtils.isNull(bookID) || readSchedule < 0) {
			return list;
		}
		list = new ArrayList<BookReadScheduleEntity>();
		try {
			list = bookReadScheduleDao.queryBuilder().where().eq("rs_bookid", bookID)
				.and().eq("rs_readschedule", readSchedule)
				.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns every schedule at or below the given value, highest first. For example, rows 10, 30
	 * and 50 with readSchedule 30 give 30 then 10.
	 */
	public List<BookReadScheduleEntity> queryLessSchedule(String bookID, int readSchedule) {
		List<BookReadScheduleEntity> list = null;
		if (VellaZaUtils.isNull(bookID) || readSchedule < 0) {
			return list;
		}
		list = new ArrayList<BookReadScheduleEntity>();
		try {
			// The false argument makes the ordering descending, so the first element is the
			// closest schedule not above the limit.
			list = bookReadScheduleDao.queryBuilder().orderBy("rs_readschedule",false).where().eq("rs_bookid", bookID)
				.and().le("rs_readschedule", readSchedule)
				.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
}
