/*
 * Records per-question test results keyed by username, section, test and question, and counts them
 * so that a test can be scored. countQuery and countRightQuery apply the same three filters, so
 * their ratio gives the share answered correctly. For example, 10 matching rows with 7 having
 * ta_correct equal to 1 gives 7 of 10. SQL failures are printed and swallowed, and both counts
 * then return 0, so a 0 can mean either no rows or an error.
 */
package com.vellaza.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.db.DatabaseHelper;
import com.vellaza.db.entity.UserTestEntity;

import java.sql.SQLException;
import java.util.List;

public class UserTestDao extends BaseDao {
	private DatabaseHelper dbHelper;
	private Context context;
	private Dao<UserTestEntity, Integer> testDao;

	public UserTestDao(Context context) {
		super(context);
		this.context = context;
		try {
			dbHelper = DatabaseHelper.getInstance(context);
			testDao = dbHelper.getDao(UserTestEntity.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void save(UserTestEntity utEntity) {
		try {
			testDao.create(utEntity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void update(UserTestEntity utEntity) {
		try {
			testDao.update(utEntity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void delete(UserTestEntity utEntity) {
		try {
			testDao.delete(utEntity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the whole list in a single DAO call rather than looping through the single-entity
	 * delete.
	 */
	public void delete(List<UserTestEntity> utEntities) {
		try {
			testDao.delete(utEntities);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * All four keys are required: if any one fails VellaZaUtils.isNull, the method returns null
	 * without running a query.
	 */
	public List<UserTestEntity> query(String username, String sectionid,
			String testid, String questionid) {
		List<UserTestEntity> query = null;
		if (VellaZaUtils.isNull(username) || VellaZaUtils.isNull(sectionid)
				|| VellaZaUtils.isNull(testid)
				|| VellaZaUtils.isNull(questionid)) {
			return null;
		}
		try {
			query = testDao.queryBuilder().where()
					.eq("ta_username", username).and()
					.eq("ta_sectionid", sectionid)
					.and().eq("ta_testid", testid)
					.and().eq("ta_questionid", questionid)
					.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return query;
	}

	public List<UserTestEntity> query(String username, String sectionid) {
		List<UserTestEntity> query = null;
		if (VellaZaUtils.isNull(username) || VellaZaUtils.isNull(sectionid)) {
			return null;
		}
		try {
			query = testDao.queryBuilder().where()
					.eq("ta_username", username).and()
					.eq("ta_sectionid", sectionid).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return query;
	}

	/**
	 * The arguments are not checked for blanks. The count starts at 0 and stays 0 if countOf
	 * throws.
	 */
	public long countQuery(String username, String sectionid, String testid) {
		long query = 0;
		try {
			query = testDao.queryBuilder().where()
					.eq("ta_username", username).and()
					.eq("ta_sectionid", sectionid)
					.and().eq("ta_testid", testid).countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return query;
	}

	/**
	 * This is the same filter as countQuery, narrowed to rows whose ta_correct equals 1, so its
	 * result can never exceed countQuery's for the same arguments.
	 */
	public long countRightQuery(String username, String sectionid, String testid) {
		long query = 0;
		try {
			query = testDao.queryBuilder().where()
					.eq("ta_username", username).and()
					.eq("ta_sectionid", sectionid)
					.and().eq("ta_testid", testid).and()
					.eq("ta_correct", 1).countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return query;
	}
}
