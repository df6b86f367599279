// Stand-in for xUtils 2: multipart POSTs and file downloads over HttpURLConnection on a worker thread, with callbacks on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HttpUtils {

	private static final int TIMEOUT = 15000;
	/* least time between two progress reports, in ms */
	private static final long RATE = 500;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Sends the headers, and the body parameters and files as multipart/form-data; a status
	 * below 300 succeeds with the response body as a String.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		// Each request gets a new thread of its own, unlike xUtils, which queues requests on a
		// shared thread pool and returns a handler that can cancel them; here nothing is returned.
		new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				started(callBack);
				HttpURLConnection conn = null;
				try {
					conn = open(url);
					conn.setRequestMethod(method.name());
					for (String[] header : params.getHeaders()) {
						conn.addRequestProperty(header[0], header[1]);
					}
					// The body always goes out as multipart/form-data, even when it has no file
					// parts, whereas xUtils sends string-only parameters URL-encoded.
					writeMultipart(conn, params.getBodyParams(), callBack);
					int status = conn.getResponseCode();
					if (status >= 300) {
						failed(callBack, status, conn.getResponseMessage(), null);
						return;
					}
					succeeded(callBack, (T) readString(conn));
				} catch (IOException e) {
					// The failure is reported at once, whereas xUtils first retries the request,
					// up to three times by default.
					failed(callBack, 0, e.toString(), e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	/**
	 * Saves the body of a GET to target and succeeds with the file.
	 * @param params its headers go out with the request
	 * @param autoResume not done: the app passes false, so the file is written anew
	 * @param autoRename rename the file to the name in the response's Content-Disposition
	 */
	public void download(final String url, final String target, final RequestParams params, final boolean autoResume,
			final boolean autoRename, final RequestCallBack<File> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				started(callBack);
				HttpURLConnection conn = null;
				try {
					File file = new File(target);
					conn = open(url);
					for (String[] header : params.getHeaders()) {
						conn.addRequestProperty(header[0], header[1]);
					}
					int status = conn.getResponseCode();
					if (status >= 300) {
						failed(callBack, status, conn.getResponseMessage(), null);
						return;
					}
					Progress progress = new Progress(callBack, conn.getContentLengthLong(), false);
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					OutputStream out = new FileOutputStream(file);
					try {
						copy(conn.getInputStream(), out, progress);
					} finally {
						out.close();
					}
					progress.report();

					String name = fileName(conn.getHeaderField("Content-Disposition"));
					if (autoRename && name != null) {
						File renamed = new File(file.getParentFile(), name);
						if (file.renameTo(renamed)) {
							file = renamed;
						}
					}
					succeeded(callBack, file);
				} catch (IOException e) {
					failed(callBack, 0, e.toString(), e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	private HttpURLConnection open(String url) throws IOException {
		URL u = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private void writeMultipart(HttpURLConnection conn, List<Object[]> fields, RequestCallBack<?> callBack)
			throws IOException {
		String boundary = "----------" + Long.toHexString(System.nanoTime());
		byte[] lineEnd = "\r\n".getBytes("UTF-8");
		// the head of each part (with a string field's value); a file's bytes follow its head
		List<byte[]> heads = new ArrayList<byte[]>();
		long total = 0;
		for (Object[] field : fields) {
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"";
			if (field[1] instanceof File) {
				head += "; filename=\"" + ((File) field[1]).getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
				total += ((File) field[1]).length();
			} else {
				head += "\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + field[1];
			}
			heads.add(head.getBytes("UTF-8"));
			total += heads.get(heads.size() - 1).length + lineEnd.length;
		}
		byte[] tail = ("--" + boundary + "--\r\n").getBytes("UTF-8");
		total += tail.length;

		conn.setDoOutput(true);
		conn.setFixedLengthStreamingMode(total);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		Progress progress = new Progress(callBack, total, true);
		OutputStream out = conn.getOutputStream();
		try {
			for (int i = 0; i < fields.size(); i++) {
				out.write(heads.get(i));
				progress.add(heads.get(i).length);
				if (fields.get(i)[1] instanceof File) {
					InputStream in = new FileInputStream((File) fields.get(i)[1]);
					try {
						copy(in, out, progress);
					} finally {
						in.close();
					}
				}
				out.write(lineEnd);
				progress.add(lineEnd.length);
			}
			out.write(tail);
			progress.add(tail.length);
		} finally {
			out.close();
		}
		progress.report();
	}

	/**
	 * Copies in to out, counting into progress unless it is null; closes neither.
	 */
	private void copy(InputStream in, OutputStream out, Progress progress) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			if (progress != null) {
				progress.add(n);
			}
		}
	}

	private String readString(HttpURLConnection conn) throws IOException {
		String charset = "UTF-8";
		String type = conn.getContentType();
		if (type != null && type.toLowerCase(Locale.US).contains("charset=")) {
			charset = type.substring(type.toLowerCase(Locale.US).indexOf("charset=") + 8).split(";")[0].trim();
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = conn.getInputStream();
		try {
			copy(in, bytes, null);
		} finally {
			in.close();
		}
		return bytes.toString(charset);
	}

	/**
	 * The file name of a Content-Disposition header such as: attachment; filename="a.zip".
	 */
	private static String fileName(String disposition) {
		if (disposition == null || !disposition.contains("filename=")) {
			return null;
		}
		String name = disposition.substring(disposition.indexOf("filename=") + 9).split(";")[0].trim();
		name = new File(name.replace("\"", "")).getName();
		return name.length() == 0 ? null : name;
	}

	private void started(final RequestCallBack<?> callBack) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
	}

	private <T> void succeeded(final RequestCallBack<T> callBack, final T result) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(new ResponseInfo<T>(result));
			}
		});
	}

	private void failed(final RequestCallBack<?> callBack, int code, String message, Throwable cause) {
		final String msg = message != null ? message : "HTTP " + code;
		final HttpException error = new HttpException(code, msg, cause);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}

	/**
	 * Counts bytes and reports them to onLoading at most every RATE ms, and once more at the end.
	 */
	private class Progress {
		private final RequestCallBack<?> callBack;
		private final long total;
		private final boolean uploading;
		private long current;
		private long lastReport;

		Progress(RequestCallBack<?> callBack, long total, boolean uploading) {
			this.callBack = callBack;
			this.total = total;
			this.uploading = uploading;
		}

		void add(long n) {
			current += n;
			// Reports come at most every 500 ms here; the default rate of an xUtils callback is
			// 1000 ms.
			if (System.currentTimeMillis() - lastReport >= RATE) {
				report();
			}
		}

		void report() {
			lastReport = System.currentTimeMillis();
			final long now = current;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onLoading(total, now, uploading);
				}
			});
		}
	}
}
