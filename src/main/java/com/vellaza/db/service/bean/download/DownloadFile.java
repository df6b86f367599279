/*
 * Bundles the parameters for one file download: the source addresses, the local folder and file
 * name to save to, the encryption details, and the book, chapter and version the file belongs to.
 * It also carries a Context, a UserChapterService and a catalogue view holder. Every field is set
 * and read through a plain accessor with no checks, so null or empty values pass straight through
 * to whatever consumes the object.
 */
package com.vellaza.db.service.bean.download;

import android.content.Context;

import com.vellaza.activity.mybook.adapter.CatalogueListViewAdapter;
import com.vellaza.db.service.user.UserChapterService;

/**
 * 下载文件
 * 
 */
public class DownloadFile {
	/**
	 * The Context, the service and the view holder are references supplied by the caller, not
	 * created here. As long as this object is reachable, they stay reachable too.
	 */
	private Context context;
	private String bookID;
	private String serverURL;
	/**
	 * Held separately from serverURL, and this class never combines the two.
	 */
	private String url;
	private String folderPath;// 保存路径
	/**
	 * Nothing here joins folderPath and fileName, so the consumer must supply any separator
	 * between them.
	 */
	private String fileName;// 保存的文件名
	private String userName;
	private String encryptSuffix; // 加密文件后缀
	private String encryptType; // 加密类型
	private String chapterID;
	private UserChapterService ucService;
	private String version;// 版本号
	private CatalogueListViewAdapter.GroupViewHolder groupViewHolder;
	
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getBookID() {
		return bookID;
	}

	public void setBookID(String bookID) {
		this.bookID = bookID;
	}

	public String getServerURL() {
		return serverURL;
	}

	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFolderPath() {
		return folderPath;
	}

	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getEncryptSuffix() {
		return encryptSuffix;
	}

	public void setEncryptSuffix(String encryptSuffix) {
		this.encryptSuffix = encryptSuffix;
	}

	public String getEncryptType() {
		return encryptType;
	}

	public void setEncryptType(String encryptType) {
		this.encryptType = encryptType;
	}

	public String getChapterID() {
		return chapterID;
	}

	public void setChapterID(String chapterID) {
		this.chapterID = chapterID;
	}

	public UserChapterService getUcService() {
		return ucService;
	}

	public void setUcService(UserChapterService ucService) {
		this.ucService = ucService;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public CatalogueListViewAdapter.GroupViewHolder getGroupViewHolder() {
		return groupViewHolder;
	}

	public void setGroupViewHolder(CatalogueListViewAdapter.GroupViewHolder groupViewHolder) {
		this.groupViewHolder = groupViewHolder;
	}
	
	
}
