/*
 * Holds the intent action strings shared by broadcast senders and receivers across the app, so
 * that each side names the same action from one place.
 */
package com.vellaza.activity.util;

/**
 * A sender and its receivers must use the same constant; changing a value changes which receivers
 * get that broadcast, and each value must stay distinct from the others.
 */
public class BroadCastUtils {
	
	/**
	 * 我的学习界面刷新
	 */
	public static final String action = "reflesh.mylearning.broadcast.action";
	
	/**
	 * 书城界面刷新
	 */
	public static final String bookshop = "bookshop.broadcast.action";
	
	/**
	 * 海报图片下载状态更新刷新
	 */
	public static final String picturestatus = "data.broadcast.action";

	/**
	 * 商城界面刷新
	 */
	public static final String goshopping = "shopping.broadcast.action";
	
	/**
	 * 论坛界面刷新
	 */
	public static final String forum = "forum.broadcast.action";
	
	/**
	 * 电子书目录界面的广播
	 */
	public static final String bookcateloguereflesh = "reflesh.catelogue.broadcast.action";
	
	/**
	 * 电子书下载更新
	 */
	public static final String updatebookupdate = "update.book.update.broadcast.action";
	
	/**
	 * 用户信息更新
	 */
	public static final String updateuserinfo = "update.user.broadcast.action";
	
	/**
	 * 电子书章节下载
	 */
	public static final String bookChapterDownload = "book.download.chapter.broadcast.action";
	
	/**
	 * 微信支付结果广播
	 */
	public static final String wxPayResult = "weixin.pay.result";
	
}
