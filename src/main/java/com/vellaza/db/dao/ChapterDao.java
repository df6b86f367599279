/*
 * Creates, updates, deletes and lists ChapterEntity rows through an ORMLite Dao from the shared
 * DatabaseHelper. Deletion works either by entity, which ORMLite matches on the id field, or by a
 * chapter ID compared against the c_id column with a DeleteBuilder. Every method prints a caught
 * SQLException instead of rethrowing it.
 */
package com.vellaza.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.vellaza.db.DatabaseHelper;
import com.vellaza.db.entity.ChapterEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChapterDao extends BaseDao {
	private DatabaseHelper dbHelper;
	private Context context;
	private Dao<ChapterEntity, Integer> chapterDaoOpe;

	public ChapterDao(Context context) {
		super(context);
		this.context = context;
		try {
			dbHelper = DatabaseHelper.getInstance(context);
			chapterDaoOpe = dbHelper.getDao(ChapterEntity.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}


	public void addChapter(ChapterEntity chapter) {
		try {
			chapterDaoOpe.create(chapter);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void updateChapter(ChapterEntity chapter) {
		try {
			chapterDaoOpe.update(chapter);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteChapter(ChapterEntity chapter) {
		try {
			chapterDaoOpe.delete(chapter);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public void deleteChapter(String chapterID) {
		try {
			DeleteBuilder<ChapterEntity, Integer> deleteBuilder = chapterDaoOpe.deleteBuilder();
			// The chapter ID is compared with the c_id column. This is the column that
			// ChapterSectionDao matches through chapter.getId().
			deleteBuilder.where().eq("c_id", chapterID);
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Each map entry is a column name and its required value, and all entries are ANDed. An empty
	 * list is returned on error.
	 */
	public List<ChapterEntity> listChapter(Map<String, Object> param) {
		List<ChapterEntity> list = new ArrayList<ChapterEntity>();
		try {
			list = chapterDaoOpe.queryForFieldValues(param);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
}
