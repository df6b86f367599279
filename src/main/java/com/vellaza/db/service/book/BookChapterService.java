/*
 * Manages links between books and their top-level chapters through BookChapterDao. save upserts by
 * book ID and chapter ID, and delete removes the first matching link. listBookChapter turns the
 * stored links into Chapter beans, while listBookChapterItem returns the raw links.
 */
package com.vellaza.db.service.book;

import android.content.Context;

import com.vellaza.db.dao.BookChapterDao;
import com.vellaza.db.entity.BookChapter;
import com.vellaza.db.entity.BookEntity;
import com.vellaza.db.service.bean.book.Chapter;

import java.util.ArrayList;
import java.util.List;

public class BookChapterService {
	
	private Context context;
	
	private BookChapterDao bookchapterDao;
	
	public BookChapterService(Context context){
		this.context = context;
		this.bookchapterDao = new BookChapterDao(this.context);
	}
	
	/**
	 * 保存
	 * @param bookChaper
	 */
	public void save(BookChapter bookChaper){
		// The argument's book and chapter must be non-null; their IDs form the lookup key.
		List<BookChapter> list = bookchapterDao.queryBookChapter(bookChaper.getBook().getBookId(), bookChaper.getChapter().getId());
		if (list.size() == 0){
			bookchapterDao.addBookChapter(bookChaper);
		} else {
			// The stored row's ID is copied onto the argument before updateBookChapter, so the
			// update carries the existing row's identity instead of a new one.
			bookChaper.setId(list.get(0).getId());
			bookchapterDao.updateBookChapter(bookChaper);
		}
	}
	
	/**
	 * 删除
	 * @param bookid
	 * @param chapterid
	 */
	public void delete(String bookid, String chapterid){
		List<BookChapter> list = bookchapterDao.queryBookChapter(bookid, chapterid);
		// When no link matches, the call does nothing.
		if (list.size() != 0){
			BookChapter bc = list.get(0);
			bookchapterDao.deleteBookChapter(bc);
		}
	}
	
	/**
	 * 批量删除
	 * @param list
	 */
	public void delete(List<BookChapter> list){
		bookchapterDao.deleteBookChapter(list);
	}
	
	/**
	 * 查询课本下顶层目录
	 * @param bookid
	 * @return
	 */
	public List<Chapter> listBookChapter(String bookid){
		BookEntity bookEntity = new BookEntity();
		bookEntity.setBookId(bookid);
		List<BookChapter> bookchapterList = bookchapterDao.listBookChapter(bookEntity);
		List<Chapter> chapterList = new ArrayList<Chapter>();
		for(BookChapter entity : bookchapterList){
			// Null entries and links without a chapter are skipped, so the result can be shorter
			// than the DAO list.
			if(entity != null && entity.getChapter() != null){
				Chapter chapter = new Chapter();
				// Concatenating with an empty string turns the chapter ID into text; a null
				// reference becomes the string "null".
				chapter.setModuleID(entity.getChapter().getId() + "");
				chapter.setModuleName(entity.getChapter().getName());
				chapter.setThumbnail(entity.getChapter().getThumbnail());
				chapter.setUrl(entity.getChapter().getUrl());
				chapterList.add(chapter);
			}
		}
		return chapterList;
	}
	
	/**
	 * 查询课本下顶层目录
	 * @param bookid
	 * @return
	 */
	public List<BookChapter> listBookChapterItem(String bookid){
		BookEntity bookEntity = new BookEntity();
		bookEntity.setBookId(bookid);
		List<BookChapter> bookchapterList = bookchapterDao.listBookChapter(bookEntity);
		return bookchapterList;
	}
}
