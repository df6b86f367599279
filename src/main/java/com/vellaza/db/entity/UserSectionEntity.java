/*
 * Stores, for each user and section, the accumulated read time as an int and a finished flag as a
 * boolean in tb_user_section.
 */
package com.vellaza.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户的小节学习记录：累计阅读时间和是否已学完。
 */
@DatabaseTable(tableName = "tb_user_section")
public class UserSectionEntity {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField(columnName = "us_username", foreign = true, canBeNull = false)
	private UserEntity user;

	/**
	 * Auto-refreshed on read, so getSection gives the full SectionEntity, including validTime,
	 * without a separate lookup.
	 */
	@DatabaseField(columnName = "us_sectionid", foreign = true, foreignAutoRefresh = true, canBeNull = false)
	private SectionEntity section;

	/**
	 * Starts at 0. The setter replaces the value, so callers must do any accumulating themselves.
	 */
	@DatabaseField(columnName = "us_readtime")
	private int readtime;

	@DatabaseField(columnName = "us_over")
	private boolean over;

	public UserEntity getUser() {
		return user;
	}

	public void setUser(UserEntity user) {
		this.user = user;
	}

	public SectionEntity getSection() {
		return section;
	}

	public void setSection(SectionEntity section) {
		this.section = section;
	}

	public int getReadtime() {
		return readtime;
	}

	public void setReadtime(int readtime) {
		this.readtime = readtime;
	}

	public boolean isOver() {
		return over;
	}

	public void setOver(boolean over) {
		this.over = over;
	}

}
