/*
 * Manages links between chapters and their sections through ChapterSectionDao. save upserts by
 * chapter ID and section ID, copying the stored row's ID onto the argument before updating. The
 * delete variants remove links by entity, by list, by ID pair or by chapter. listBookSection turns
 * a chapter's links into Section beans, while listBookSectionItem returns raw links or, given a
 * book and section ID, the first match or null.
 */
package com.vellaza.db.service.book;

import android.content.Context;

import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.db.dao.ChapterSectionDao;
import com.vellaza.db.entity.ChapterEntity;
import com.vellaza.db.entity.ChapterSection;
import com.vellaza.db.service.bean.book.Section;

import java.util.ArrayList;
import java.util.List;

public class ChapterSectionService {
	
	private Context context;
	
	private ChapterSectionDao chaptersectionDao;
	
	public ChapterSectionService(Context context){
		this.context = context;
		this.chaptersectionDao = new ChapterSectionDao(this.context);
	}
	
	/**
	 * 保存
	 * @param chapterSection
	 */
	public void save(ChapterSection chapterSection){
		// The argument's getChapter() and getSection() must both be non-null; their IDs form the
		// lookup key.
		List<ChapterSection> list = chaptersectionDao.queryChapterSection(chapterSection.getChapter().getId(), chapterSection.getSection().getId());
		if (list.size() == 0){
			chaptersectionDao.addChapterSection(chapterSection);
		} else {
			chapterSection.setId(list.get(0).getId());
			chaptersectionDao.updateChapterSection(chapterSection);
		}
	}
	
	/**
	 * 删除
	 * @param chapterSection
	 */
	public void delete(ChapterSection chapterSection){
		chaptersectionDao.deleteChapterSection(chapterSection);
	}
	
	/**
	 * 批量删除
	 * @param list
	 */
	public void delete(List<ChapterSection> list){
		chaptersectionDao.deleteChapterSection(list);
	}
	
	/**
	 * 根据Chapter id、Section id删除
	 * @param chapterID
	 * @param sectionID
	 */
	public void deleteChapterSection(String chapterID, String sectionID){
		chaptersectionDao.deleteChapterSection(chapterID, sectionID);
	}
	
	/**
	 * 根据Chapter id删除
	 * @param chapterId
	 */
	public void deleteByChapter(String chapterId){
		chaptersectionDao.deleteByChapterId(chapterId);
	}
	
	/**
	 * 查询章节下子条目
	 * @param chapterid
	 * @return
	 */
	public List<Section> listBookSection(String chapterid){
		ChapterEntity chapterEntity = new ChapterEntity();
		chapterEntity.setId(chapterid);
		// The ChapterEntity carries only the ID, which listChapterSection uses as its filter.
		List<ChapterSection> chaptersectionList = chaptersectionDao.listChapterSection(chapterEntity);
		List<Section> sectionList = new ArrayList<Section>();
		// Each link must have a section, since entries are read here without null checks.
		for(ChapterSection entity : chaptersectionList){
			Section section = new Section();
			// The section ID is stored as the bean's article ID, so sections and articles share
			// one identifier.
			section.setArticleID(entity.getSection().getId());
			section.setArticleName(entity.getSection().getName());
			section.setUrl(entity.getSection().getUrl());
			sectionList.add(section);
		}
		return sectionList;
	}
	
	/**
	 * 查询章节下子条目
	 * @param chapterid
	 * @return
	 */
	public List<ChapterSection> listBookSectionItem(String chapterid){
		ChapterEntity chapterEntity = new ChapterEntity();
		chapterEntity.setId(chapterid);
		List<ChapterSection> chaptersectionList = chaptersectionDao.listChapterSection(chapterEntity);
		return chaptersectionList;
	}
	
	
	public ChapterSection listBookSectionItem(String bookid, String sectionid){
		// If VellaZaUtils.isNull flags either ID, null is returned without querying the DAO.
		if(VellaZaUtils.isNull(bookid) || VellaZaUtils.isNull(sectionid)){
			return null;
		}
		List<ChapterSection> chaptersectionList = chaptersectionDao.queryChapterSectionByBookSectionId(bookid, sectionid);
		if(null == chaptersectionList || chaptersectionList.size() == 0){
			return null;
		}else{
			// With several matches, only the first link from the DAO is returned.
			return chaptersectionList.get(0);
		}
	}
	
	public List<ChapterEntity> getParentChapter(String sectionId){
		return null;
	}
}
