/*
 * Creates, updates and deletes a user's test answers and reads them back by username and section
 * through one ORMLite DAO, which the constructor fetches from the shared DatabaseHelper. SQL
 * failures are printed and swallowed. A failure in the constructor is also logged through the
 * logger that BaseDao provides.
 */
package com.vellaza.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.vellaza.db.DatabaseHelper;
import com.vellaza.db.entity.UserTestAnswerEntity;

import java.sql.SQLException;
import java.util.List;

public class UserTestAnswerDao extends BaseDao {
	private DatabaseHelper dbHelper;
	private Context context;
	private Dao<UserTestAnswerEntity, Integer> answerDao;

	public UserTestAnswerDao(Context context) {
		super(context);
		this.context = context;
		try {
			dbHelper = DatabaseHelper.getInstance(context);
			answerDao = dbHelper.getDao(UserTestAnswerEntity.class);
		} catch (SQLException e) {
			e.printStackTrace();
			logger.debug(e.getMessage());
		}
	}

	public void saveAnswer(UserTestAnswerEntity answer) {
		try {
			answerDao.create(answer);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void updateAnswer(UserTestAnswerEntity answer) {
		try {
			answerDao.update(answer);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteAnswer(UserTestAnswerEntity answer) {
		try {
			answerDao.delete(answer);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes every answer row for this user and section in one DELETE, unlike the single-entity
	 * overload, which deletes by the entity's id.
	 */
	public void deleteAnswer(String username, String sectionid) {
		try {
			DeleteBuilder<UserTestAnswerEntity, Integer> deleteBuilder = answerDao
					.deleteBuilder();
			deleteBuilder.where()
					.eq("ta_username", username).and()
					.eq("ta_sectionid", sectionid);
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * There is no blank-argument check here. The method returns null only when the query throws,
	 * and returns an empty list when nothing matches.
	 */
	public List<UserTestAnswerEntity> queryAnswer(String username,
			String sectionid) {
		List<UserTestAnswerEntity> answers = null;
		try {
			answers = answerDao.queryBuilder().where()
							   .eq("ta_username", username).and()
							   .eq("ta_sectionid", sectionid).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return answers;
	}
}
