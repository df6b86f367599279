/*
 * Reuses the user bean under the forum package for group members and adds no fields.
 */
package com.vellaza.db.service.bean.forum;

/**
 * 协作组成员
 */
public class User extends com.vellaza.db.service.bean.user.User {

	private static final long serialVersionUID = 1L;
}
