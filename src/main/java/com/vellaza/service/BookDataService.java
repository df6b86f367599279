/*
 * Runs data-sync jobs on the IntentService worker thread, one intent at a time. Each intent names
 * its job in the handleType extra, and onHandleIntent reads that job's extras and dispatches to a
 * private method that writes through the db service classes. Several jobs end by sending the
 * mylearning or catelogue refresh broadcasts so screens reload. Intents without handleType, or
 * with an unmatched value, are ignored.
 */
package com.vellaza.service;

import android.app.IntentService;
import android.content.Intent;

import com.vellaza.db.entity.SectionEntity;
import com.vellaza.db.entity.UserBook;
import com.vellaza.db.entity.UserEntity;
import com.vellaza.db.entity.UserSectionEntity;
import com.vellaza.db.service.bean.book.Section;
import com.vellaza.db.service.bean.log.ReadingLog;
import com.vellaza.db.service.bean.record.BookLearningInfo;
import com.vellaza.db.service.bean.record.BookLearningRecord;
import com.vellaza.db.service.bean.record.CardLearningRecord;
import com.vellaza.db.service.bean.record.LearningSchedule;
import com.vellaza.db.service.bean.user.UserQuestionAccuracy;
import com.vellaza.db.service.bean.user.UserTestAnswer;
import com.vellaza.db.service.book.BookCardAvgTimeService;
import com.vellaza.db.service.book.BookReadScheduleService;
import com.vellaza.db.service.book.SectionService;
import com.vellaza.db.service.sync.SyncDataService;
import com.vellaza.db.service.user.ReadingLogService;
import com.vellaza.db.service.user.UserBookService;
import com.vellaza.db.service.user.UserQuestionAccuracyService;
import com.vellaza.db.service.user.UserSectionService;
import com.vellaza.db.service.user.UserTestService;

import java.util.List;

public class BookDataService extends IntentService {

	/**
	 * TAG also serves as the worker thread name passed to super.
	 */
	private static final String TAG = BookDataService.class.getName();

	public BookDataService() {
		super(TAG);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		if (!intent.hasExtra("handleType")) {
			return;
		}
		// Values are compared exactly, so senders must pass these strings as written, for example
		// savaReadingTime and rateDate.
		String handleType = intent.getStringExtra("handleType");

		// 比对数据
		if ("compareData".equals(handleType)) {
			// The cast is unchecked, so a wrong element type surfaces only when parseScheduleData
			// reads the elements.
			List<BookLearningRecord> items = (List<BookLearningRecord>) intent
					.getSerializableExtra("items");
			parseScheduleData(items);
		}
		// 更新对应数据
		else if ("updateData".equals(handleType)) {
			List<BookLearningInfo> items = (List<BookLearningInfo>) intent
					.getSerializableExtra("items");
			String userName = intent.getStringExtra("userName");
			updateSyncData(userName, items);
		}
		// 保存阅读时间
		else if ("savaReadingTime".equals(handleType)) {
			String userName = intent.getStringExtra("userName");
			String bookID = intent.getStringExtra("bookID");
			String cardID = intent.getStringExtra("cardID");
			String cardName = intent.getStringExtra("cardName");
			// A missing time extra defaults to 0 ms. The value is boxed here and unboxed to long
			// for saveReadingTime.
			Long time = intent.getLongExtra("time", 0L);
			saveReadingTime(userName, bookID, cardID, cardName, time);
		}
		// 更新章节信息
		else if ("updateSection".equals(handleType)) {
			List<Section> items = (List<Section>) intent
					.getSerializableExtra("items");
			String userName = intent.getStringExtra("userName");
			String bookID = intent.getStringExtra("bookID");
			updateSectionData(userName, bookID, items);
		}
		// 更新测试答案
		else if ("testAnswer".equals(handleType)) {
			String userName = intent.getStringExtra("userName");
			List<UserTestAnswer> items = (List<UserTestAnswer>) intent
					.getSerializableExtra("items");
			updataTestAnswer(userName, items);
		}
		// 更新测试作答比例
		else if ("rateDate".equals(handleType)) {
			String userName = intent.getStringExtra("userName");
			List<UserQuestionAccuracy> items = (List<UserQuestionAccuracy>) intent
					.getSerializableExtra("items");
			updataTestRate(userName, items);
		}
	}

	/**
	 * For each book record, saves every read-percent schedule entry and every per-card
	 * average-time entry under that book's ID. Both lists must be non-null.
	 */
	private void parseScheduleData(List<BookLearningRecord> items) {
		BookReadScheduleService bsService = new BookReadScheduleService(this);
		BookCardAvgTimeService bcService = new BookCardAvgTimeService(this);
		for (BookLearningRecord item : items) {
			String bookID = item.getBookID();
			List<LearningSchedule> readPerList = item.getReadPercentList();
			for (LearningSchedule ls : readPerList) {
				bsService.saveBookReadSchedule(bookID, ls);
			}
			List<CardLearningRecord> avgTimeList = item.getAvgTimeList();
			for (CardLearningRecord re : avgTimeList) {
				bcService.saveBookCardAvgTime(bookID, re);
			}
		}
	}

	/**
	 * 更新
	 * 
	 * @param userName
	 * @param items
	 */
	private void updateSyncData(String userName, List<BookLearningInfo> items) {
		// The refresh broadcast is sent after the sync write so listeners reload the new data.
		SyncDataService syncService = new SyncDataService(this);
		syncService.updateSyncData(userName, items);
		// 更新我的学习列表
		Intent it = new Intent("reflesh.mylearning.broadcast.action");
		sendBroadcast(it);
	}

	/**
	 * 保存阅读时间
	 * 
	 * @param userName
	 * @param bookID
	 * @param cardID
	 * @param cardName
	 * @param time
	 */
	private void saveReadingTime(String userName, String bookID, String cardID,
			String cardName, long time) {
		// 保存章节阅读时间
		UserSectionService usService = new UserSectionService(this);
		// Milliseconds become whole seconds by integer division; for example, 2500 ms becomes 2.
		// The result must fit in an int.
		usService.saveUserSection(userName, bookID, cardID,
				(int) (time / 1000l));

		// 记录用户书籍访问时间
		UserBookService ubService = new UserBookService(this);
		ubService.updateBookSchedule(userName, bookID);

		// 记录正在学习的书(视图样式不变)和小节
		ReadingLog readingLog = new ReadingLog();
		readingLog.setUserName(userName);
		readingLog.setBookId(bookID);
		new ReadingLogService(this).saveUserReadingLog(readingLog);
		// The user-book row is read again after updateBookSchedule, so the learning position is
		// set on current data. If there is no row for this user and book, only the section time
		// and the reading log are saved.
		UserBook userBook = ubService.queryUserBook(userName, bookID);
		if (userBook != null) {
			userBook.setLearningId(cardID);
			userBook.setLearningPath(cardName);
			ubService.update(userBook);
		}

		// 更新目录章节颜色
		updatecatelogue(cardID, cardName);
	}

	/**
	 * 更新目录颜色
	 * 
	 * @param cardId
	 */
	private void updatecatelogue(String cardId, String cardName) {
		// Catalogue listeners receive refleshType learningPath plus the card's id and name; the
		// learning list is then told to refresh as well.
		Intent it = new Intent("reflesh.catelogue.broadcast.action");
		it.putExtra("refleshType", "learningPath");
		it.putExtra("cardId", cardId);
		it.putExtra("cardName", cardName);
		sendBroadcast(it);
		// 更新我的学习列表
		Intent itBook = new Intent("reflesh.mylearning.broadcast.action");
		sendBroadcast(itBook);
	}

	/**
	 * 更新章节信息
	 */
	private void updateSectionData(String userName, String bookID,
			List<Section> items) {
		// Only sections already stored locally are handled. An article ID with no SectionEntity is
		// skipped entirely, including its user-section link.
		SectionService sectionService = new SectionService(this);
		for (Section section : items) {
			boolean isUpdate = false;
			SectionEntity entity = sectionService
					.query(section.getArticleID());
			if (entity != null) {
				// The row is written at most once per section, and only if weight or validTime
				// changed.
				if (entity.getWeight() != section.getWeight()) {
					entity.setWeight(section.getWeight());
					isUpdate = true;
				}
				if (entity.getValidTime() != section.getValidTime()) {
					entity.setValidTime(section.getValidTime());
					isUpdate = true;
				}
				if (isUpdate) {
					sectionService.updateSection(entity);
				}

				UserSectionService usService = new UserSectionService(this);
				UserSectionEntity us = usService.queryUserSections(userName,
						section.getArticleID());
				// A missing user-section link is created with stub UserEntity and SectionEntity
				// objects that carry only the user name and the section ID, as references for the
				// save.
				if (us == null) {
					UserSectionEntity usEntity = new UserSectionEntity();
					UserEntity user = new UserEntity();
					user.setUserName(userName);
					usEntity.setUser(user);

					SectionEntity sectionEntity = new SectionEntity();
					sectionEntity.setId(section.getArticleID());
					usEntity.setSection(sectionEntity);
					usService.save(usEntity);
				}

			}
		}

	}

	/**
	 * 保存测试答案
	 * 
	 * @param items
	 */
	private void updataTestAnswer(String userName,
			List<UserTestAnswer> items) {

		UserTestService service = new UserTestService(this);
		// Each answer is saved in list order through UserTestService.saveTest.
		for (UserTestAnswer item : items) {
			service.saveTest(userName, item);
		}

	}

	/**
	 * 保存测试作答比例
	 * 
	 * @param userName
	 * @param items
	 */
	private void updataTestRate(String userName,
			List<UserQuestionAccuracy> items) {
		UserQuestionAccuracyService qaService = new UserQuestionAccuracyService(
				this);
		// Each accuracy entry is saved in list order for the same user.
		for (UserQuestionAccuracy item : items) {
			qaService.saveQuestionAccuracy(userName, item);
		}
	}

}
