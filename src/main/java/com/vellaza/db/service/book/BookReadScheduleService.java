/*
 * Stores, per book, how many people reached each reading-progress value, using
 * BookReadScheduleDao. saveBookReadSchedule upserts by book ID and exact progress value: it looks
 * up a row with queryReadSchedule, creates one when none exists, and otherwise overwrites only the
 * person count. queryBookReadSchedule uses the DAO's queryLessSchedule instead of an exact match.
 * Both query methods return only the first row, or null.
 */
package com.vellaza.db.service.book;

import android.content.Context;

import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.db.dao.BookReadScheduleDao;
import com.vellaza.db.entity.BookEntity;
import com.vellaza.db.entity.BookReadScheduleEntity;
import com.vellaza.db.service.bean.record.LearningSchedule;

import java.util.List;

/**
 *课本阅读进度  
 * @ClassName: BookReadScheduleService
 * 
 */
public class BookReadScheduleService {

	private Context context;

	private BookReadScheduleDao dao;

	public BookReadScheduleService(Context context) {
		this.context = context;
		this.dao = new BookReadScheduleDao(context);
	}
	
	public void saveBookReadSchedule(String bookId, LearningSchedule learningSchedule) {
		if (VellaZaUtils.isNull(bookId) || learningSchedule == null) {
			return;
		}
		
		// The progress value is the second half of the key, so each distinct value gets its own
		// row for the book; for example, values 30 and 50 give two rows.
		BookReadScheduleEntity bookReadScheduleEntity = queryReadSchedule(bookId,learningSchedule.getReadPer());
		
		
		if (bookReadScheduleEntity == null) {
			bookReadScheduleEntity = new BookReadScheduleEntity();
			BookEntity book = new BookEntity();
			book.setBookId(bookId);
			bookReadScheduleEntity.setBook(book);
			bookReadScheduleEntity.setReadSchedule(learningSchedule.getReadPer());
			bookReadScheduleEntity.setPersonNum(learningSchedule.getPersonPer());
			dao.save(bookReadScheduleEntity);
		} else {
			// On update only the person count changes, because the stored progress value already
			// equals the lookup key.
			bookReadScheduleEntity.setPersonNum(learningSchedule.getPersonPer());
			if (bookReadScheduleEntity.getBook() == null) {
				BookEntity book = new BookEntity();
				book.setBookId(bookId);
				bookReadScheduleEntity.setBook(book);
			}
			updateBookReadSchedule(bookReadScheduleEntity);
		}
	}
	
	public void updateBookReadSchedule(BookReadScheduleEntity bookReadScheduleEntity){
		dao.update(bookReadScheduleEntity);
	}
	
	/**
	 * 查询课本ID阅读进度
	 * 
	 * @param bookId
	 * @param readSchedule
	 * @return BookReadScheduleEntity
	 */
	public BookReadScheduleEntity queryBookReadSchedule(String bookId, int readSchedule) {
		// Which rows queryLessSchedule returns, and in what order, is decided by the DAO; only the
		// first is used.
		List<BookReadScheduleEntity> list = dao.queryLessSchedule(bookId,readSchedule);
		if (null == list || list.size() == 0) {
			return null;
		} else {
			return list.get(0);
		}
	}
	
	/**
	 * 查询课本ID阅读进度
	 * 
	 * @param bookId
	 * @param readSchedule
	 * @return BookReadScheduleEntity
	 */
	public BookReadScheduleEntity queryReadSchedule(String bookId, int readSchedule) {
		List<BookReadScheduleEntity> list = dao.query(bookId,readSchedule);
		if (null == list || list.size() == 0) {
			return null;
		} else {
			return list.get(0);
		}
	}

}
