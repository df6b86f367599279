/*
 * Queues one answered question for upload as a row in tb_sync_test_answer, linked to a user and a
 * section by required foreign columns. Its columns mirror UserTestEntity's one for one under an
 * sta_ prefix, so a row can be copied field by field between the two tables. Because the section
 * link is auto-refreshed, reading a row also loads the full SectionEntity with one extra query per
 * row.
 */
package com.vellaza.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 尚未上传到服务器的答题记录，字段同 UserTestEntity。
 */
@DatabaseTable(tableName = "tb_sync_test_answer")
public class SyncUserTestEntity {

	/**
	 * Generated on insert; the same test and question can be queued more than once, since nothing
	 * here makes them unique.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField(columnName = "sta_username", foreign = true, canBeNull = false)
	private UserEntity user;

	/**
	 * foreignAutoRefresh makes ORMLite query tb_section when this row is read, so getSection
	 * returns a filled entity rather than one holding only its ID.
	 */
	@DatabaseField(columnName = "sta_sectionid", foreign = true, foreignAutoRefresh = true, canBeNull = false)
	private SectionEntity section;

	@DatabaseField(columnName = "sta_testid")
	private String testID;

	@DatabaseField(columnName = "sta_questionid")
	private String questionID;

	@DatabaseField(columnName = "sta_answer")
	private String answer;

	/**
	 * A string, not a boolean; whatever text the caller stores is kept as it is.
	 */
	@DatabaseField(columnName = "sta_correct")
	private String isCorrect;

	@DatabaseField(columnName = "sta_reflect")
	private String reflect;

	@DatabaseField(columnName = "sta_imageurl")
	private String imageUrl;

	@DatabaseField(columnName = "sta_score")
	private String score;

	@DatabaseField(columnName = "sta_othertext")
	private String otherText;

	@DatabaseField(columnName = "sta_uploaddesc")
	private String uploadDesc;

	@DatabaseField(columnName = "sta_fileurl")
	private String fileUrl;

	public void setUser(UserEntity user) {
		this.user = user;
	}

	public SectionEntity getSection() {
		return section;
	}

	public void setSection(SectionEntity section) {
		this.section = section;
	}

	public String getTestID() {
		return testID;
	}

	public void setTestID(String testID) {
		this.testID = testID;
	}

	public String getQuestionID() {
		return questionID;
	}

	public void setQuestionID(String questionID) {
		this.questionID = questionID;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getIsCorrect() {
		return isCorrect;
	}

	public void setIsCorrect(String isCorrect) {
		this.isCorrect = isCorrect;
	}

	public String getReflect() {
		return reflect;
	}

	public void setReflect(String reflect) {
		this.reflect = reflect;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getOtherText() {
		return otherText;
	}

	public void setOtherText(String otherText) {
		this.otherText = otherText;
	}

	public String getUploadDesc() {
		return uploadDesc;
	}

	public void setUploadDesc(String uploadDesc) {
		this.uploadDesc = uploadDesc;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

}
