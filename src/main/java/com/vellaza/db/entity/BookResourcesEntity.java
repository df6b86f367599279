/*
 * Records one unencrypted resource copied out of a book as a tb_book_resources row that pairs a
 * book ID with a resource URL.
 */
package com.vellaza.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 半加密书籍中不加密、原样复制出来的资源文件。
 */
@DatabaseTable(tableName = "tb_book_resources")
public class BookResourcesEntity {

	/**
	 * Generated by the database on insert, and bookId is not unique, so one book can own any
	 * number of resource rows.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField(columnName = "br_bookid")
	private String bookId;

	@DatabaseField(columnName = "br_resourceurl")
	private String resourceUrl;

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getResourceUrl() {
		return resourceUrl;
	}

	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl = resourceUrl;
	}

}
