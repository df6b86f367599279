/*
 * Joins a chapter to a section, one row per pair. UserSectionDao selects cs_sectionid where
 * cs_chapterid is among a book's chapter ids to find that book's sections. Both ends are non-null
 * foreign keys that are auto-refreshed on read.
 */
package com.vellaza.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_chapter_section")
public class ChapterSection {

	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * UserSectionDao names cs_chapterid and cs_sectionid as literal strings, so renaming either
	 * column breaks those subqueries.
	 */
	@DatabaseField(columnName = "cs_chapterid", canBeNull = false, foreign = true, foreignAutoRefresh = true)
	private ChapterEntity chapter;

	@DatabaseField(columnName = "cs_sectionid", canBeNull = false, foreign = true, foreignAutoRefresh = true)
	private SectionEntity section;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public ChapterEntity getChapter() {
		return chapter;
	}

	public void setChapter(ChapterEntity chapter) {
		this.chapter = chapter;
	}

	public SectionEntity getSection() {
		return section;
	}

	public void setSection(SectionEntity section) {
		this.section = section;
	}

}
