/*
 * Stores per-user section records through ORMLite and reads them back either for one section or
 * for every section of a book. The book-scoped queries chain two subqueries: book id to chapter
 * ids through the book-chapter table, then chapter ids to section ids through the chapter-section
 * table. All three DAOs come once from the shared DatabaseHelper instance in the constructor and
 * are reused by every call. Each SQLException is printed and swallowed, so writes report nothing
 * to the caller and queries return whatever value was already set.
 */
package com.vellaza.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.db.DatabaseHelper;
import com.vellaza.db.entity.BookChapter;
import com.vellaza.db.entity.ChapterSection;
import com.vellaza.db.entity.UserSectionEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UserSectionDao extends BaseDao {
	private DatabaseHelper dbHelper;
	private Context context;
	private Dao<UserSectionEntity, Integer> dao;
	/**
	 * The book-chapter and chapter-section DAOs are used only to build the subqueries in
	 * queryBookSection and the three-argument query.
	 */
	private Dao<BookChapter, Integer> bookchapterDao;
	private Dao<ChapterSection, Integer> chaptersectionDao;

	public UserSectionDao(Context context) {
		super(context);
		this.context = context;
		try {
			dbHelper = DatabaseHelper.getInstance(context);
			dao = dbHelper.getDao(UserSectionEntity.class);
			bookchapterDao = dbHelper.getDao(BookChapter.class);
			chaptersectionDao = dbHelper.getDao(ChapterSection.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void save(UserSectionEntity uc) {
		try {
			dao.create(uc);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void update(UserSectionEntity uc) {
		try {
			dao.update(uc);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新匿名用户信息为登录用户，即将匿名用户的名字修改为登录用户
	 */
	public void updateAnonUserSectionToLoginUserSection(String anonUserName,
			String loginUserName) {
		try {
			UpdateBuilder<UserSectionEntity, Integer> builder = dao
					.updateBuilder();
			// Every row whose us_username equals anonUserName is rewritten in one UPDATE; if no
			// row matches, nothing changes and no error is raised.
			builder.updateColumnValue("us_username", loginUserName);
			builder.where().eq("us_username", anonUserName);
			builder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// 通过用户名和sectionid查询记录
	public List<UserSectionEntity> query(String username, String sectionid) {
		List<UserSectionEntity> users = null;
		// Returns null, not an empty list, when either argument fails VellaZaUtils.isNull, so
		// callers must check for null.
		if (VellaZaUtils.isNull(username) || VellaZaUtils.isNull(sectionid)) {
			return null;
		}
		// The empty list is kept only when the query throws, so an SQL failure yields an empty
		// list while bad input yields null.
		users = new ArrayList<UserSectionEntity>();
		try {
			users = dao.queryBuilder().where()
					.eq("us_username", username).and()
					.eq("us_sectionid", sectionid).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return users;
	}

	// 通过用户名和bookid查询该用户在此书中的所有section记录
	public List<UserSectionEntity> queryBookSection(String username,
			String bookid) {
		List<UserSectionEntity> users = null;
		if (VellaZaUtils.isNull(username) || VellaZaUtils.isNull(bookid)) {
			return null;
		}
		users = new ArrayList<UserSectionEntity>();
		try {
			QueryBuilder<BookChapter, Integer> bookchapterBuilder = bookchapterDao
					.queryBuilder();
			// Each subquery selects a single id column so it can serve as the operand of an IN
			// clause; a subquery with more columns could not be used there.
			bookchapterBuilder.selectColumns("bc_chapterid");
			bookchapterBuilder.where().eq("bc_bookid", bookid);
			QueryBuilder<ChapterSection, Integer> chaptersectionBuilder = chaptersectionDao
					.queryBuilder();
			chaptersectionBuilder.selectColumns("cs_sectionid");
			// Example: if book b1 has chapters c1 and c2, and c1 holds sections s1 and s2, then
			// this subquery yields s1 and s2, and the outer query returns this user's rows for
			// those sections.
			chaptersectionBuilder.where().in("cs_chapterid",
					bookchapterBuilder);
			users = dao
					.queryBuilder()
					.where()
					.eq("us_username", username)
					.and()
					.in("us_sectionid", chaptersectionBuilder)
					.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return users;
	}

	/**
	 * 通过用户名，书籍id和章节是否已完成学习，查询符合条件的section
	 */
	public List<UserSectionEntity> query(String username, String bookid,
			boolean over) {
		List<UserSectionEntity> users = null;
		if (VellaZaUtils.isNull(username) || VellaZaUtils.isNull(bookid)) {
			return null;
		}
		users = new ArrayList<UserSectionEntity>();
		try {
			QueryBuilder<BookChapter, Integer> bookchapterBuilder = bookchapterDao
					.queryBuilder();
			bookchapterBuilder.selectColumns("bc_chapterid");
			bookchapterBuilder.where().eq("bc_bookid", bookid);
			QueryBuilder<ChapterSection, Integer> chaptersectionBuilder = chaptersectionDao
					.queryBuilder();
			chaptersectionBuilder.selectColumns("cs_sectionid");
			chaptersectionBuilder.where().in("cs_chapterid",
					bookchapterBuilder);

			// Uses the same nested subqueries as queryBookSection, plus an equality filter on
			// us_over, so the result is the subset of that method's rows whose flag matches over.
			users = dao.queryBuilder().where()
					.eq("us_username", username).and()
					.eq("us_over", over).and()
					.in("us_sectionid", chaptersectionBuilder)
					.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return users;
	}
}
