/*
 * Maps table tb_book_card_avgtime, where each row holds an integer average time for one book and
 * section pair. Both links are non-null foreign keys stored as the related entity's id.
 * foreignAutoRefresh makes ORMLite load the full book and section whenever the row is read.
 */
package com.vellaza.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_book_card_avgtime")
public class BookCardAvgTimeEntity {
	@DatabaseField(columnName = "bc_avgtime")
	private int avgTime;
	
	/**
	 * The id is assigned by the database on create and stays 0 on a new object until it is saved.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	
	@DatabaseField(columnName = "bc_bookid", foreign = true, foreignAutoRefresh = true, canBeNull = false)
	private BookEntity book;
	
	@DatabaseField(columnName = "bc_sectionid", foreign = true, foreignAutoRefresh = true, canBeNull = false)
	private SectionEntity section;
	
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
	
	public int getAvgTime() {
		return avgTime;
	}
	
	public void setAvgTime(int avgTime) {
		this.avgTime = avgTime;
	}

	public SectionEntity getSection() {
		return section;
	}

	public void setSection(SectionEntity section) {
		this.section = section;
	}
}
