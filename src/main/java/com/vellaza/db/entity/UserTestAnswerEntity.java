/*
 * Keeps a user's whole answer for a section as one string in tb_user_test_answer, with required
 * foreign columns to the user and the section.
 */
package com.vellaza.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户在一个小节里的答案（整段保存）。
 */
@DatabaseTable(tableName = "tb_user_test_answer")
public class UserTestAnswerEntity {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField(columnName = "ta_username", foreign = true, canBeNull = false)
	private UserEntity user;

	@DatabaseField(columnName = "ta_sectionid", foreign = true, foreignAutoRefresh = true, canBeNull = false)
	private SectionEntity section;

	/**
	 * A single text value per row; any per-question structure inside it is up to the code that
	 * builds and reads it.
	 */
	@DatabaseField(columnName = "ta_answer")
	private String answer;

	public void setUser(UserEntity user) {
		this.user = user;
	}

	public void setSection(SectionEntity section) {
		this.section = section;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

}
