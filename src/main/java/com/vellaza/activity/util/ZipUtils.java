/*
 * Extracts zip archives under PathUtils.BOOK_PATH, either into a chosen folder or into the book
 * root, with optional progress reporting. Both public entry points use one unzip routine that
 * streams each entry to disk. Extraction errors are logged and not rethrown, so callers get no
 * signal when it fails.
 */
package com.vellaza.activity.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压下载的书籍包和播放器资源
 */
public class ZipUtils {

	private static final String TAG = "ZipUtils";

	/**
	 * 解压书籍目录下的zip文件
	 * @param filePath zip文件, 相对PathUtils.BOOK_PATH
	 * @param folderPath 解压目录, 相对PathUtils.BOOK_PATH; 为null时解压到zip同名目录
	 */
	public static void upZipFile(String filePath, String folderPath, String encryptSuffix, boolean isToc, Context context, String bookID, String encryptType) {
		File zip = new File(PathUtils.BOOK_PATH + filePath);
		// When folderPath is null, the target is the zip's absolute path with
		// PathUtils.ZIP_FILE_ZIP_SUFFIX removed wherever it occurs. That gives a folder named
		// after the archive, next to it.
		String target = folderPath != null ? PathUtils.BOOK_PATH + folderPath : zip.getAbsolutePath().replace(PathUtils.ZIP_FILE_ZIP_SUFFIX, "");
		try {
			unzip(zip, new File(target), null);
		} catch (IOException e) {
			Log.e(TAG, "unzip " + zip, e);
		}
	}

	/**
	 * 解压基础资源包(播放器)到书籍根目录
	 */
	public static void upZipFile(File zipFile, UnzipCallBack callback) {
		try {
			// Extracts straight into the root of BOOK_PATH, so entries overwrite same-named files
			// that are already there.
			unzip(zipFile, new File(PathUtils.BOOK_PATH), callback);
		} catch (IOException e) {
			Log.e(TAG, "unzip " + zipFile, e);
		}
	}

	private static void unzip(File zipFile, File folder, UnzipCallBack callback) throws IOException {
		ZipFile zip = new ZipFile(zipFile);
		try {
			// total counts every entry, directories included, so the progress reported to
			// UnzipCallBack counts entries rather than bytes.
			int total = zip.size();
			int current = 0;
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(folder, entry.getName());
				String base = folder.getCanonicalPath();
				String outPath = out.getCanonicalPath();
				// Resolves each entry against the target folder and stops the whole extraction
				// with an IOException if the canonical path ends up outside it, for example
				// through a name containing "../".
				if (!outPath.equals(base) && !outPath.startsWith(base + File.separator)) {
					throw new IOException("Invalid zip entry: " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					// Parent folders are created here because an archive may list a file without a
					// separate entry for its directory.
					out.getParentFile().mkdirs();
					InputStream in = zip.getInputStream(entry);
					try {
						OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
						try {
							byte[] buffer = new byte[8192];
							int n;
							while ((n = in.read(buffer)) != -1) {
								os.write(buffer, 0, n);
							}
						} finally {
							os.close();
						}
					} finally {
						in.close();
					}
				}
				// The callback fires once after each entry, so for a 10-entry archive the last
				// call is pro(10, 10).
				current++;
				if (callback != null) {
					callback.pro(total, current);
				}
			}
		} finally {
			// Closing the ZipFile in finally also covers the early exit when an entry is rejected.
			zip.close();
		}
	}
}
