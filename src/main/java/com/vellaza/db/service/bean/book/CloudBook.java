/*
 * Adds no fields to Book; it only gives cloud shelf books their own type.
 */
package com.vellaza.db.service.bean.book;

/**
 * 云书架上的书籍（服务器上用户已购、已读的书）
 */
public class CloudBook extends Book {

	private static final long serialVersionUID = 1L;
}
