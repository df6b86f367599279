/*
 * A group's ID and name, exposed through getters only; both are null until populated.
 */
package com.vellaza.db.service.bean.forum;

/**
 * 协作组
 */
public class CollaborativeTeam {

	/** 组ID */
	private String groupID;

	/** 组名称 */
	private String groupName;

	public String getGroupID() {
		return groupID;
	}

	public String getGroupName() {
		return groupName;
	}
}
