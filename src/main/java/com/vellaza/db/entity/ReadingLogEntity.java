/*
 * Persists a user's current book ID and a thumbnail string in tb_reading_log. Each row is linked
 * to one user.
 */
package com.vellaza.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户的阅读记录：正在读的书和书架的显示方式，每个用户一行。
 */
@DatabaseTable(tableName = "tb_reading_log")
public class ReadingLogEntity {

	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * Required foreign key: the column is created NOT NULL, so setUser must be called before the
	 * row is saved; bookId, by contrast, is a plain string column.
	 */
	@DatabaseField(columnName = "rl_username", foreign = true, canBeNull = false)
	private UserEntity user;

	@DatabaseField(columnName = "rl_booid")
	private String bookId;

	@DatabaseField(columnName = "rl_thumbnail")
	private String thumbnail;

	public void setUser(UserEntity user) {
		this.user = user;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

}
