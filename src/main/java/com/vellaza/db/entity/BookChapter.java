/*
 * Maps one row of tb_book_chapter that links a single book to a single chapter. ORMLite generates
 * the id on insert, and because both foreign fields auto-refresh, reading a row also loads the
 * book and chapter objects.
 */
package com.vellaza.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 书籍与章节的关联。
 */
@DatabaseTable(tableName = "tb_book_chapter")
public class BookChapter {

	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * Both link columns are created NOT NULL, so a row needs its book and chapter set before it is
	 * saved.
	 */
	@DatabaseField(columnName = "bc_bookid", foreign = true, foreignAutoRefresh = true, canBeNull = false)
	private BookEntity book;

	@DatabaseField(columnName = "bc_chapterid", foreign = true, foreignAutoRefresh = true, canBeNull = false)
	private ChapterEntity chapter;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public BookEntity getBook() {
		return book;
	}

	public void setBook(BookEntity book) {
		this.book = book;
	}

	public ChapterEntity getChapter() {
		return chapter;
	}

	public void setChapter(ChapterEntity chapter) {
		this.chapter = chapter;
	}

}
