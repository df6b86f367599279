/*
 * Persists a per-user date string in tb_news_log, linked to the user by a required foreign column.
 */
package com.vellaza.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户最后一次取消息的时间，每个用户一行。
 */
@DatabaseTable(tableName = "tb_news_log")
public class NewsLogEntity {

	/**
	 * Generated on insert; nothing here enforces one row per user, so the existing row has to be
	 * updated rather than a new one created.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField(columnName = "nl_username", foreign = true, canBeNull = false)
	private UserEntity user;

	@DatabaseField(columnName = "nl_date")
	private String date;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setUser(UserEntity user) {
		this.user = user;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

}
