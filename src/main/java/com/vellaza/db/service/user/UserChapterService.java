/*
 * Wraps UserChapterDao for a user's chapter records. save inserts or updates a row keyed by user
 * name and chapter id, and the other methods pass straight through to the DAO.
 */
package com.vellaza.db.service.user;

import android.content.Context;

import com.vellaza.db.dao.UserChapterDao;
import com.vellaza.db.entity.UserChapter;

import java.util.List;

public class UserChapterService {
	private UserChapterDao userchapterDao;
	private Context context;

	public UserChapterService(Context context) {
		this.context = context;
		userchapterDao = new UserChapterDao(context);
	}

	/**
	 * When a row matches, its id is copied so that the DAO's updateUserBook rewrites that row;
	 * only the first match is used.
	 */
	public void save(UserChapter userChapter) {
		List<UserChapter> list = userchapterDao.queryUserChapter(userChapter
				.getUser().getUserName(), userChapter.getChapter().getId());
		if (list.size() == 0) {
			userchapterDao.addUserChapter(userChapter);
		} else {
			userChapter.setId(list.get(0).getId());
			userchapterDao.updateUserBook(userChapter);
		}

	}

	public void update(UserChapter userChapter) {
		userchapterDao.updateUserBook(userChapter);
	}

	/**
	 * Called by UserBookService.updateAnonToLogin after the book rows have moved.
	 */
	public void updateAnonToLogin(String anonUserName, String loginUserName) {
		userchapterDao.updateAnonUserChapterToLoginUserChapter(anonUserName,
				loginUserName);
	}

	/**
	 * Called by UserBookService.deleteUserBook for each chapter of a deleted book.
	 */
	public void delete(String userName, String chapterID) {
		userchapterDao.deleteByChapter(userName, chapterID);
	}

	/**
	 * Returns the first matching row, or null when none matches.
	 */
	public UserChapter queryUserChapter(String userName, String chapterId) {
		List<UserChapter> list = userchapterDao.queryUserChapter(userName,
				chapterId);
		return list.size() > 0 ? list.get(0) : null;
	}

	public List<UserChapter> queryByBook(String userName, String bookId) {
		return userchapterDao.queryUserChapterByBook(userName, bookId);
	}

	public List<UserChapter> listUserDownLoadChapters(String userName,
			String bookId) {
		return userchapterDao.queryUserDownloadChapter(userName, bookId);
	}

	public List<UserChapter> queryUserNoDownliadChapter(String userName,
			String bookId) {
		return userchapterDao.queryUserNoDownliadChapter(userName, bookId);
	}

	public List<UserChapter> queryUserAllNoDownliadChapter(String userName,
			String bookId) {
		return userchapterDao.queryUserAllNoDownliadChapter(userName, bookId);
	}

}
