/*
 * Serializable record of a user's answer to one question in one test. It also holds a correctness
 * flag, score, reflection text, other text, an upload note and lists of uploaded image and file
 * addresses. All values are strings except the two lists, and every field has a plain getter and
 * setter with no checking.
 */
package com.vellaza.db.service.bean.user;

import java.io.Serializable;
import java.util.List;

/**
 * 测试答案
 */
public class TestAnswer implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 卷子ID */
	private String testID;

	/** 题目ID */
	private String questionID;

	/** 答案 */
	private String answer;

	/** 是否正确，"1"为正确 */
	private String isCorrect;

	/** 反思 */
	private String reflect;

	/** 得分 */
	private String score;

	/** 其它文字 */
	private String otherText;

	/** 上传说明 */
	private String uploadDesc;

	/** 上传的图片地址 */
	private List<String> imageUrl;

	/** 上传的文件地址 */
	private List<String> fileUrl;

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

	/**
	 * Returns the flag string unparsed, so callers compare it with "1" rather than treat it as a
	 * boolean.
	 */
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

	/**
	 * Returns the stored list itself, not a copy; the setter likewise keeps the caller's list, so
	 * both sides share it.
	 */
	public List<String> getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(List<String> imageUrl) {
		this.imageUrl = imageUrl;
	}

	public List<String> getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(List<String> fileUrl) {
		this.fileUrl = fileUrl;
	}
}
