/*
 * Reads and writes section rows through an ORMLite Dao fetched from DatabaseHelper in the
 * constructor. Entity-based calls use the Dao's create, update and delete, while lookup and
 * removal by an s_id string go through query and delete builders. On SQLException each method
 * prints the trace and carries on, leaving query with null and listSection with an empty list.
 */
package com.vellaza.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.vellaza.db.DatabaseHelper;
import com.vellaza.db.entity.SectionEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SectionDao extends BaseDao{

	private Context context;
	private DatabaseHelper dbHelper;
	private Dao<SectionEntity, Integer> sectionDaoOpe;
	
	public SectionDao(Context context) {
		super(context);
		this.context = context;
		try {
			dbHelper = DatabaseHelper.getInstance(context);
			sectionDaoOpe = dbHelper.getDao(SectionEntity.class);
		} catch (SQLException e) {e.printStackTrace();}
	}
	
	public void addSection(SectionEntity author){
		try {sectionDaoOpe.create(author);}catch (SQLException e) {e.printStackTrace();}
	}
	
	public void updateSection(SectionEntity author){
		try {sectionDaoOpe.update(author);}catch (SQLException e) {e.printStackTrace();}
	}
	
	public void deleteSection(SectionEntity author){
		try {sectionDaoOpe.delete(author);}catch (SQLException e) {e.printStackTrace();}
	}
	
	public SectionEntity query(String sectionID)
	{
		SectionEntity section = null;
		// queryForFirst yields null when no row has this s_id, so a missing section and a failed
		// query look the same to the caller.
		try {section = sectionDaoOpe.queryBuilder().where().eq("s_id", sectionID).queryForFirst();} catch (SQLException e) {e.printStackTrace();}
		return section;
	}
	public void deleteSection(String sectionID)
	{
		try {
			DeleteBuilder<SectionEntity,Integer > deleteBuilder = sectionDaoOpe.deleteBuilder();
			// Deletes all rows with this s_id, so it works even when the caller holds no loaded
			// SectionEntity.
			deleteBuilder.where().eq("s_id", sectionID);
			deleteBuilder.delete();
		} catch (SQLException e) {e.printStackTrace();}
	}
	public List<SectionEntity> listSection(Map<String, Object> param){
		List<SectionEntity> books = new ArrayList<SectionEntity>();
		try {
			// Each map key names a column that must equal its value, and all the conditions are
			// joined with AND.
			books = sectionDaoOpe.queryForFieldValues(param);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return books;
	}
}
