/*
 * Maps table tb_question_accuracy, where each row holds two integer rates for one user, section
 * and question. User and section are non-null foreign keys that are auto-refreshed on read. The
 * question is a plain string and not a foreign key.
 */
package com.vellaza.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_question_accuracy")
public class UserQuestionAccuracyEntity {
	@DatabaseField(columnName = "qa_answerRate")
	private int answerRate;
	
	@DatabaseField(generatedId = true)
	private int id;
	
	/**
	 * Despite its name, qa_username holds the value of UserEntity's id field, because ORMLite
	 * stores a foreign reference as the related object's id.
	 */
	@DatabaseField(columnName = "qa_username", foreign = true, foreignAutoRefresh = true, canBeNull = false)
	private UserEntity user;
	
	@DatabaseField(columnName = "qa_sectionid", foreign = true, foreignAutoRefresh = true, canBeNull = false)
	private SectionEntity section;
	
	/**
	 * Because questionID is a plain string, the database does not check it against any question
	 * table.
	 */
	@DatabaseField(columnName = "qa_questionid")
	private String questionID;
	
	@DatabaseField(columnName = "qa_rate")
	private int rate;
	
	public int getAnswerRate() {
		return answerRate;
	}
	
	public void setAnswerRate(int answerRate) {
		this.answerRate = answerRate;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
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

	public String getQuestionID() {
		return questionID;
	}

	public void setQuestionID(String questionID) {
		this.questionID = questionID;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}
}
