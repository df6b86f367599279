/*
 * Saves, deletes and reads books through BookDao. saveBook searches by book ID, adds the book when
 * nothing matches, and otherwise passes it to updateBook.
 */
package com.vellaza.db.service.book;

import android.content.Context;

import com.vellaza.db.dao.BookDao;
import com.vellaza.db.entity.BookEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookService {

	private Context context;
	
	private BookDao bookDao;
	
	public BookService(Context context){
		this.context = context;
		this.bookDao = new BookDao(this.context);
	}
	
	/**
	 * 保存课本
	 * @param book
	 */
	public void saveBook(BookEntity book){
		List<BookEntity> list = bookDao.listBook(buildParam(book));
		if(list.size() == 0){
			bookDao.addBook(book);
		}else{
			bookDao.updateBook(book);
		}
	}
	
	/**
	 * 删除课本
	 * @param bookid
	 */
	public void deleteBook(String bookid){
		bookDao.deleteBook(bookid);
	}
	
	/**
	 * 查询课本信息
	 * @param id
	 * @return
	 */
	public BookEntity queryBook(String id) {
		return bookDao.queryBook(id);
	}
	
	/**
	 * 构建课本参数
	 * @param book
	 * @return
	 */
	private Map<String, Object> buildParam(BookEntity book){
		Map<String, Object> params = new HashMap<String, Object>();
		// Only the book ID is put in the search map, so other fields play no part in choosing
		// between add and update.
		params.put("b_bookid", book.getBookId());
		return params;
	}
}
