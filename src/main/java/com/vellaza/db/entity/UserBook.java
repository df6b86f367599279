/*
 * Maps table tb_user_book, one row linking a user to a book. Each row also carries learning and
 * teacher strings and integer status, purchase and ordering fields. User and book are non-null
 * foreign keys that are auto-refreshed on read, and their column names are public constants. Only
 * the id is generated; every other value is set through the setters.
 */
package com.vellaza.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_user_book")
public class UserBook {

	/**
	 * These constants are public so other code can name the two foreign-key columns without
	 * repeating the literal strings.
	 */
	public static final String BOOK_ID_FIELD_NAME = "ub_book_id";
	public static final String USER_ID_FIELD_NAME = "ub_user_id";

	/**
	 * 主键ID,自动增长
	 */
	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * 关联的用户，作为外键
	 */
	@DatabaseField(columnName = USER_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true, canBeNull = false)
	private UserEntity user;

	/**
	 * The schedule is stored as a String, not a number, so any arithmetic on it needs parsing
	 * first.
	 */
	@DatabaseField(columnName = "ub_bookschedule")
	private String bookSchedule;

	@DatabaseField(columnName = "ub_learningid")
	private String learningId;

	@DatabaseField(columnName = "ub_learningpath")
	private String learningPath;

	@DatabaseField(columnName = "ub_version")
	private String version;

	@DatabaseField(columnName = "ub_teacherid")
	private String teacherID;

	@DatabaseField(columnName = "ub_teachername")
	private String teacherName;

	@DatabaseField(columnName = "ub_teacherphone")
	private String teacherPhone;

	/**
	 * The field status is bound to the column spelled ub_staus, and raw queries must use that
	 * spelling.
	 */
	@DatabaseField(columnName = "ub_staus")
	private int status;

	/**
	 * isbuy is kept as an int column rather than a boolean.
	 */
	@DatabaseField(columnName = "ub_isbuy")
	private int isbuy;
	
	@DatabaseField(columnName = "ub_index")
	private int index;
	
	/**
	 * Stores only the book's id in ub_book_id; foreignAutoRefresh loads the rest of the BookEntity
	 * with each read.
	 */
	@DatabaseField(columnName = BOOK_ID_FIELD_NAME, canBeNull = false, foreign = true, foreignAutoRefresh = true)
	private BookEntity book;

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

	public String getBookSchedule() {
		return bookSchedule;
	}

	public void setBookSchedule(String bookSchedule) {
		this.bookSchedule = bookSchedule;
	}

	public String getLearningId() {
		return learningId;
	}

	public void setLearningId(String learningId) {
		this.learningId = learningId;
	}

	public String getLearningPath() {
		return learningPath;
	}

	public void setLearningPath(String learningPath) {
		this.learningPath = learningPath;
	}

	public BookEntity getBook() {
		return book;
	}

	public void setBook(BookEntity book) {
		this.book = book;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getIsbuy() {
		return isbuy;
	}

	public void setIsbuy(int isbuy) {
		this.isbuy = isbuy;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}
