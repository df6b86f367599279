/*
 * Saves, updates, deletes and reads sections through SectionDao. saveSection searches by section
 * ID, adds the entity when nothing matches, and otherwise updates it. The entity form of
 * deleteSection deletes the first stored match rather than the argument, and does nothing when
 * nothing matches.
 */
package com.vellaza.db.service.book;

import android.content.Context;

import com.vellaza.db.dao.SectionDao;
import com.vellaza.db.entity.SectionEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SectionService {

	private Context context;

	private SectionDao sectionDao;

	public SectionService(Context context) {
		this.context = context;
		this.sectionDao = new SectionDao(this.context);
	}

	/**
	 * 保存章节
	 * 
	 * @param section
	 */
	public void saveSection(SectionEntity section) {
		List<SectionEntity> list = sectionDao.listSection(buildParam(section));
		if (list.size() == 0) {
			sectionDao.addSection(section);
		} else {
			sectionDao.updateSection(section);
		}
	}
	
	/**
	 * 修改章节
	 * 
	 * @param section
	 */
	public void updateSection(SectionEntity section) {
		// A null section is ignored and never passed to the DAO.
		if(section != null){
			sectionDao.updateSection(section);
		}
	}

	/**
	 * 删除章节
	 * 
	 * @param section
	 */
	public void deleteSection(SectionEntity section) {
		List<SectionEntity> result = sectionDao.listSection(buildParam(section));
		if (result.size() > 0) {
			sectionDao.deleteSection(result.get(0));
		}
	}

	/**
	 * 删除章节
	 * 
	 * @param sectionID
	 */
	public void deleteSection(String sectionID) {
		sectionDao.deleteSection(sectionID);
	}

	
	/**
	 * 查询小节实体
	 * @param sectionID
	 */
	public SectionEntity query(String sectionID) {
		return sectionDao.query(sectionID);
	}
	
	
	private Map<String, Object> buildParam(SectionEntity section) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The section ID alone decides between add and update in saveSection, and which row
		// deleteSection removes.
		params.put("s_id", section.getId());
		return params;
	}
}
