/*
 * Manages reading-log rows through an ORMLite Dao fetched from DatabaseHelper when the object is
 * built. Rows can be written as entities or deleted by a user-and-book pair. Reads return an empty
 * list rather than null when nothing matches or the query throws, since each list starts as an
 * empty ArrayList and is replaced only on success. Every method prints any SQLException and does
 * not rethrow it.
 */
package com.vellaza.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.vellaza.db.DatabaseHelper;
import com.vellaza.db.entity.ReadingLogEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ReadingLogDao extends BaseDao {

	private Context context;
	private DatabaseHelper dbHelper;
	private Dao<ReadingLogEntity, Integer> readingLogOpe;

	public ReadingLogDao(Context context) {
		super(context);
		this.context = context;
		try {
			dbHelper = DatabaseHelper.getInstance(context);
			readingLogOpe = dbHelper.getDao(ReadingLogEntity.class);
		} catch (SQLException e) {e.printStackTrace();}
	}
	
	public void addReadingLog(ReadingLogEntity readingLog)
	{
		try {readingLogOpe.create(readingLog);} catch (SQLException e) {e.printStackTrace();}
	}
	
	public void updateReadingLog(ReadingLogEntity readingLog)
	{
		try {readingLogOpe.update(readingLog);} catch (SQLException e) {e.printStackTrace();}
	}
	
	public void deleteReadingLog(ReadingLogEntity readingLog)
	{
		try {readingLogOpe.delete(readingLog);} catch (SQLException e) {e.printStackTrace();}
	}
	
	public void deleteReadingLog(String userName,String bookID)
	{
		try {
			DeleteBuilder<ReadingLogEntity,Integer> deleteBuilder = readingLogOpe.deleteBuilder();
			// Removes every row whose rl_username and rl_booid both match, not just one; for
			// example, a user with two entries for the same book loses both.
			deleteBuilder.where().eq("rl_username", userName).
			and().eq("rl_booid", bookID);
			deleteBuilder.delete();
		} catch (SQLException e) {e.printStackTrace();}
	}

	public List<ReadingLogEntity> queryReadingLog(ReadingLogEntity readingLog)
	{
		List<ReadingLogEntity> list = new ArrayList<ReadingLogEntity>();
		// ORMLite matches only on the example's fields that hold non-default values, so an example
		// with fewer fields set matches more rows.
		try {list = readingLogOpe.queryForMatching(readingLog);} catch (SQLException e) {e.printStackTrace();}
		return list;
	}
	
	public List<ReadingLogEntity> queryReadingLog(String userName)
	{
		List<ReadingLogEntity> list = new ArrayList<ReadingLogEntity>();
		try {
			list = readingLogOpe.queryBuilder().where()
				.eq("rl_username", userName)
				.query();
		} catch (SQLException e) {e.printStackTrace();}
		return list;
	}
}
