/*
 * Pairs a button name with an int icon value; the icon is 0 until set.
 */
package com.vellaza.db.service.bean.game;

/**
 * 作品页的工具按钮
 */
public class Tool {

	/** 名称 */
	private String name;

	/** 图标 */
	private int image;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getImage() {
		return image;
	}

	public void setImage(int image) {
		this.image = image;
	}
}
