/*
 * Runs each added request as a task on a fixed-size thread pool, streaming the HTTP response into
 * the destination file. Every listener callback is posted to the main thread through one Handler.
 * Each task ends with one failure, timeout or completion callback, with progress callbacks before
 * it only when the whole percent changes.
 */
package com.vellaza.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载管理器: 在线程池中按加入顺序下载文件(调用方都用同一优先级), 在主线程回调下载状态(进度, 完成, 失败, 超时).
 * add返回的下载id从1开始递增, 监听器用它区分各个下载.
 */
public class ThinDownloadManager {

	/**
	 * Used for both the connect and read timeouts, in milliseconds.
	 */
	private static final int TIMEOUT = 20000;

	private final ExecutorService executor;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int sequence = 0;

	public ThinDownloadManager(int threadPoolSize) {
		executor = Executors.newFixedThreadPool(threadPoolSize);
	}

	/**
	 * Synchronized so concurrent callers never get the same ID; the first request gets 1.
	 */
	public synchronized int add(DownloadRequest request) {
		request.setDownloadId(++sequence);
		executor.execute(new DownloadTask(request));
		return request.getDownloadId();
	}

	/**
	 * Stops the pool at once: queued requests never run and so get no callback.
	 */
	public void release() {
		executor.shutdownNow();
	}

	private class DownloadTask implements Runnable {

		private final DownloadRequest request;

		DownloadTask(DownloadRequest request) {
			this.request = request;
		}

		@Override
		public void run() {
			final int id = request.getDownloadId();
			final DownloadStatusListener listener = request.getDownloadListener();
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
				connection.setConnectTimeout(TIMEOUT);
				connection.setReadTimeout(TIMEOUT);
				final int code = connection.getResponseCode();
				// Any status other than 200, including redirects or partial content, is reported
				// as failed with that code, and no file is written.
				if (code != HttpURLConnection.HTTP_OK) {
					handler.post(new Runnable() {
						public void run() {
							listener.onDownloadFailed(id, code, "HTTP " + code);
						}
					});
					return;
				}
				// This is -1 when the server sends no length, which keeps progress at 0 below.
				final long total = connection.getContentLength();
				File file = new File(request.getDestinationURI().getPath());
				file.getParentFile().mkdirs();
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				long done = 0;
				int lastProgress = -1;
				int n;
				try {
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						done += n;
						// Whole percent, e.g. 4096 of 8192 bytes gives 50. Posting only on change
						// limits progress posts to at most 101.
						final int progress = total > 0 ? (int) (done * 100 / total) : 0;
						if (progress != lastProgress) {
							lastProgress = progress;
							final long current = done;
							handler.post(new Runnable() {
								public void run() {
									listener.onProgress(id, total, current, progress);
								}
							});
						}
					}
				} finally {
					out.close();
					in.close();
				}
				handler.post(new Runnable() {
					public void run() {
						listener.onDownloadComplete(id);
					}
				});
			} catch (final SocketTimeoutException e) {
				handler.post(new Runnable() {
					public void run() {
						listener.onDownloadTimeOut(id, 0, e.toString());
					}
				});
			} catch (final Exception e) {
				handler.post(new Runnable() {
					public void run() {
						listener.onDownloadFailed(id, 0, e.toString());
					}
				});
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
	}
}
