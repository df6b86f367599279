/*
 * Shows the same cloud-shelf list as MyCloudBookAdapter and changes only each book's description
 * line, which here reports reading progress.
 */
package com.vellaza.activity.space.cloudstore;

import android.content.Context;

import com.vellaza.db.service.bean.book.Book;
import com.vellaza.db.service.bean.book.CloudBook;

import java.util.List;

/**
 * 云书架上学习过的书: 同已购买的书, 说明显示阅读进度
 */
public class MyCloudReadBookAdapter extends MyCloudBookAdapter {

	public MyCloudReadBookAdapter(Context context, List<CloudBook> items, List<Book> books, String userName) {
		super(context, items, books, userName);
	}

	@Override
	protected String describe(CloudBook book) {
		// The progress value is inserted as it is and followed by a percent sign, so a task
		// progress of 40 shows as "已读: 40%".
		return "已读: " + book.getTaskProgress() + "%";
	}
}
