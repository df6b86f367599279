/*
 * Deletes local book files on the worker thread, choosing by the encryptType extra. The string 1
 * removes every encrypted file path listed by TouchActivityManagerUtil under the book path; any
 * other value removes the dynamic folder under the books path. onDestroy only logs completion.
 */
package com.vellaza.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.vellaza.activity.util.PathUtils;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.activity.util.VellaZaUtils;

import java.io.File;
import java.util.Set;

@SuppressLint("HandlerLeak")
public class FileDeleteService extends IntentService {

	public FileDeleteService() {
		super("FileDeleteService");
	}

	@Override
	protected void onHandleIntent(Intent it) {
		it.getStringExtra("filePath");
		it.getBooleanExtra("isChapter", false);
		String encryptType = it.getStringExtra("encryptType");
		if (encryptType != null && encryptType.length() > 0
				&& "1".equals(encryptType)) {
			// 删除加密文件
			Set<String> sets = TouchActivityManagerUtil
					.getEncryptFilePath(this);
			if (!sets.isEmpty() && sets.size() > 0) {
				for (String string : sets) {
					// Stored paths are relative and are joined onto PathUtils.BOOK_PATH.
					String path = PathUtils.BOOK_PATH + string;
					File file = new File(path);
					if (file.exists()) {
						file.delete();
					}
				}
			}
		} else {
			// 删除动态发布章节
			File folder = new File(PathUtils.BOOK_PATH_BOOKS);
			if (folder.exists()) {
				File[] files = folder.listFiles();
				for (File file : files) {
					if (file.isDirectory() && file.getName().equals("dynamic")) {
						// The relative path BOOKS/dynamic is handed to
						// VellaZaUtils.deleteLocalFile, and the scan stops at the first match.
						deleteChapterFolder("BOOKS/" + file.getName());
						break;
					}
				}
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused by returning null, so the service works only through started intents.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public void deleteChapterFolder(String filePath) {
		VellaZaUtils.deleteLocalFile(filePath);
	}

	@Override
	public void onDestroy() {
		Log.d("删除文件", "删除文件-删除文件完毕~");
		super.onDestroy();
	}
}
