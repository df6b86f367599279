/*
 * Holds a game's ID, name and image; the name and image can be set, while gameID can only be read
 * here.
 */
package com.vellaza.db.service.bean.game;

/**
 * 游戏
 */
public class Game {

	/** 游戏ID */
	private String gameID;

	/** 游戏名称 */
	private String gameName;

	/** 游戏图片 */
	private String thumbnail;

	public String getGameID() {
		return gameID;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
}
