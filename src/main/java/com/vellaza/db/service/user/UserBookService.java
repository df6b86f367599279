/*
 * Keeps the link between a user and a book, and computes the user's reading progress for that
 * book. save inserts or updates the link row. updateAnonToLogin moves an anonymous user's book,
 * chapter and section rows to a logged-in user. deleteUserBook removes a book's content along with
 * the user's records for it. listUserBook turns the link rows into Book beans. Progress is the
 * weighted share of the sections UserSectionService marks as over. It is checked against the
 * schedule string stored on the UserBook, so a stored value never makes the result drop.
 * updateBookSchedule writes the value back only when it rises.
 */
package com.vellaza.db.service.user;

import android.content.Context;

import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.db.dao.UserBookDao;
import com.vellaza.db.entity.UserBook;
import com.vellaza.db.entity.UserEntity;
import com.vellaza.db.entity.UserSectionEntity;
import com.vellaza.db.service.bean.book.Book;
import com.vellaza.db.service.bean.book.Chapter;
import com.vellaza.db.service.bean.book.Section;
import com.vellaza.db.service.book.BookChapterService;
import com.vellaza.db.service.book.BookService;
import com.vellaza.db.service.book.ChapterSectionService;
import com.vellaza.db.service.book.ChapterService;
import com.vellaza.db.service.book.SectionService;

import java.util.ArrayList;
import java.util.List;

public class UserBookService {
	private UserBookDao userbookDao;
	/**
	 * Used only by getBookReadingSchedule; updateAnonToLogin makes its own local instance with the
	 * same name.
	 */
	private UserSectionService usService;
	private Context context;

	public UserBookService(Context context) {
		this.context = context;
		userbookDao = new UserBookDao(context);
		usService = new UserSectionService(context);
	}

	/**
	 * Insert-or-update keyed by user name and book id; when one or more rows match, only the first
	 * row's id is reused.
	 */
	public void save(UserBook userBook) {
		List<UserBook> list = userbookDao.queryUserBook(userBook.getUser()
				.getUserName(), userBook.getBook().getBookId());
		if (list.size() == 0) {
			userbookDao.addUserBook(userBook);
		} else {
			// Copying the existing id makes update rewrite that row instead of adding a duplicate
			// link.
			userBook.setId(list.get(0).getId());
			update(userBook);
		}

	}

	public void update(UserBook userBook) {
		userbookDao.updateUserBook(userBook);
	}

	public void delete(String userName, String bookid) {
		userbookDao.deleteUserBook(userName, bookid);
	}

	/**
	 * buyBookIDs is turned into a list by VellaZaUtils.stringToList, and each book of the
	 * anonymous user is moved with isBuy 1 when its id is in that list and 0 otherwise; for
	 * example, with a list of A and C, book B is moved with isBuy 0.
	 */
	public void updateAnonToLogin(String anonUserName, String loginUserName,
			String buyBookIDs) {
		List<UserBook> list = userbookDao.queryUserBook(anonUserName);
		List<String> bookIDList = VellaZaUtils.stringToList(buyBookIDs);
		if ((list != null) && (list.size() > 0)) {
			for (UserBook userBook : list) {
				String bookID = userBook.getBook().getBookId();
				int isBuy = 0;
				if (bookIDList.contains(bookID)) {
					isBuy = 1;
				}
				userbookDao.updateAnonUserBookToLoginUserBook(anonUserName,
						loginUserName, bookID, isBuy);
			}
		}
		// Chapter and section rows are moved even when the anonymous user had no book rows.
		UserChapterService ucService = new UserChapterService(context);
		UserSectionService usService = new UserSectionService(context);
		ucService.updateAnonToLogin(anonUserName, loginUserName);
		usService.updateAnonToLogin(anonUserName, loginUserName);

	}

	/**
	 * Removes the book itself, not only this user's link. The reading log goes first. Then, for
	 * each chapter, the user chapter row and the book-chapter link are removed. For each section
	 * of that chapter, the answers, tests, synced tests, accuracy rows, the chapter-section link
	 * and the section itself are removed. The chapter follows, and last the user-book link and the
	 * book.
	 */
	public void deleteUserBook(String userName, String bookID) {
		
		ReadingLogService rlService = new ReadingLogService(context);
		UserTestAnswerService utaService = new UserTestAnswerService(context);
		ChapterSectionService csService = new ChapterSectionService(context);
		SectionService sectionService = new SectionService(context);
		UserChapterService ucService = new UserChapterService(context);
		BookChapterService bcService = new BookChapterService(context);
		ChapterService chapterService = new ChapterService(context);
		BookService bookService = new BookService(context);
		UserTestService utService = new UserTestService(context);
		SyncUserTestService stService = new SyncUserTestService(context);
		UserQuestionAccuracyService qaService = new UserQuestionAccuracyService(context);
		
		rlService.deleteUserReadingLog(userName, bookID);
		// The chapter list is read once, before the loop removes the links it was built from.
		List<Chapter> chapterList = bcService.listBookChapter(bookID);
		for (Chapter chapter : chapterList) {
			ucService.delete(userName, chapter.getModuleID());
			bcService.delete(bookID, chapter.getModuleID());
			
			// Sections are listed through the chapter-section link before deleteChapterSection
			// removes that link at the end of each pass.
			List<Section> sectionList = csService.listBookSection(chapter.getModuleID());
			for(Section section:sectionList){
				utaService.deleteUserTest(userName, section.getArticleID());
				//新考试（练习题）:
				utService.delete(userName, section.getArticleID());
				stService.delete(userName, section.getArticleID());
				
				qaService.deleteQuestionAccuracy(userName, section.getArticleID());
				csService.deleteChapterSection(chapter.getModuleID(), section.getArticleID());
				sectionService.deleteSection(section.getArticleID());
			}
			chapterService.deleteChapter(chapter.getModuleID());
		}
		delete(userName, bookID);
		bookService.deleteBook(bookID);
	}

	/**
	 * Maps each UserBook row of the user into a Book bean, turning the numeric fields into strings
	 * with String.valueOf.
	 */
	public List<Book> listUserBook(String userName) {
		UserEntity user = new UserEntity();
		user.setUserName(userName);
		List<UserBook> bookList = userbookDao.listUserBook(user);
		List<Book> result = new ArrayList<Book>();
		Book book;
		for (UserBook entity : bookList) {
			book = new Book();
			book.setDomainID(entity.getBook().getBookId() + "");
			book.setDomainName(entity.getBook().getBookName());
			book.setThumbnail(entity.getBook().getImageUrl());
			book.setImagePath(entity.getBook().getImagePath());
			// An empty stored schedule gives progress 0; a non-numeric one makes Integer.parseInt
			// throw NumberFormatException.
			book.setTaskProgress(VellaZaUtils.isNull(entity.getBookSchedule()) ? 0
					: Integer.parseInt(entity.getBookSchedule()));
			book.setCardID(entity.getLearningId());
			book.setCardName(entity.getLearningPath());
			book.setVersion(entity.getVersion());
			book.setTeacherID(entity.getTeacherID());
			book.setTeacherName(entity.getTeacherName());
			book.setTeacherPhone(entity.getTeacherPhone());
			book.setEncryptType(entity.getBook().getEncryptType());
			book.setIsBuy(String.valueOf(entity.getIsbuy()));
			book.setStatus(String.valueOf(entity.getStatus()));
			book.setSequence(String.valueOf(entity.getIndex()));
			result.add(book);
		}
		return result;
	}

	/**
	 * Returns null when either argument is empty or no row matches; with several rows, the first
	 * one wins.
	 */
	public UserBook queryUserBook(String userName, String bookID) {
		UserBook book = null;
		if (!(VellaZaUtils.isNull(userName) || VellaZaUtils.isNull(bookID))) {
			List<UserBook> list = userbookDao.queryUserBook(userName, bookID);
			if (list.size() > 0) {
				book = list.get(0);
			}
		}
		return book;
	}

	/**
	 * 获取图书的阅读进度
	 * 
	 * @param userName
	 * @param bookID
	 * @return
	 */
	public int getBookReadingSchedule(String userName, String bookID) {
		List<UserSectionEntity> allItems = usService.listBookSections(userName,
				bookID);
		List<UserSectionEntity> overItems = usService.listBookSections(
				userName, bookID, true);
		int allWeight = getTotalSectionWeight(allItems);
		// Integer arithmetic truncates; for example, all sections weighing 2, 3 and 5 (total 10)
		// with the 3 and 5 ones over give 8 * 100 / 10 = 80. Empty or null section lists give 0.
		int schedule = allWeight == 0 ? 0 : getTotalSectionWeight(overItems) * 100
				/ allWeight;
		// 如果项目做了回退，需要取旧的进度值
		UserBook ub = queryUserBook(userName, bookID);
		// A stored value of 90 beats a computed 80, so 90 is returned.
		if (ub != null && !VellaZaUtils.isNull(ub.getBookSchedule())) {
			if (Integer.parseInt(ub.getBookSchedule()) >= schedule) {
				schedule = Integer.parseInt(ub.getBookSchedule());
			}
		}
		return schedule;
	}

	/**
	 * 刷新图书的阅读进度
	 * 
	 * @param userName
	 * @param bookID
	 * @return
	 */
	public int updateBookSchedule(String userName, String bookID) {
		// The value from getBookReadingSchedule is already the larger of the computed and stored
		// progress; with no UserBook row it is returned without being written.
		int schedule = getBookReadingSchedule(userName, bookID);
		UserBook ub = queryUserBook(userName, bookID);
		if (ub == null) {
			return schedule;
		}
		boolean isUpdate = false;

		// Writes only when the schedule is empty or lower; for example, stored "40" and computed
		// 65 store "65" and return 65.
		if (VellaZaUtils.isNull(ub.getBookSchedule())) {
			ub.setBookSchedule(schedule + "");
			isUpdate = true;
		} else {
			if (Integer.parseInt(ub.getBookSchedule()) < schedule) {
				ub.setBookSchedule(schedule + "");
				isUpdate = true;
			} else {
				schedule = Integer.parseInt(ub.getBookSchedule());
			}
		}

		if (isUpdate) {
			update(ub);
		}
		return schedule;
	}

	/**
	 * 获取书的文章的总 权重
	 * 
	 * @param items
	 * @return
	 */
	private int getTotalSectionWeight(List<UserSectionEntity> items) {
		// A null or empty list returns 0, which getBookReadingSchedule treats as zero progress
		// rather than dividing.
		if (items == null || items.size() == 0) {
			return 0;
		}
		int total = 0;
		for (UserSectionEntity item : items) {
			total = total + item.getSection().getWeight();
		}
		if (total == 0) { // 当权重总和为0时，默认按各个文章权重为1，权重总和等于数量，做除数，防止等于0
			total = items.size();
		}
		return total;
	}

}
