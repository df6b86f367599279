/*
 * Wraps BookResourcesDao for resources attached to books. saveBookResources only inserts: it
 * searches by book ID and resource URL and adds the entity only when no row matches, so saving the
 * same pair a second time changes nothing. The other methods pass straight through to the DAO.
 */
package com.vellaza.db.service.book;

import android.content.Context;

import com.vellaza.db.dao.BookResourcesDao;
import com.vellaza.db.entity.BookResourcesEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookResourcesService {

	private Context context;
	
	private BookResourcesDao bookResourcesDao;
	
	public BookResourcesService(Context context){
		this.context = context;
		this.bookResourcesDao = new BookResourcesDao(this.context);
	}
	
	public void saveBookResources(BookResourcesEntity bookResources){
		List<BookResourcesEntity> list = bookResourcesDao.listBookResources(buildParam(bookResources));
		if(list.size() == 0){
			bookResourcesDao.addBookResources(bookResources);
		}
	}
	
	public List<BookResourcesEntity> listBookResources(String bookid){
		return bookResourcesDao.listBookResources(bookid);
	}
	
	public void deleteBookResources(String bookid){
		bookResourcesDao.deleteBookResources(bookid);
	}
	
	public List<BookResourcesEntity> query(String bookid, String resourceid){
		return bookResourcesDao.query(bookid, resourceid);
	}
	
	private Map<String, Object> buildParam(BookResourcesEntity bookResources){
		Map<String, Object> params = new HashMap<String, Object>();
		// The keys br_bookid and br_resourceurl are handed to listBookResources as the search
		// fields for the duplicate check, so changing them changes which rows count as existing.
		params.put("br_bookid", bookResources.getBookId());
		params.put("br_resourceurl", bookResources.getResourceUrl());
		return params;
	}
}
