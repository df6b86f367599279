/*
 * Extends BaseBook with a user's state for a book on the shelf: local cover path, the card being
 * studied, current and available TOC versions, teacher contact, purchase and activation flags,
 * ordering and progress. Most fields are strings, so flags such as isBuy are compared as text;
 * only taskProgress is an int. CloudBook adds nothing, so the same fields also describe cloud
 * shelf entries.
 */
package com.vellaza.db.service.bean.book;

/**
 * 我的书籍
 */
public class Book extends BaseBook {

	/**
	 * Serialized CloudBook data includes Book's class descriptor, so changing this breaks
	 * deserialization of stored Book and CloudBook objects.
	 */
	private static final long serialVersionUID = 1L;

	/** 封面本地地址 */
	private String imagePath;

	/** 正在学习的卡片ID */
	private String cardID;

	/** 正在学习的卡片名称 */
	private String cardName;

	/** 目录版本 */
	private String version;

	/** 可更新到的目录版本 */
	private String newVersion;

	/** 教师ID */
	private String teacherID;

	/** 教师名称 */
	private String teacherName;

	/** 教师电话 */
	private String teacherPhone;

	/** 是否付费，"1"为已购买 */
	private String isBuy;

	/** 激活状态 */
	private String status;

	/** 排列序号 */
	private String sequence;

	/** 目录文件名 */
	private String tocName;

	/** 学习进度（百分比） */
	private int taskProgress;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getCardID() {
		return cardID;
	}

	public void setCardID(String cardID) {
		this.cardID = cardID;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getNewVersion() {
		return newVersion;
	}

	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}

	public String getTeacherID() {
		return teacherID;
	}

	public void setTeacherID(String teacherID) {
		this.teacherID = teacherID;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getTeacherPhone() {
		return teacherPhone;
	}

	public void setTeacherPhone(String teacherPhone) {
		this.teacherPhone = teacherPhone;
	}

	public String getIsBuy() {
		return isBuy;
	}

	public void setIsBuy(String isBuy) {
		this.isBuy = isBuy;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSequence() {
		return sequence;
	}

	/**
	 * A string, so "10" sorts before "9" unless parsed first.
	 */
	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public String getTocName() {
		return tocName;
	}

	public void setTocName(String tocName) {
		this.tocName = tocName;
	}

	/**
	 * A whole-number percentage, so a value like 37.5 has to be rounded before it is set.
	 */
	public int getTaskProgress() {
		return taskProgress;
	}

	public void setTaskProgress(int taskProgress) {
		this.taskProgress = taskProgress;
	}
}
