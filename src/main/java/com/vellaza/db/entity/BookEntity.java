/*
 * Maps one book to a row of the tb_book table through ORMLite annotations. ORMLite reads and
 * writes the private fields directly by reflection, so the getters and setters only serve other
 * code. The book ID is assigned by the caller, not generated, so two objects with the same ID
 * refer to the same row.
 */
package com.vellaza.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 书籍。主键是书的ID（TOC 的 book@id，即 domainID）。
 */
@DatabaseTable(tableName = "tb_book")
public class BookEntity {

	/**
	 * With id = true this value is the primary key and must be set before the row is created or
	 * updated, because ORMLite does not generate it.
	 */
	@DatabaseField(columnName = "b_bookid", id = true)
	private String bookId;

	@DatabaseField(columnName = "b_bookname")
	private String bookName;

	@DatabaseField(columnName = "b_imageurl")
	private String imageUrl;

	@DatabaseField(columnName = "b_imagepath")
	private String imagePath;

	@DatabaseField(columnName = "b_encrypttype")
	private String encryptType;

	@DatabaseField(columnName = "b_tocname")
	private String tocName;

	@DatabaseField(columnName = "b_url")
	private String url;

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getEncryptType() {
		return encryptType;
	}

	public void setEncryptType(String encryptType) {
		this.encryptType = encryptType;
	}

	public String getTocName() {
		return tocName;
	}

	public void setTocName(String tocName) {
		this.tocName = tocName;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
