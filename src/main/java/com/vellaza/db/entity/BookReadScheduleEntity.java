/*
 * Maps table tb_book_read_schedule, where each row holds an integer read schedule and a person
 * count for one book. The book is linked through the non-null foreign key rs_bookid, which ORMLite
 * refreshes into a full BookEntity on read.
 */
package com.vellaza.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_book_read_schedule")
public class BookReadScheduleEntity {
	@DatabaseField(columnName = "rs_readschedule")
	private int readSchedule;
	
	/**
	 * The field personNum is bound to the column spelled rs_personum, so any raw query or schema
	 * change must use that exact spelling.
	 */
	@DatabaseField(columnName = "rs_personum")
	private int personNum;
	
	@DatabaseField(generatedId = true)
	private int id;
	
	@DatabaseField(columnName = "rs_bookid", foreign = true, foreignAutoRefresh = true, canBeNull = false)
	private BookEntity book;
	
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

	public int getReadSchedule() {
		return readSchedule;
	}

	public void setReadSchedule(int readSchedule) {
		this.readSchedule = readSchedule;
	}

	public int getPersonNum() {
		return personNum;
	}

	public void setPersonNum(int personNum) {
		this.personNum = personNum;
	}
}
