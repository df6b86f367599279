/*
 * Deletes a book from the device on the worker thread. It removes the user-book row, the full
 * package file, each resource file under the book path, and then the resource rows. When the
 * service is destroyed, it broadcasts a refresh of the learning list.
 */
package com.vellaza.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.vellaza.activity.util.PathUtils;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.db.entity.BookResourcesEntity;
import com.vellaza.db.service.book.BookResourcesService;
import com.vellaza.db.service.user.UserBookService;

import java.io.File;
import java.util.List;

public class BookDeleteService extends IntentService {
	public BookDeleteService(String name) {
		super(name);
	}

	public BookDeleteService() {
		super("BookDeleteService");
	}

	@Override
	protected void onHandleIntent(Intent it) {
		String userName = it.getStringExtra("userName");
		String bookID = it.getStringExtra("bookID");
		String filePath = it.getStringExtra("filePath");
		
		// 删除用户书籍关系
		UserBookService userbookService = new UserBookService(this);
		userbookService.deleteUserBook(userName, bookID);

		// 删除完整包
		if (filePath != null && filePath.length() > 0) {
			// Skipped for a null or empty filePath, so a book without a full package still has its
			// resources cleared.
			VellaZaUtils.deleteLocalFile(filePath);
		}

		// 删除碎片图片
		BookResourcesService bookResourcesService = new BookResourcesService(
				this);
		List<BookResourcesEntity> list = bookResourcesService
				.listBookResources(bookID);
		if (list != null && list.size() > 0) {
			for (BookResourcesEntity bookResourcesEntity : list) {
				String resourcesUrl = bookResourcesEntity.getResourceUrl();
				// Stored resource URLs are relative and are joined onto PathUtils.BOOK_PATH to
				// locate each file.
				String path = PathUtils.BOOK_PATH + resourcesUrl;
				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
			}
		}
		
		// Rows are deleted after the files because the loop above needs them to build each path.
		bookResourcesService.deleteBookResources(bookID);
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		Log.d("删除文件", "删除书本-删除书本完毕~");
		// 更新我的学习列表
		Intent it = new Intent("reflesh.mylearning.broadcast.action");
		sendBroadcast(it);
		super.onDestroy();
	}

}
