/*
 * Stores and reads average card learning times per book and section through BookCardAvgTimeDao.
 * saveBookCardAvgTime works as an upsert: it looks up an existing entity by book and article ID
 * with queryBookCardAvgTime, then either builds a new entity or refreshes the found one, and
 * writes it back. Both query methods return null instead of an empty list when the DAO finds
 * nothing.
 */
package com.vellaza.db.service.book;

import android.content.Context;

import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.db.dao.BookCardAvgTimeDao;
import com.vellaza.db.entity.BookCardAvgTimeEntity;
import com.vellaza.db.entity.BookEntity;
import com.vellaza.db.entity.SectionEntity;
import com.vellaza.db.service.bean.record.CardLearningRecord;

import java.util.List;

public class BookCardAvgTimeService {

	private Context context;

	private BookCardAvgTimeDao dao;

	public BookCardAvgTimeService(Context context) {
		this.context = context;
		this.dao = new BookCardAvgTimeDao(context);
	}

	/**
	 * 保存卡片平均学习时间
	 * 
	 * @param bookId
	 * @param cardLearningRecord
	 */
	public void saveBookCardAvgTime(String bookId,
			CardLearningRecord cardLearningRecord) {
		// When VellaZaUtils.isNull flags the book ID, or the record is null, the call saves
		// nothing.
		if (VellaZaUtils.isNull(bookId) || cardLearningRecord == null) {
			return;
		}
		BookCardAvgTimeEntity bookCardAvgTime = queryBookCardAvgTime(bookId,
				cardLearningRecord.getArticleID());
		if (bookCardAvgTime == null) {
			bookCardAvgTime = new BookCardAvgTimeEntity();
			// The new BookEntity and SectionEntity carry only their IDs.
			BookEntity bookEntity = new BookEntity();
			bookEntity.setBookId(bookId);
			bookCardAvgTime.setBook(bookEntity);
			SectionEntity sectionEntity = new SectionEntity();
			sectionEntity.setId(cardLearningRecord.getArticleID());
			bookCardAvgTime.setSection(sectionEntity);
			bookCardAvgTime.setAvgTime(cardLearningRecord.getAvgTime());
			dao.save(bookCardAvgTime);
		} else {
			bookCardAvgTime.setAvgTime(cardLearningRecord.getAvgTime());
			// A found entity may lack its book or section link; each missing link is filled from
			// the arguments before the update, so the entity carries both keys.
			if (bookCardAvgTime.getBook() == null) {
				BookEntity bookEntity = new BookEntity();
				bookEntity.setBookId(bookId);
				bookCardAvgTime.setBook(bookEntity);
			}
			if (bookCardAvgTime.getSection() == null) {
				SectionEntity sectionEntity = new SectionEntity();
				sectionEntity.setId(cardLearningRecord.getArticleID());
				bookCardAvgTime.setSection(sectionEntity);
			}
			dao.update(bookCardAvgTime);
		}
	}

	/**
	 * 查询课本ID卡片学习时间
	 * 
	 * @param bookId
	 * @param sId
	 * @return BookCardAvgTimeEntity
	 */
	public BookCardAvgTimeEntity queryBookCardAvgTime(String bookId, String sId) {
		BookCardAvgTimeEntity bookCardAvgTime = null;
		if (VellaZaUtils.isNull(bookId) || VellaZaUtils.isNull(sId)) {
			return bookCardAvgTime;
		}
		List<BookCardAvgTimeEntity> list = dao.query(bookId, sId);
		if (null == list || list.size() == 0) {
			return bookCardAvgTime;
		} else {
			// If several rows match, the first row from the DAO is used and the rest are ignored.
			bookCardAvgTime = list.get(0);
			return bookCardAvgTime;
		}

	}

	/**
	 * 查询课本ID卡片学习时间
	 * 
	 * @param bId
	 * @return List<BookCardAvgTimeEntity>
	 */
	public List<BookCardAvgTimeEntity> queryBookCardAvgTime(String bId) {
		if (VellaZaUtils.isNull(bId)) {
			return null;
		}
		List<BookCardAvgTimeEntity> list = dao.query(bId);
		// An empty result is reported as null, so callers must check for null before iterating.
		if (null == list || list.size() == 0) {
			return null;
		} else {
			return list;
		}

	}
}
