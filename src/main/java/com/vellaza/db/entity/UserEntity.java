/*
 * Holds the locally stored profile of one user in tb_user. Every field is a string, including
 * following and follower.
 */
package com.vellaza.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户。主键是登录名（User.phone），其它表的用户外键列存的就是它。
 */
@DatabaseTable(tableName = "tb_user")
public class UserEntity {

	/**
	 * Caller-assigned primary key. The foreign columns of NewsEntity, NewsLogEntity,
	 * ReadingLogEntity, UserChapter, UserSectionEntity, UserTestEntity, SyncUserTestEntity and
	 * UserTestAnswerEntity all store this value, so changing it for a saved user leaves those rows
	 * pointing at the old key.
	 */
	@DatabaseField(columnName = "u_username", id = true)
	private String userName;

	@DatabaseField(columnName = "u_displayname")
	private String displayName;

	@DatabaseField(columnName = "u_imageurl")
	private String imageUrl;

	@DatabaseField(columnName = "u_imagepath")
	private String imagePath;

	@DatabaseField(columnName = "u_mood")
	private String mood;

	/**
	 * Strings rather than ints, so any count arithmetic needs parsing first.
	 */
	@DatabaseField(columnName = "u_following")
	private String following;

	@DatabaseField(columnName = "u_follower")
	private String follower;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getMood() {
		return mood;
	}

	public void setMood(String mood) {
		this.mood = mood;
	}

	public String getFollowing() {
		return following;
	}

	public void setFollowing(String following) {
		this.following = following;
	}

	public String getFollower() {
		return follower;
	}

	public void setFollower(String follower) {
		this.follower = follower;
	}

}
