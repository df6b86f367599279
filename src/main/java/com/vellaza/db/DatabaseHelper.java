/*
 * Sets up and maintains the app's SQLite database through OrmLite, with one shared helper per
 * process obtained from getInstance. onCreate creates every entity table. onUpgrade chooses a
 * starting step from the installed version, then runs each later versioned step in order up to 14.
 * Most steps add columns through updateColumn, which first checks the live column list, so a step
 * that runs again changes nothing. getDao caches each DAO by entity simple name, and
 * clearTableData and updateDatabase empty or rebuild the same set of tables that onCreate creates.
 */
package com.vellaza.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.vellaza.db.entity.BookCardAvgTimeEntity;
import com.vellaza.db.entity.BookChapter;
import com.vellaza.db.entity.BookEntity;
import com.vellaza.db.entity.BookReadScheduleEntity;
import com.vellaza.db.entity.BookResourcesEntity;
import com.vellaza.db.entity.ChapterEntity;
import com.vellaza.db.entity.ChapterSection;
import com.vellaza.db.entity.NewsEntity;
import com.vellaza.db.entity.NewsLogEntity;
import com.vellaza.db.entity.ReadingLogEntity;
import com.vellaza.db.entity.SectionEntity;
import com.vellaza.db.entity.SyncUserTestEntity;
import com.vellaza.db.entity.UserBook;
import com.vellaza.db.entity.UserChapter;
import com.vellaza.db.entity.UserEntity;
import com.vellaza.db.entity.UserQuestionAccuracyEntity;
import com.vellaza.db.entity.UserSectionEntity;
import com.vellaza.db.entity.UserTestAnswerEntity;
import com.vellaza.db.entity.UserTestEntity;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	// 数据库名字
	public static final String DB_NAME = "vellaza.db";

	/**
	 * When this changes, onUpgrade is called with the installed version as oldVersion. An
	 * installed database at version 14 has no matching case and falls into the default branch,
	 * which drops and recreates every table.
	 */
	public static final int DB_VERSION = 14;

	/**
	 * Keyed by Class.getSimpleName(), so two entity classes with the same simple name in different
	 * packages would share one entry.
	 */
	private Map<String, Dao> daos = new HashMap<String, Dao>();

	/**
	 * Holds the single shared helper that getInstance creates on its first call and returns on
	 * every later call.
	 */
	private static DatabaseHelper instance;

	/**
	 * Opens the fixed database file DB_NAME at DB_VERSION with the default cursor factory.
	 */
	public DatabaseHelper(Context context) {

		super(context, DB_NAME, null, DB_VERSION);

	}

	/**
	 * Lets the caller pick the file name, cursor factory and schema version. getInstance never
	 * uses this constructor.
	 */
	public DatabaseHelper(Context context, String databaseName, CursorFactory factory, int databaseVersion) {
		super(context, databaseName, factory, databaseVersion);
	}

	/**
	 * The method is synchronized on the class, so only one instance is ever built. The context
	 * passed on that first call is the one kept; contexts passed on later calls are ignored.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		// Swapping to the application context stops the long-lived singleton from holding an
		// Activity. A null context throws here, before any locking.
		context = context.getApplicationContext();
		if (instance == null) {
			synchronized (DatabaseHelper.class) {
				if (instance == null)
					instance = new DatabaseHelper(context);
			}
		}

		return instance;
	}

	/**
	 * Every table is created only if it is absent, so updateDatabase can call this again after its
	 * drops. Any Throwable is printed and swallowed, so one failure skips all the tables listed
	 * after it, and the helper still opens.
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTableIfNotExists(connectionSource, UserEntity.class);

			TableUtils.createTableIfNotExists(connectionSource, ReadingLogEntity.class);
			TableUtils.createTableIfNotExists(connectionSource, NewsLogEntity.class);
			TableUtils.createTableIfNotExists(connectionSource, NewsEntity.class);

			TableUtils.createTableIfNotExists(connectionSource, BookEntity.class);
			TableUtils.createTableIfNotExists(connectionSource, ChapterEntity.class);
			TableUtils.createTableIfNotExists(connectionSource, SectionEntity.class);

			TableUtils.createTableIfNotExists(connectionSource, UserBook.class);
			TableUtils.createTableIfNotExists(connectionSource, BookChapter.class);
			TableUtils.createTableIfNotExists(connectionSource, ChapterSection.class);
			TableUtils.createTableIfNotExists(connectionSource, UserChapter.class);
			TableUtils.createTableIfNotExists(connectionSource, UserTestAnswerEntity.class);

			TableUtils.createTableIfNotExists(connectionSource, UserSectionEntity.class);
			TableUtils.createTableIfNotExists(connectionSource, BookReadScheduleEntity.class);
			TableUtils.createTableIfNotExists(connectionSource, BookCardAvgTimeEntity.class);
			
			TableUtils.createTableIfNotExists(connectionSource, UserTestEntity.class);
			TableUtils.createTableIfNotExists(connectionSource, SyncUserTestEntity.class);
			TableUtils.createTableIfNotExists(connectionSource, UserQuestionAccuracyEntity.class);
			TableUtils.createTableIfNotExists(connectionSource, BookResourcesEntity.class);
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Each case lists every later step explicitly rather than falling through. For example,
		// oldVersion 11 runs steps 12, 13 and 14 in that order. An oldVersion below 5, or 14 and
		// above, takes the default branch and loses all data.
		switch (oldVersion) {
		case 5:
			updateDataBaseVersion6(database, connectionSource);
			updateDataBaseVersion7(database, connectionSource);
			updateDataBaseVersion8(database, connectionSource);
			updateDataBaseVersion9(database, connectionSource);
			updateDataBaseVersion10(database, connectionSource);
			updateDataBaseVersion11(database, connectionSource);
			updateDataBaseVersion12(database, connectionSource);
			updateDataBaseVersion13(database, connectionSource);
			updateDataBaseVersion14(database, connectionSource);
			break;
		case 6:
			updateDataBaseVersion7(database, connectionSource);
			updateDataBaseVersion8(database, connectionSource);
			updateDataBaseVersion9(database, connectionSource);
			updateDataBaseVersion10(database, connectionSource);
			updateDataBaseVersion11(database, connectionSource);
			updateDataBaseVersion12(database, connectionSource);
			updateDataBaseVersion13(database, connectionSource);
			updateDataBaseVersion14(database, connectionSource);
			break;
		case 7:
			updateDataBaseVersion8(database, connectionSource);
			updateDataBaseVersion9(database, connectionSource);
			updateDataBaseVersion10(database, connectionSource);
			updateDataBaseVersion11(database, connectionSource);
			updateDataBaseVersion12(database, connectionSource);
			updateDataBaseVersion13(database, connectionSource);
			updateDataBaseVersion14(database, connectionSource);
			break;
		case 8:
			updateDataBaseVersion9(database, connectionSource);
			updateDataBaseVersion10(database, connectionSource);
			updateDataBaseVersion11(database, connectionSource);
			updateDataBaseVersion12(database, connectionSource);
			updateDataBaseVersion13(database, connectionSource);
			updateDataBaseVersion14(database, connectionSource);
			break;
		case 9:
			updateDataBaseVersion10(database, connectionSource);
			updateDataBaseVersion11(database, connectionSource);
			updateDataBaseVersion12(database, connectionSource);
			updateDataBaseVersion13(database, connectionSource);
			updateDataBaseVersion14(database, connectionSource);
			break;
		case 10:
			updateDataBaseVersion11(database, connectionSource);
			updateDataBaseVersion12(database, connectionSource);
			updateDataBaseVersion13(database, connectionSource);
			updateDataBaseVersion14(database, connectionSource);
			break;
		case 11:
			updateDataBaseVersion12(database, connectionSource);
			updateDataBaseVersion13(database, connectionSource);
			updateDataBaseVersion14(database, connectionSource);
			break;
		case 12:
			updateDataBaseVersion13(database, connectionSource);
			updateDataBaseVersion14(database, connectionSource);
			break;
		case 13:
			updateDataBaseVersion14(database, connectionSource);
			break;
		default:
			updateDatabase(database, connectionSource);
			break;
		}

	}

	/**
	 * Defers entirely to the superclass, so on Android a lower requested version ends in
	 * SQLiteOpenHelper's default downgrade handling.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onDowngrade(db, oldVersion, newVersion);
	}

	/**
	 * After the helper closes, the daos map keeps its entries, so a later getDao returns the same
	 * cached DAO objects.
	 */
	@Override
	public void close() {
		super.close();

		for (String key : daos.keySet()) {
			@SuppressWarnings("unused")
			Dao dao = daos.get(key);
		}
	}

	/**
	 * 更新数据库
	 * 
	 * @param database
	 * @param connectionSource
	 */
	@SuppressWarnings("unused")
	private void updateDataBaseVersion6(SQLiteDatabase database, ConnectionSource connectionSource) {
		// The two tb_section integer columns get default 0, so existing rows read 0 rather than
		// NULL. Only table creation can throw SQLException here, because updateColumn catches its
		// own errors.
		try {

			// 课章中添加的内容
				updateColumn(database, "tb_section", "s_weight", "integer",0);

				updateColumn(database, "tb_section", "s_validtime", "integer",0);

			// UserSectionEntity
			TableUtils.createTableIfNotExists(connectionSource, UserSectionEntity.class);
			TableUtils.createTableIfNotExists(connectionSource, BookReadScheduleEntity.class);
			TableUtils.createTableIfNotExists(connectionSource, BookCardAvgTimeEntity.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Adds the test and synced-test tables. Tables that already exist are left alone.
	 */
	@SuppressWarnings("unused")
	private void updateDataBaseVersion7(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {

			TableUtils.createTableIfNotExists(connectionSource, UserTestEntity.class);
			TableUtils.createTableIfNotExists(connectionSource, SyncUserTestEntity.class);

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Adds the question accuracy table if it is missing.
	 */
	@SuppressWarnings("unused")
	private void updateDataBaseVersion8(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {

			TableUtils.createTableIfNotExists(connectionSource, UserQuestionAccuracyEntity.class);

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * In this step, integer columns are added with default 0 and text columns with no default, so
	 * existing rows hold NULL in the new text columns.
	 */
	@SuppressWarnings("unused")
	private void updateDataBaseVersion14(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {

			updateColumn(database, "tb_user_book", "ub_staus", "integer",0);
			updateColumn(database, "tb_user_book", "ub_isbuy", "integer",0);
			updateColumn(database, "tb_user_book", "ub_index", "integer",0);
			
			updateColumn(database, "tb_book", "b_url", "text",null);
			updateColumn(database, "tb_book", "b_tocname", "text",null);
			
			updateColumn(database, "tb_news", "n_title", "text",null);
			updateColumn(database, "tb_news", "n_description", "text",null);
			updateColumn(database, "tb_news", "n_content_url", "text",null);
			updateColumn(database, "tb_news", "n_isread", "integer",0);
			
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	
	/**
	 * Creates the resources table before adding the tb_book text column. A failure in table
	 * creation skips the column, because the Throwable ends the whole try block.
	 */
	@SuppressWarnings("unused")
	private void updateDataBaseVersion13(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {

			TableUtils.createTableIfNotExists(connectionSource, BookResourcesEntity.class);
			updateColumn(database, "tb_book", "b_encrypttype", "text",null);
			
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * Needs no try block, because updateColumn swallows its own exceptions.
	 */
	@SuppressWarnings("unused")
	private void updateDataBaseVersion12(SQLiteDatabase database, ConnectionSource connectionSource) {
		 
			updateColumn(database, "tb_question_accuracy", "qa_answerRate", "integer",0);
	}
	
	/**
	 * Adds the same four text columns, each with a prefix matching its table, to the test answer
	 * table and the synced answer table. Existing rows get NULL in each of them.
	 */
	@SuppressWarnings("unused")
	private void updateDataBaseVersion11(SQLiteDatabase database, ConnectionSource connectionSource) {
		updateColumn(database, "tb_test_answer", "ta_score", "text",null);
		updateColumn(database, "tb_test_answer", "ta_othertext", "text",null);
		updateColumn(database, "tb_test_answer", "ta_uploaddesc", "text",null);
		updateColumn(database, "tb_test_answer", "ta_fileurl", "text",null);
		
		updateColumn(database, "tb_sync_test_answer", "sta_score", "text",null);
		updateColumn(database, "tb_sync_test_answer", "sta_othertext", "text",null);
		updateColumn(database, "tb_sync_test_answer", "sta_uploaddesc", "text",null);
		updateColumn(database, "tb_sync_test_answer", "sta_fileurl", "text",null);
	}
	
	
	/**
	 * Adds one text column with no default to tb_user_chapter.
	 */
	@SuppressWarnings("unused")
	private void updateDataBaseVersion10(SQLiteDatabase database, ConnectionSource connectionSource) {
		updateColumn(database, "tb_user_chapter", "uc_hasLock", "text",null);
	}
	

	/**
	 * Adds three text columns to tb_user_book. Existing rows get NULL in each.
	 */
	@SuppressWarnings("unused")
	private void updateDataBaseVersion9(SQLiteDatabase database, ConnectionSource connectionSource) {
		updateColumn(database, "tb_user_book", "ub_teacherid", "text",null);
		updateColumn(database, "tb_user_book", "ub_teachername", "text",null);
		updateColumn(database, "tb_user_book", "ub_teacherphone", "text",null);

	}
	
	
	
	/**
	 * 增加字段
	 * 
	 * @param db
	 * @param table
	 * @param column
	 * @param type
	 */
	private synchronized void updateColumn(SQLiteDatabase db, String table, String column, String type,Object defaultField) {
		// A null database makes the call do nothing.
		if (db != null) {
			try {
				// Even with LIMIT 1 on an empty table, the cursor still reports every column name.
				// If the table does not exist, this throws and is caught below, so no column is
				// added.
				Cursor localCursor = db.rawQuery("SELECT * from " + table + " limit 1 ", null);
				if (localCursor != null) {
					boolean isExsit = false;

					// The comparison ignores case, so a column stored as UB_ISBUY counts as
					// present when asked for ub_isbuy.
					for (int i = 0; i < localCursor.getColumnCount(); i++) {
						if (column.equalsIgnoreCase(localCursor.getColumnName(i))) {
							isExsit = true;
							break;
						}
					}

					if (!isExsit) {
						// 数据库中不存在该字段
						String sql = "alter table " + table + " add " + column + " " + type;
						
						// For example, ("tb_news", "n_isread", "integer", 0) builds "alter table
						// tb_news add n_isread integer default 0". A null default leaves out the
						// default clause.
						if (defaultField != null) {
							sql += " default " + defaultField;
						}
						db.execSQL(sql);
					}

					localCursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Deletes all rows from every table but keeps the schema. It uses the connectionSource
	 * inherited from OrmLite. The first SQLException stops the clears that follow, leaving those
	 * tables untouched.
	 */
	public void clearTableData() {

		try {

			TableUtils.clearTable(connectionSource, UserQuestionAccuracyEntity.class);

			TableUtils.clearTable(connectionSource, SyncUserTestEntity.class);
			TableUtils.clearTable(connectionSource, UserTestEntity.class);

			TableUtils.clearTable(connectionSource, BookReadScheduleEntity.class);
			TableUtils.clearTable(connectionSource, BookCardAvgTimeEntity.class);

			TableUtils.clearTable(connectionSource, UserBook.class);
			TableUtils.clearTable(connectionSource, BookChapter.class);
			TableUtils.clearTable(connectionSource, ChapterSection.class);
			TableUtils.clearTable(connectionSource, UserChapter.class);
			TableUtils.clearTable(connectionSource, UserSectionEntity.class);
			TableUtils.clearTable(connectionSource, UserTestAnswerEntity.class);

			TableUtils.clearTable(connectionSource, NewsLogEntity.class);
			TableUtils.clearTable(connectionSource, ReadingLogEntity.class);
			TableUtils.clearTable(connectionSource, NewsEntity.class);
			TableUtils.clearTable(connectionSource, UserEntity.class);

			TableUtils.clearTable(connectionSource, BookEntity.class);
			TableUtils.clearTable(connectionSource, ChapterEntity.class);
			TableUtils.clearTable(connectionSource, SectionEntity.class);
			
			TableUtils.clearTable(connectionSource, BookResourcesEntity.class);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除数据库中的所有表并重新创建
	 * 
	 * @param database
	 * @param connectionSource
	 */
	private void updateDatabase(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {

			// Passing true as the last argument makes OrmLite ignore errors such as a missing
			// table, so a drop that fails does not stop the later drops.
			TableUtils.dropTable(connectionSource, UserQuestionAccuracyEntity.class, true);

			TableUtils.dropTable(connectionSource, SyncUserTestEntity.class, true);
			TableUtils.dropTable(connectionSource, UserTestEntity.class, true);
			
			TableUtils.dropTable(connectionSource, UserBook.class, true);
			TableUtils.dropTable(connectionSource, BookChapter.class, true);
			TableUtils.dropTable(connectionSource, ChapterSection.class, true);
			TableUtils.dropTable(connectionSource, UserChapter.class, true);
			TableUtils.dropTable(connectionSource, UserTestAnswerEntity.class, true);

			TableUtils.dropTable(connectionSource, NewsLogEntity.class, true);
			TableUtils.dropTable(connectionSource, ReadingLogEntity.class, true);
			TableUtils.dropTable(connectionSource, NewsEntity.class, true);
			TableUtils.dropTable(connectionSource, UserSectionEntity.class, true);
			TableUtils.dropTable(connectionSource, UserEntity.class, true);
			TableUtils.dropTable(connectionSource, BookReadScheduleEntity.class, true);
			TableUtils.dropTable(connectionSource, BookCardAvgTimeEntity.class, true);

			TableUtils.dropTable(connectionSource, BookEntity.class, true);
			TableUtils.dropTable(connectionSource, ChapterEntity.class, true);
			TableUtils.dropTable(connectionSource, SectionEntity.class, true);

			TableUtils.dropTable(connectionSource, BookResourcesEntity.class, true);
			
			// Recreates all tables at the current schema after the drops above.
			onCreate(database, connectionSource);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized, so concurrent callers asking for the same class get the same DAO. The
	 * superclass is asked only on a cache miss, or when a null was stored under the name.
	 */
	@Override
	public synchronized Dao getDao(Class clazz) throws SQLException {
		Dao dao = null;

		String className = clazz.getSimpleName();

		if (daos.containsKey(className)) {
			dao = daos.get(className);
		}

		if (dao == null) {
			dao = super.getDao(clazz);
			// Stores the result under the simple name, so later lookups skip the superclass.
			daos.put(className, dao);
		}

		return dao;
	}

	/**
	 * 判断某张表是否存在
	 * 
	 * @param tabName
	 *            表名
	 * @return
	 */
	@SuppressWarnings("unused")
	private boolean checkTableExists(SQLiteDatabase db, String tabName) {
		boolean result = false;
		if (tabName == null) {
			return false;
		}
		try {
			String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
			Cursor cursor = db.rawQuery(sql, new String[] { tabName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}

		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 判断某张表中是否存在某字段
	 * 
	 * @param tableName
	 *            表名
	 * @param columnName
	 *            列名
	 * @return
	 */
	@SuppressWarnings("unused")
	private boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
		boolean result = false;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?",
					new String[] { tableName, "%" + columnName + "%" });
			// Returns true when at least one sqlite_master row matched. The finally block closes
			// the cursor on both the return path and the exception path.
			return cursor != null && cursor.moveToFirst();
		} catch (Exception e) {
			Log.e("SQL", "checkColumnExists..." + e.getMessage());
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		// Reached only after an exception, which is logged under the tag "SQL". It returns false.
		return result;
	}

}
