/*
 * Stores per-user test sync rows through an ORMLite Dao and looks them up by user name, optionally
 * narrowed by section, test and question. Each lookup checks its keys with VellaZaUtils.isNull
 * before it builds a query. Every lookup returns null both when a key fails that check and when
 * the query throws, while a valid query with no hits gives an empty list. Write methods print any
 * SQLException and return normally.
 */
package com.vellaza.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.db.DatabaseHelper;
import com.vellaza.db.entity.SyncUserTestEntity;

import java.sql.SQLException;
import java.util.List;

public class SyncUserTestDao extends BaseDao {

	private Context context;
	private DatabaseHelper dbHelper;
	private Dao<SyncUserTestEntity, Integer> syncUserDao;

	public SyncUserTestDao(Context context) {
		super(context);
		this.context = context;
		try {
			dbHelper = DatabaseHelper.getInstance(context);
			syncUserDao = dbHelper.getDao(SyncUserTestEntity.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void save(SyncUserTestEntity syncUserTest){try {syncUserDao.create(syncUserTest);} catch (SQLException e) {e.printStackTrace();}}
	
	public void update(SyncUserTestEntity syncUserTest){try {syncUserDao.update(syncUserTest);} catch (SQLException e) {e.printStackTrace();}}
	
	public void delete(SyncUserTestEntity syncUserTest){try {syncUserDao.delete(syncUserTest);} catch (SQLException e) {e.printStackTrace();}}
	
	/**
	 * Deletes the whole collection in one Dao call, and ORMLite identifies each row by the
	 * entity's id.
	 */
	public void delete(List<SyncUserTestEntity> list){try {syncUserDao.delete(list);} catch (SQLException e) {e.printStackTrace();}}

	/**
	 * All four keys are required. If VellaZaUtils.isNull holds for any of them, no query runs
	 * and null is returned. Null is also returned on failure, while no match gives an empty list,
	 * so callers must handle both.
	 */
	public List<SyncUserTestEntity> query(String userName,String sectionID,String testID,String questionID){
		List<SyncUserTestEntity> syncUserTest = null;
		if(!VellaZaUtils.isNull(userName) && !VellaZaUtils.isNull(sectionID) &&
		   !VellaZaUtils.isNull(testID) && !VellaZaUtils.isNull(questionID))
		{
			try {
				// The chained and() calls join the four equalities into one AND condition, so a
				// row must match every key.
				syncUserTest = syncUserDao.queryBuilder().where()
									.eq("sta_username", userName).and()
									.eq("sta_sectionid", sectionID).and()
									.eq("sta_testid", testID).and()
									.eq("sta_questionid", questionID)
									.query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return syncUserTest;
	}

	
	public List<SyncUserTestEntity> query(String userName,String sectionID)
	{
		// Returns every row for this user in the section, across all tests and questions; callers
		// must handle null as well as an empty list.
		List<SyncUserTestEntity> syncUserTest = null;
		if(!VellaZaUtils.isNull(userName) && !VellaZaUtils.isNull(sectionID))
		{
			try {
				syncUserTest = syncUserDao.queryBuilder().where()
											.eq("sta_username", userName)
											.and()
											.eq("sta_sectionid", sectionID)
											.query();
			
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return syncUserTest;
	}
	public List<SyncUserTestEntity> query(String userName)
	{
		// Follows the same null-or-list contract, filtered on sta_username alone.
		List<SyncUserTestEntity> syncUserTest = null;
		if(!VellaZaUtils.isNull(userName))
		{
			try {
				syncUserTest = syncUserDao.queryBuilder().where().eq("sta_username", userName).query();
			} catch (SQLException e) {e.printStackTrace();}
		}
		return syncUserTest;
	}
}
