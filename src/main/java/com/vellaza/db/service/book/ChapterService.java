/*
 * Saves and deletes chapters through ChapterDao. saveChapter only inserts: if a chapter with the
 * same ID already exists, the call does nothing. The entity form of deleteChapter first looks the
 * chapter up by ID and deletes the stored row rather than the argument.
 */
package com.vellaza.db.service.book;

import android.content.Context;

import com.vellaza.db.dao.ChapterDao;
import com.vellaza.db.entity.ChapterEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChapterService {
	
	private Context context;
	
	private ChapterDao chapterDao;
	
	public ChapterService(Context context){
		this.context = context;
		this.chapterDao = new ChapterDao(this.context);
	}
	
	/**
	 * 章节保存
	 * @param chapter
	 */
	public void saveChapter(ChapterEntity chapter){
		List<ChapterEntity> list = chapterDao.listChapter(buildParam(chapter));
		if(list.size() == 0){
			chapterDao.addChapter(chapter);
		}
	}
	
	/**
	 * 删除章节
	 * @param chapter
	 */
	public void deleteChapter(ChapterEntity chapter){
		List<ChapterEntity> result = chapterDao.listChapter(buildParam(chapter));
		if (result.size() > 0){
			chapterDao.deleteChapter(result.get(0));
		}
	}
	
	/**
	 * 删除章节
	 * @param chapterID
	 */
	public void deleteChapter(String chapterID){
		chapterDao.deleteChapter(chapterID);
	}
	
	private Map<String, Object> buildParam(ChapterEntity chapter){
		Map<String, Object> params = new HashMap<String, Object>();
		// The ID alone keys both the existence check and the delete lookup.
		params.put("c_id", chapter.getId());
		return params;
	}
}
