/*
 * Gives create, update, delete and read access to user rows through an ORMLite Dao taken from
 * DatabaseHelper in the constructor. Reads start from an empty ArrayList, so a failing or empty
 * query returns an empty list. Every SQLException is printed and not passed on.
 */
package com.vellaza.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.vellaza.db.DatabaseHelper;
import com.vellaza.db.entity.UserEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UserDao extends BaseDao {

	private Context context;
	private DatabaseHelper dbHelper;
	private Dao<UserEntity, Integer> userDaoOpe;

	public UserDao(Context context) {
		super(context);
		this.context = context;
		try {
			dbHelper = DatabaseHelper.getInstance(context);
			userDaoOpe = dbHelper.getDao(UserEntity.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void addUser(UserEntity user) {
		try {
			userDaoOpe.create(user);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void updateUser(UserEntity user) {
		try {
			userDaoOpe.update(user);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteUser(UserEntity user) {
		try {
			userDaoOpe.delete(user);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public List<UserEntity> queryAllUser() {
		List<UserEntity> users = new ArrayList<UserEntity>();
		try {
			users = userDaoOpe.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return users;
	}
	
	public List<UserEntity> queryUser(String userName)
	{
		List<UserEntity> users = new ArrayList<UserEntity>();
		try {
			// Matches u_username exactly and returns a list, so if a name appears more than once,
			// the caller decides which row to use.
			users = userDaoOpe.queryBuilder().where().eq("u_username", userName).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return users;
	}
}
