/*
 * Gives callers one place to get each database service, and builds every service from the single
 * Context given to the constructor. Every getter creates a new service with `new` on each call.
 * Two calls therefore return two distinct objects, and they share nothing but that Context. The
 * registry keeps no other state and caches nothing, so it must be constructed before any getter is
 * used.
 */
package com.vellaza.db.service.base;

import android.content.Context;

import com.vellaza.db.service.book.BookCardAvgTimeService;
import com.vellaza.db.service.book.BookChapterService;
import com.vellaza.db.service.book.BookReadScheduleService;
import com.vellaza.db.service.book.BookService;
import com.vellaza.db.service.book.ChapterSectionService;
import com.vellaza.db.service.book.ChapterService;
import com.vellaza.db.service.book.SectionService;
import com.vellaza.db.service.news.NewsLogService;
import com.vellaza.db.service.news.NewsService;
import com.vellaza.db.service.sync.SyncDataService;
import com.vellaza.db.service.user.ReadingLogService;
import com.vellaza.db.service.user.UserBookService;
import com.vellaza.db.service.user.UserChapterService;
import com.vellaza.db.service.user.UserSectionService;
import com.vellaza.db.service.user.UserService;
import com.vellaza.db.service.user.UserTestAnswerService;
import com.vellaza.db.service.user.UserTestService;

public class TouchServiceRegistry {
	
	/**
	 * Set only by the constructor and passed unchanged to every service created here. A null
	 * Context is passed through without any check.
	 */
	private Context context;
	
	/**
	 * Stores the reference as given, so as long as the registry is reachable, this Context stays
	 * reachable too.
	 */
	public TouchServiceRegistry(Context context) {
		this.context = context;
	}

	/**
	 * Like every getter below, this returns a fresh instance on each call. State kept inside one
	 * returned service is not visible through the result of another call.
	 */
	public BookCardAvgTimeService getBookCardAvgTimeService() {
		return new BookCardAvgTimeService(context);
	}

	public BookChapterService getBookChapterService() {
		return new BookChapterService(context);
	}

	public BookReadScheduleService getBookReadScheduleService() {
		return new BookReadScheduleService(context);
	}

	public BookService getBookService() {
		return new BookService(context);
	}

	public ChapterSectionService getChapterSectionService() {
		return new ChapterSectionService(context);
	}

	public ChapterService getChapterService() {
		return new ChapterService(context);
	}

	public SectionService getSectionService() {
		return new SectionService(context);
	}

	public NewsLogService getNewsLogService() {
		return new NewsLogService(context);
	}

	public NewsService getNewsService() {
		return new NewsService(context);
	}

	public SyncDataService getSyncDataService() {
		return new SyncDataService(context);
	}

	public ReadingLogService getReadingLogService() {
		return new ReadingLogService(context);
	}

	public UserBookService getUserBookService() {
		return new UserBookService(context);
	}

	public UserChapterService getUserChapterService() {
		return new UserChapterService(context);
	}

	public UserSectionService getUserSectionService() {
		return new UserSectionService(context);
	}

	public UserService getUserService() {
		return new UserService(context);
	}

	public UserTestAnswerService getUserTestAnswerService() {
		return new UserTestAnswerService(context);
	}

	public UserTestService getUserTestService() {
		return new UserTestService(context);
	}
	
	
}
