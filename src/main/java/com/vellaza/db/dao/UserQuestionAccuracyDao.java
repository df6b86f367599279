/*
 * Records and reads per-user question accuracy rows through an ORMLite Dao from DatabaseHelper.
 * Lookups first check their keys with VellaZaUtils.isNull and return null when any key fails or
 * the query throws. Otherwise the section query returns a list, which may be empty, and the
 * question query returns the first match or null. Writes print any SQLException and return
 * normally.
 */
package com.vellaza.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.db.DatabaseHelper;
import com.vellaza.db.entity.UserQuestionAccuracyEntity;

import java.sql.SQLException;
import java.util.List;

public class UserQuestionAccuracyDao extends BaseDao {

	private Context context;
	private DatabaseHelper dbHelper;
	private Dao<UserQuestionAccuracyEntity, Integer> daoOpe;

	public UserQuestionAccuracyDao(Context context) {
		super(context);
		this.context = context;
		try {
			dbHelper = DatabaseHelper.getInstance(context);
			daoOpe = dbHelper.getDao(UserQuestionAccuracyEntity.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void save(UserQuestionAccuracyEntity userQuestionAccuracy) {try {daoOpe.create(userQuestionAccuracy);} catch (SQLException e) {e.printStackTrace();}
	}

	public void update(UserQuestionAccuracyEntity userQuestionAccuracy) {try {daoOpe.update(userQuestionAccuracy);} catch (SQLException e) {e.printStackTrace();}
	}

	public void delete(UserQuestionAccuracyEntity userQuestionAccuracy) {try {daoOpe.delete(userQuestionAccuracy);} catch (SQLException e) {e.printStackTrace();}
	}

	/**
	 * Deletes the whole collection in one Dao call, and ORMLite identifies each row by the
	 * entity's id.
	 */
	public void delete(List<UserQuestionAccuracyEntity> list) {try {daoOpe.delete(list);} catch (SQLException e) {e.printStackTrace();}
	}
	//根据小节统计用户做题信息
	public List<UserQuestionAccuracyEntity> query(String userName, String sectionID) {
		List<UserQuestionAccuracyEntity> items = null;
		if (!VellaZaUtils.isNull(userName) && !VellaZaUtils.isNull(sectionID)) {
			try {
				// Covers all questions of the section for this user; a valid query with no rows
				// yields an empty list, not null.
				items = daoOpe.queryBuilder().where()
					.eq("qa_username", userName)
					.and()
					.eq("qa_sectionid", sectionID)
					.query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return items;
	}
	
	

	/**
	 * 根据小节id和单道题进行做题统计
	 */
	public UserQuestionAccuracyEntity query(String userName, String sectionID, String questionID)
	{
		UserQuestionAccuracyEntity item = null;
		if (!VellaZaUtils.isNull(userName) && !VellaZaUtils.isNull(sectionID) && !VellaZaUtils.isNull(questionID)) 
		{
			try {
				List<UserQuestionAccuracyEntity> items = daoOpe.queryBuilder().where()
					.eq("qa_username", userName)
					.and()
					.eq("qa_sectionid", sectionID)
					.and()
					.eq("qa_questionid", questionID)
					.query();
				// If there is more than one row for the same user, section and question, only the
				// first is returned, and no order is requested.
				if(items != null && items.size() != 0)
					item = items.get(0);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return item;
	}
}
