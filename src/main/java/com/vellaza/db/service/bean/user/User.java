/*
 * Serializable profile of one user: ID, display name and login phone, avatar addresses, mood,
 * balance, role, access token and type. It also holds social counts, bean total, location from
 * province down to class, and two favour/follow flags. Most fields are strings, including the
 * counts and the balance, so callers parse them themselves; only the two flags are ints. Many
 * fields have getters only, while the name, phone, mood, avatar fields, social counts and favour
 * flag can also be set.
 */
package com.vellaza.db.service.bean.user;

import java.io.Serializable;

/**
 * 用户信息
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 用户ID */
	private String userID;

	/** 显示名称 */
	private String userName;

	/** 登录名（手机号） */
	private String phone;

	/** 头像地址 */
	private String imageUrl;

	/** 头像本地地址 */
	private String imagePath;

	/** 心情 */
	private String mood;

	/** 余额 */
	private String money;

	/** 角色ID */
	private String roleID;

	/** 角色名称 */
	private String roleName;

	/** 访问令牌 */
	private String accessToken;

	/** 用户类型 */
	private String type;

	/** 关注数 */
	private String followCount;

	/** 粉丝数 */
	private String fansCount;

	/** 被赞数 */
	private String favourCount;

	/** 书豆总数 */
	private String totalBeans;

	/** 省 */
	private String province;

	/** 省ID */
	private String provinceID;

	/** 市 */
	private String city;

	/** 市ID */
	private String cityID;

	/** 区县 */
	private String county;

	/** 区县ID */
	private String countyID;

	/** 学校ID */
	private String schoolID;

	/** 学校名称 */
	private String schoolName;

	/** 班级ID */
	private String eclassID;

	/** 班级名称 */
	private String eclassName;

	/** 是否已赞，1为是 */
	private int isFavour;

	/** 是否已关注，1为是 */
	private int isFollow;

	public String getUserID() {
		return userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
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

	/**
	 * Balance comes back as the raw string, not a number, so any arithmetic needs parsing first.
	 */
	public String getMoney() {
		return money;
	}

	public String getRoleID() {
		return roleID;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getType() {
		return type;
	}

	public String getFollowCount() {
		return followCount;
	}

	/**
	 * Stores the count as given; because it is a string, a change such as 12 to 13 means parsing,
	 * adding and formatting back in the caller.
	 */
	public void setFollowCount(String followCount) {
		this.followCount = followCount;
	}

	public String getFansCount() {
		return fansCount;
	}

	public void setFansCount(String fansCount) {
		this.fansCount = fansCount;
	}

	public String getFavourCount() {
		return favourCount;
	}

	public void setFavourCount(String favourCount) {
		this.favourCount = favourCount;
	}

	public String getTotalBeans() {
		return totalBeans;
	}

	public String getProvince() {
		return province;
	}

	public String getProvinceID() {
		return provinceID;
	}

	public String getCity() {
		return city;
	}

	public String getCityID() {
		return cityID;
	}

	public String getCounty() {
		return county;
	}

	public String getCountyID() {
		return countyID;
	}

	public String getSchoolID() {
		return schoolID;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public String getEclassID() {
		return eclassID;
	}

	public String getEclassName() {
		return eclassName;
	}

	/**
	 * Returns 1 when favoured; as an int it is 0 when never set.
	 */
	public int getIsFavour() {
		return isFavour;
	}

	public void setIsFavour(int isFavour) {
		this.isFavour = isFavour;
	}

	public int getIsFollow() {
		return isFollow;
	}
}
