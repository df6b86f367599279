/*
 * Describes one download built with chained setters: source address, destination, priority and
 * status listener. The download ID is assigned by the manager and read only within this package.
 */
package com.vellaza.thin.downloadmanager;

import android.net.Uri;

/**
 * 一个下载任务: 下载地址, 保存位置, 优先级和状态监听
 */
public class DownloadRequest {

	public enum Priority {
		LOW
	}

	/**
	 * Zero until the manager sets it when the request is added.
	 */
	private int downloadId;
	private Uri uri;
	private Uri destinationURI;
	private Priority priority;
	private DownloadStatusListener downloadListener;

	public DownloadRequest(Uri uri) {
		this.uri = uri;
	}

	/**
	 * Each setter returns this request, so calls can be chained.
	 */
	public DownloadRequest setDestinationURI(Uri destinationURI) {
		this.destinationURI = destinationURI;
		return this;
	}

	public DownloadRequest setPriority(Priority priority) {
		this.priority = priority;
		return this;
	}

	public DownloadRequest setDownloadListener(DownloadStatusListener downloadListener) {
		this.downloadListener = downloadListener;
		return this;
	}

	Uri getUri() {
		return uri;
	}

	Uri getDestinationURI() {
		return destinationURI;
	}

	DownloadStatusListener getDownloadListener() {
		return downloadListener;
	}

	int getDownloadId() {
		return downloadId;
	}

	void setDownloadId(int downloadId) {
		this.downloadId = downloadId;
	}
}
