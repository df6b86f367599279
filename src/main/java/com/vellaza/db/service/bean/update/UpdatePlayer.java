/*
 * Pairs a player version string with the list of newer player versions; both fields have getters
 * only.
 */
package com.vellaza.db.service.bean.update;

import java.util.List;

/**
 * 播放器更新
 */
public class UpdatePlayer {

	/** 版本号 */
	private String version;

	/** 播放器的新版本 */
	private List<Version> playerList;

	public String getVersion() {
		return version;
	}

	public List<Version> getPlayerList() {
		return playerList;
	}
}
