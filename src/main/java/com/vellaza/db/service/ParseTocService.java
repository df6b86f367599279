/*
 * Reads a book's table-of-contents XML from the encrypted book folder and writes the book, its
 * chapters and sections, and the user's links to them into the local database. parseTocInstance
 * parses the file with SaxService, stores per-book display settings, and saves the book and
 * user-book rows. It then walks each chapter and its sections, saving every entity together with
 * its link row. On an update, updateChapterData and updateSectionData first clear the link rows
 * and delete chapters and sections missing from the new TOC. Existing per-user chapter and section
 * rows are kept rather than recreated.
 */
package com.vellaza.db.service;

import android.content.Context;

import com.vellaza.activity.util.PathUtils;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.db.entity.BookChapter;
import com.vellaza.db.entity.BookEntity;
import com.vellaza.db.entity.ChapterEntity;
import com.vellaza.db.entity.ChapterSection;
import com.vellaza.db.entity.SectionEntity;
import com.vellaza.db.entity.UserBook;
import com.vellaza.db.entity.UserChapter;
import com.vellaza.db.entity.UserEntity;
import com.vellaza.db.entity.UserSectionEntity;
import com.vellaza.db.service.bean.book.Book;
import com.vellaza.db.service.book.BookChapterService;
import com.vellaza.db.service.book.BookService;
import com.vellaza.db.service.book.ChapterSectionService;
import com.vellaza.db.service.book.ChapterService;
import com.vellaza.db.service.book.SectionService;
import com.vellaza.db.service.user.UserBookService;
import com.vellaza.db.service.user.UserChapterService;
import com.vellaza.db.service.user.UserSectionService;
import com.vellaza.db.service.user.UserService;
import com.vellaza.db.service.user.UserTestAnswerService;
import com.vellaza.db.service.xml.SaxService;
import com.vellaza.db.service.xml.model.BookModel;
import com.vellaza.db.service.xml.model.ChapterModel;
import com.vellaza.db.service.xml.model.SectionModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class ParseTocService {

	private Context context;
	private String userName;
	private Book book;
	private UserService userService;
	private BookService bookService;
	private ChapterService chapterServcie;
	private SectionService sectionService;
	private UserBookService ubService;
	private BookChapterService bcService;
	private ChapterSectionService csService;
	private UserChapterService ucService;
	private UserTestAnswerService utService;
	private UserSectionService usService;

	public ParseTocService(Context context, String userName, Book book) {
		super();
		this.context = context;
		this.userName = userName;
		this.book = book;
		userService = new UserService(context);
		bookService = new BookService(context);
		chapterServcie = new ChapterService(context);
		sectionService = new SectionService(context);
		ubService = new UserBookService(context);
		bcService = new BookChapterService(context);
		csService = new ChapterSectionService(context);
		ucService = new UserChapterService(context);
		utService = new UserTestAnswerService(context);
		usService = new UserSectionService(context);
	}

	public void parseToc(String bookDirName, String bookTocName, String version,
			boolean isUpdate) {
		parseTocInstance(bookDirName, bookTocName, version, isUpdate);
	}

	/**
	 * If the TOC file is missing, nothing is read or saved.
	 */
	public void parseTocInstance(String bookDirName, String bookTocName,
			String version, boolean isUpdate) {
		File file = new File(PathUtils.BOOK_PATH_ENCRYPT + bookDirName
				+ File.separator + "tocs/" + "BOOKS/" + bookTocName);
		if (file.exists()) {
			BookModel bookModel = null;
			try {
				bookModel = SaxService
						.readXml(new FileInputStream(file));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			String bookId = bookModel.getId();

			// Number format and screen orientation are stored only when the TOC carries a
			// non-empty book id.
			if (bookId != null && bookId.length() > 0) {
				// *************保存数字的格式***************
				TouchActivityManagerUtil.saveBookNumberFormat(context, bookId,
						bookModel.getNumberFormat());
				// ************指定屏幕方向**********************************
				TouchActivityManagerUtil.saveBookScreenOrientation(context,
						bookId, bookModel.getScreenOrientation());
			}

			/***************** 数据持久化 **************************************/
			// 书籍名称
			String bookName = bookModel.getName();

			BookEntity bookEntity = new BookEntity();
			bookEntity.setBookId(bookModel.getId());
			bookEntity.setBookName(bookName);
			// 书的网络地址
			if (!VellaZaUtils.isNull(book.getThumbnail())) {
				bookEntity.setImageUrl(book.getThumbnail());
			}
			// 书的本地地址
			bookEntity.setImagePath(bookModel.getThumbnail());
			// 加密类型
			bookEntity.setEncryptType(bookModel.getEncryptType());
			// 设置书的toc名称
			bookEntity.setTocName(bookTocName);
			// 书籍地址
			bookEntity.setUrl(bookModel.getUrl());
			bookService = new BookService(context);
			bookService.saveBook(bookEntity);

			UserEntity user = new UserEntity();
			user.setUserName(userName);
			UserBook userbook = new UserBook();
			// On update the stored row is loaded, so fields the Book leaves empty keep their old
			// values. Below, only version and status are always written, and a progress of 0
			// counts as not given.
			if (isUpdate) {
				userbook = ubService.queryUserBook(userName, bookId);
			}
			userbook.setBook(bookEntity);
			userbook.setUser(user);
			// 学习进度
			if (book.getTaskProgress() != 0)
				userbook.setBookSchedule("" + book.getTaskProgress());
			// 学习卡id
			if (!VellaZaUtils.isNull(book.getCardID()))
				userbook.setLearningId(book.getCardID());
			// 学习卡名称
			if (!VellaZaUtils.isNull(book.getCardName()))
				userbook.setLearningPath(book.getCardName());
			// 版本
			userbook.setVersion(version);
			// 教师id
			if (!VellaZaUtils.isNull(book.getTeacherID()))
				userbook.setTeacherID(book.getTeacherID());
			// 教师名称
			if (!VellaZaUtils.isNull(book.getTeacherName()))
				userbook.setTeacherName(book.getTeacherName());
			// 教师电话
			if (!VellaZaUtils.isNull(book.getTeacherPhone()))
				userbook.setTeacherPhone(book.getTeacherPhone());
			// 激活状态
			if (!VellaZaUtils.isNull(book.getStatus())) {
				// A non-numeric status throws NumberFormatException, and an empty one becomes 1.
				userbook.setStatus(Integer.valueOf(book.getStatus()));
			} else {
				userbook.setStatus(1);
			}
			// 是否付费
			int isbuy = 0;
			// Without a value from the Book, isbuy falls back to the user-book row, which on
			// update is the stored one. It decides below whether new user chapters are marked
			// bought.
			if (!VellaZaUtils.isNull(book.getIsBuy())) {
				isbuy = Integer.valueOf(book.getIsBuy());
				userbook.setIsbuy(isbuy);
			} else {
				isbuy = userbook.getIsbuy();
			}
			// 排列序号
			if (!VellaZaUtils.isNull(book.getSequence()))
				userbook.setIndex(Integer.valueOf(book.getSequence()));
			ubService.save(userbook);

			List<ChapterModel> ChapterModelList = bookModel.getChapters();

			List<BookChapter> deleteChapters = null;

			// Runs before the chapter loop and deletes every book-chapter link of the book, which
			// the loop then re-saves from the TOC. Only the dropped chapters are returned.
			if (isUpdate) {
				deleteChapters = updateChapterData(bookModel.getId(),
						ChapterModelList);
			}

			for (ChapterModel chapterModel : ChapterModelList) {
				ChapterEntity chapterEntity = new ChapterEntity();
				chapterEntity.setId(chapterModel.getId());
				chapterEntity.setName(chapterModel.getName());
				chapterEntity.setThumbnail(chapterModel.getThumbnail());
				chapterEntity.setUrl(chapterModel.getUrl());
				chapterEntity.setVersion(chapterModel.getVersion());
				chapterServcie.saveChapter(chapterEntity);

				BookChapter bookchapter = new BookChapter();
				bookchapter.setBook(bookEntity);
				bookchapter.setChapter(chapterEntity);
				bcService.save(bookchapter);

				UserChapter userchapter = new UserChapter();
				userchapter.setUser(user);
				userchapter.setChapter(chapterEntity);
				// 是否付费
				if (isbuy == 1)
					userchapter.setBuy(1);
				// On update an existing user chapter row is left as it is, so its bought flag and
				// other data are not reset.
				if (isUpdate) {
					UserChapter uc = ucService.queryUserChapter(userName,
							chapterModel.getId());
					if (uc == null) {
						ucService.save(userchapter);
					}
				} else {
					ucService.save(userchapter);
				}

				List<SectionModel> sectionModelList = chapterModel.getSections();

				// The same list of dropped chapters is passed on the call for every chapter.
				if (isUpdate) {
					updateSectionData(chapterModel.getId(), sectionModelList,
							deleteChapters);
				}

				for (SectionModel sectionModel : sectionModelList) {
					SectionEntity sectionEntity = new SectionEntity();
					sectionEntity.setId(sectionModel.getId());
					sectionEntity.setName(sectionModel.getName());
					sectionEntity.setThumbnail(sectionModel.getThumbnail());
					sectionEntity.setUrl(sectionModel.getUrl());
					sectionEntity.setVersion(sectionModel.getVersion());
					// Weight and valid time are parsed only when present, and a non-numeric value
					// throws NumberFormatException.
					if(!VellaZaUtils.isNull(sectionModel.getWeight())){
						sectionEntity.setWeight(Integer.parseInt(sectionModel
								.getWeight()));
					}
					if(!VellaZaUtils.isNull(sectionModel.getValidTime())){
						sectionEntity.setValidTime(Integer.parseInt(sectionModel
								.getValidTime()));
					}
					sectionService.saveSection(sectionEntity);

					ChapterSection chaptersection = new ChapterSection();
					chaptersection.setChapter(chapterEntity);
					chaptersection.setSection(sectionEntity);
					csService.save(chaptersection);

					UserSectionEntity usEntity = new UserSectionEntity();
					usEntity.setUser(user);
					usEntity.setSection(sectionEntity);
					// 更新目录时保留已有的阅读记录
					if (!isUpdate || usService.queryUserSections(userName, sectionModel.getId()) == null) {
						usService.save(usEntity);
					}
				}
			}
		}
	}

	/**
	 * 删除多余的章节
	 * */
	private List<BookChapter> updateChapterData(String bookId,
			List<ChapterModel> ChapterModelList) {
		List<BookChapter> deleteChapters = new ArrayList<BookChapter>();
		// 需要删除的章节信息
		List<BookChapter> items = bcService.listBookChapterItem(bookId);
		for (BookChapter item : items) {
			if (!includeChapter(ChapterModelList, item.getChapter().getId())) {
				deleteChapters.add(item);
			}
		}
		if (items != null && items.size() > 0) {
			bcService.delete(items);
			for (BookChapter bc : deleteChapters) {
				ucService.delete(userName, bc.getChapter().getId());
			}
			return deleteChapters;
		}
		return deleteChapters;
	}

	/**
	 * 删除多余的小节
	 * */
	private void updateSectionData(String chapterId,
			List<SectionModel> sectionModelList,
			List<BookChapter> deleteChapters) {
		List<ChapterSection> deleteSections = new ArrayList<ChapterSection>();
		// Same pattern for one chapter: all of its chapter-section links are deleted, and the
		// caller's loop saves them again.
		List<ChapterSection> results = csService.listBookSectionItem(chapterId);
		for (ChapterSection item : results) {
			if (!includeSection(sectionModelList, item.getSection().getId())) {
				deleteSections.add(item);
			}
		}
		if (results != null && results.size() > 0) {
			csService.delete(results);
		}
		// Sections of dropped chapters join the delete list, and the chapter records themselves
		// are removed.
		for (BookChapter bc : deleteChapters) {
			List<ChapterSection> deleteitems = csService.listBookSectionItem(bc
					.getChapter().getId());
			deleteSections.addAll(deleteitems);
			chapterServcie.deleteChapter(bc.getChapter().getId());
		}
		// For each section to drop, the user's test answers and the section record are deleted
		// before its link rows.
		for (ChapterSection cs : deleteSections) {
			utService.deleteUserTest(userName, cs.getSection().getId());
			sectionService.deleteSection(cs.getSection().getId());
		}
		csService.delete(deleteSections);
	}

	/***
	 * 判断当前获取的章节集里面是否还包含本地章节，如不包含，则本地的章节需要删除
	 * */
	private boolean includeChapter(List<ChapterModel> items, String cid) {
		// Linear match by id; cid must not be null, since equals is called on it.
		for (ChapterModel model : items) {
			if (cid.equals(model.getId())) {
				return true;
			}
		}
		return false;
	}

	private boolean includeSection(List<SectionModel> items, String sid) {
		for (SectionModel model : items) {
			if (sid.equals(model.getId())) {
				return true;
			}
		}
		return false;
	}

}
