package com.vellaza.thin.downloadmanager;

/**
 * Callbacks for one download, keyed by sectionId. Progress reports sizes as long; failure and
 * timeout report the downloaded size as int along with a message.
 */
public interface DownloadStatusListener {
	/**
	 * 下载进度
	 * 
	 * @param sectionId
	 *            视频专辑Id
	 * @param downLoadSize
	 *            下载大小
	 * @param fileSize
	 *            文件大小
	 * @param fileProgress
	 *            文件进度
	 */
	public void onProgress(int sectionId, long downLoadSize, long fileSize, int fileProgress);

	/**
	 * 下载成功
	 * 
	 * @param sectionId
	 *            视频专辑Id
	 */
	public void onDownloadComplete(int sectionId);

	/**
	 * 下载失败
	 * 
	 * @param sectionId
	 *            视频专辑Id
	 * @param downLoadSize
	 *            下载大小
	 * @param message
	 *            失败信息
	 */
	public void onDownloadFailed(int sectionId, int downLoadSize, String message);

	/**
	 * 下载超时
	 * 
	 * @param sectionId
	 *            视频专辑Id
	 * @param downLoadSize
	 *            下载大小
	 * @param message
	 *            失败信息
	 */
	public void onDownloadTimeOut(int sectionId, int downLoadSize, String message);
}
