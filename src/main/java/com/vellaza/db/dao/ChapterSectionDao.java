/*
 * Manages ChapterSection rows, which link chapters to sections, through an ORMLite Dao from the
 * shared DatabaseHelper. A second Dao for BookChapter exists only to build a subquery, so the
 * sections of a whole book can be found without first loading its chapters. Deletes work by
 * entity, entity list, chapter, or chapter plus section. Every method prints a caught
 * SQLException, and the queries return an empty list on failure.
 */
package com.vellaza.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.db.DatabaseHelper;
import com.vellaza.db.entity.BookChapter;
import com.vellaza.db.entity.ChapterEntity;
import com.vellaza.db.entity.ChapterSection;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ChapterSectionDao extends BaseDao {

	private Dao<ChapterSection, Integer> chaptersectionDao;
	/**
	 * Used only as the source of the bc_chapterid subquery in queryChapterSectionByBookSectionId.
	 */
	private Dao<BookChapter, Integer> bookchapterDao;
	private DatabaseHelper dbHelper;
	private Context context;

	public ChapterSectionDao(Context context) {
		super(context);
		this.context = context;
		try {
			dbHelper = DatabaseHelper.getInstance(context);
			chaptersectionDao = dbHelper.getDao(ChapterSection.class);
			// Both Dao objects are fetched in one try. If the first call throws, this one is
			// skipped and stays null too.
			bookchapterDao = dbHelper.getDao(BookChapter.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}


	public void addChapterSection(ChapterSection chapterSection) {
		try {
			chaptersectionDao.create(chapterSection);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void updateChapterSection(ChapterSection chapterSection) {
		try {
			chaptersectionDao.update(chapterSection);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteChapterSection(ChapterSection chapterSection) {
		try {
			chaptersectionDao.delete(chapterSection);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public void deleteChapterSection(List<ChapterSection> list) {
		try {
			chaptersectionDao.delete(list);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes every section row of the chapter, for example before its sections are rewritten.
	 */
	public void deleteByChapterId(String chapterId){
		try {
			DeleteBuilder<ChapterSection, Integer> deleteBuilder = chaptersectionDao.deleteBuilder();
			deleteBuilder.where().eq("cs_chapterid", chapterId);
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Removes only the single chapter-section pair whose cs_chapterid and cs_sectionid both match.
	 */
	public void deleteChapterSection( String chapterID, String sectionID) {
		try {
			DeleteBuilder<ChapterSection, Integer> deleteBuilder = chaptersectionDao.deleteBuilder();
			deleteBuilder.where().eq("cs_chapterid", chapterID)
			.and().eq("cs_sectionid", sectionID);
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * chapter must be non-null. Its getId() value is matched against cs_chapterid.
	 */
	public List<ChapterSection> listChapterSection(ChapterEntity chapter) {
		List<ChapterSection> list = new ArrayList<ChapterSection>();
		try {
			list = chaptersectionDao.queryBuilder().where().eq("cs_chapterid", chapter.getId()).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Returns the rows matching both IDs, which is empty when the pair is absent or the query
	 * fails.
	 */
	public List<ChapterSection> queryChapterSection(String chapterid, String sectionid) {
		List<ChapterSection> list = new ArrayList<ChapterSection>();
		try {
			list = chaptersectionDao.queryBuilder().where()
			.eq("cs_chapterid", chapterid)
			.and().eq("cs_sectionid", sectionid)
			.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Sections belonging to any chapter of the book, optionally narrowed to one section ID.
	 * Returns null when bookid is rejected by VellaZaUtils.isNull.
	 */
	public List<ChapterSection> queryChapterSectionByBookSectionId(String bookid, String sectionid) {
		List<ChapterSection> list = null;
		if (VellaZaUtils.isNull(bookid)) {
			return list;
		}
		list = new ArrayList<ChapterSection>();
		try {
			QueryBuilder<BookChapter, Integer> qb = bookchapterDao.queryBuilder();
			// An IN subquery must return exactly one column, so only bc_chapterid is selected.
			qb.selectColumns("bc_chapterid");
			qb.where().eq("bc_bookid", bookid);
			QueryBuilder<ChapterSection, Integer> queryBuilder = chaptersectionDao.queryBuilder();
			// This produces cs_chapterid IN (SELECT bc_chapterid FROM the book-chapter table WHERE
			// bc_bookid = bookid). For example, book B with chapters c1 and c2 yields every
			// section of c1 and c2.
			Where<ChapterSection, Integer> where = queryBuilder.where().in("cs_chapterid", qb);
			// and() extends the same Where that queryBuilder holds, so no reassignment is needed.
			// With sectionid s3, only the s3 rows of c1 and c2 remain.
			if (!VellaZaUtils.isNull(sectionid)) {
				where.and().eq("cs_sectionid", sectionid);
			}
			list = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
}
