/*
 * Tracks chapter downloads for books and drives the list UI as they progress. getInstance must run
 * first, because it creates the shared static maps. addRequest queues a download and records its
 * context, book, chapter, file, version and view holder under the download id. The listener reads
 * those entries back by id: on completion it unzips the file, marks the chapter downloaded in the
 * database, updates the chapter's checked state and view; on failure it restores the download
 * icon. Each finished id is then purged, and when a book has no ids left its state and download
 * button are dropped. release tears everything down only when no download is pending.
 */
package com.vellaza.activity.util.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;

import com.vellaza.R;
import com.vellaza.activity.mybook.adapter.CatalogueListViewAdapter;
import com.vellaza.activity.mybook.adapter.CatalogueListViewAdapter.GroupViewHolder;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.ZipUtils;
import com.vellaza.db.entity.UserChapter;
import com.vellaza.db.service.bean.download.DownloadFile;
import com.vellaza.db.service.user.UserChapterService;
import com.vellaza.thin.downloadmanager.DownloadRequest;
import com.vellaza.thin.downloadmanager.DownloadStatusListener;
import com.vellaza.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class DownloadManagerUtil {
	
	private static DownloadManagerUtil downloadManagerUtil = null;
	
	/**
	 * 解压成功
	 */
	public static final int DOWNLOAD_SUC = 7;
	
	/**
	 * 解压中
	 */
	public static final int DOWNLOAD_ING = 8;
	
	/**
	 * 解压失败
	 */
	public static final int DOWNLOAD_FAIL = 9;
	
	private CatalogueListViewAdapter catalogueListViewAdapter;
	
	/**
	 * 用户名
	 */
	private String userName;
	
	/**
	 * 加密文件后缀名
	 */
	private String encryptSuffix;
	
	/**
	 * 下载管理器
	 */
	private static ThinDownloadManager downloadManager;
	
	/**
	 * 监听器
	 */
	private MyDownloadStatusListener myDownloadStatusListener = new MyDownloadStatusListener();
	
	/**
	 * 上下文
	 */
	private static SparseArray<Context> contextArray;
	
	/**
	 * 本地文件名
	 */
	private static SparseArray<String> fileNameArray;
	
	/**
	 * 课本id
	 */
	private static SparseArray<String> bookIDArray;
	
	/**
	 * 课本的加密类型
	 */
	private static SparseArray<String> encryptTypeArray;
	
	/**
	 * 每个课本的所有下载id
	 */
	private static Map<String, List<String>> bookDownloadIDsMap;
	
	/**
	 * 单元id
	 */
	private static SparseArray<String> chapterIDArray;
	
	/**
	 * 用户章节数据库服务
	 */
	private static SparseArray<UserChapterService> ucServiceArray;
	
	/**
	 * 该版本的版本号（该单元word或图片的版本号）
	 */
	private static SparseArray<String> versionArray;
	
	/**
	 * 下载id
	 */
	private static SparseArray<Integer> downloadIDArray;
	
	/**
	 * 每个章节（单元）的viewholder，这里使用了键值稀疏矩阵
	 */
	private static SparseArray<GroupViewHolder> groupViewHoderArray;
	
	/**
	 * 每个章节（单元）的下载id,根据chapterID查询，解决不同课本章节有的id相同问题
	 */
	private static SparseArray<Integer> chapterDownloadIDArray;
	
	/**
	 * 每本已选择章节的状态列表的键值对
	 */
	private static SparseArray<Map<String, Integer>> groupCheckedStateMapArray;
	
	/**
	 * 上下文环境
	 */
	private Context context = null;
	
	/**
	 * 下载改书籍的按钮，用来控制不可点
	 */
	private static Map<String, Button> downloadBookBtnMap;
	
	/**
	 * Only the first call creates the manager, so later threadPoolSize values are ignored until
	 * release clears the instance.
	 */
	public static DownloadManagerUtil getInstance(int threadPoolSize) {
		
		if(downloadManagerUtil == null) {
			downloadManagerUtil = new DownloadManagerUtil();
			downloadManager = new ThinDownloadManager(threadPoolSize);
			contextArray = new SparseArray<Context>();
			bookDownloadIDsMap = new HashMap<String, List<String>>();
			bookIDArray = new SparseArray<String>();
			fileNameArray = new SparseArray<String>();
			encryptTypeArray = new SparseArray<String>();
			chapterIDArray = new SparseArray<String>();
			ucServiceArray = new SparseArray<UserChapterService>();
			versionArray = new SparseArray<String>();
			downloadIDArray = new SparseArray<Integer>();
			groupViewHoderArray = new SparseArray<GroupViewHolder>();
			chapterDownloadIDArray = new SparseArray<Integer>();
			groupCheckedStateMapArray = new SparseArray<Map<String,Integer>>();
			downloadBookBtnMap = new HashMap<String, Button>();
		}
		
		return downloadManagerUtil;
	}
	
	/**
	 * 设置adapter
	 * @param context
	 * @param catalogueListViewAdapter
	 * @param groupCheckedStateMap
	 * @param bookID
	 */
	public void 	setAdapter(Context context, CatalogueListViewAdapter catalogueListViewAdapter, Map<String, Integer> groupCheckedStateMap, String bookID) {
		
		this.context = context;
		this.catalogueListViewAdapter =  catalogueListViewAdapter;
		setGroupCheckedStateMap(groupCheckedStateMap, bookID);
	}
	
	/**
	 * 设置选择章节状态集合
	 * @param groupCheckedStateMap
	 * @param bookID
	 */
	public void setGroupCheckedStateMap(Map<String, Integer> groupCheckedStateMap, String bookID) {
		
		// Book ids must be numeric strings; Integer.valueOf throws NumberFormatException
		// otherwise.
		int downloadBookID = Integer.valueOf(bookID);
		
		// Keeps the first map registered for a book; later maps are ignored until all of that
		// book's downloads finish and the entry is removed.
		if(groupCheckedStateMapArray.indexOfKey(downloadBookID) < 0) {
			groupCheckedStateMapArray.put(downloadBookID, groupCheckedStateMap);
		}
		
	}
	
	/**
	 * 设置下载按钮
	 * @param downloadBookBtn
	 * @param bookID
	 */
	public void setButton(Button downloadBookBtn, String bookID) {
		downloadBookBtnMap.put(bookID, downloadBookBtn);
	}
	
	/**
	 * 添加下载方法
	 * @param downloadFile
	 * @return
	 */
	public int addRequest(DownloadFile downloadFile) {
		// These are single instance fields, so the completion handler uses whichever user and
		// suffix were given to the most recent addRequest.
		userName = downloadFile.getUserName();
		encryptSuffix = downloadFile.getEncryptSuffix();
		String bookID = downloadFile.getBookID();
		Uri downloadUri = Uri.parse(downloadFile.getServerURL() + downloadFile.getUrl());
		Uri destinationUri = Uri.parse(downloadFile.getFolderPath() + downloadFile.getFileName());
		DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
							.setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.LOW)
							.setDownloadListener(myDownloadStatusListener);
		int downloadID = downloadManager.add(downloadRequest);
		
		// A download id is only registered once; a repeated id keeps its original entries.
		if(downloadIDArray.indexOfKey(downloadID) < 0) {
			contextArray.put(downloadID, downloadFile.getContext());
			bookIDArray.put(downloadID, downloadFile.getBookID());
			fileNameArray.put(downloadID, downloadFile.getFileName());
			encryptTypeArray.put(downloadID, downloadFile.getEncryptType()) ;
			chapterIDArray.put(downloadID, downloadFile.getChapterID());
			ucServiceArray.put(downloadID, downloadFile.getUcService());
			versionArray.put(downloadID, downloadFile.getVersion());
			downloadIDArray.put(downloadID, downloadID);
			
			groupViewHoderArray.put(downloadID, downloadFile.getGroupViewHolder());
			// Indexed by numeric chapter id so setGroupViewHoder can find the download from a
			// chapter row.
			chapterDownloadIDArray.put(Integer.valueOf(downloadFile.getChapterID()), downloadID);
			
			String downloadIDStr = String.valueOf(downloadID);
			// Groups ids per book without duplicates; checkDownloadBookBtnStatus shrinks this list
			// as each download ends.
			if(bookDownloadIDsMap.containsKey(bookID)) {
				List<String> downloadIDs = bookDownloadIDsMap.get(bookID);
				if(!downloadIDs.contains(downloadIDStr)) {
					downloadIDs.add(downloadIDStr);
				}
			}else {
				List<String> downloadIDs = new ArrayList<String>();
				downloadIDs.add(downloadIDStr);
				bookDownloadIDsMap.put(bookID, downloadIDs);
			}
		}
		
		return downloadID;
	}
	
	class MyDownloadStatusListener implements DownloadStatusListener{
		@Override
		public void onDownloadComplete(int id) {
			String fileName = fileNameArray.get(id);
			
			String bookID = bookIDArray.get(id);
			
			Context context = contextArray.get(id);
			
			String chapterID = chapterIDArray.get(id);
			
			String encryptType = encryptTypeArray.get(id);
			
			// For book "12" and file "u1.zip" this gives "encrypt/12/u1.zip", and the folder below
			// becomes "encrypt/12/u1".
			String filePath = "encrypt/" + bookID + File.separator + fileName;
			String folderPath = "encrypt/" + bookID + File.separator + fileName.replace(".zip", "");
			
			ZipUtils.upZipFile(filePath, folderPath, encryptSuffix, false, context, bookID, encryptType);
			
			UserChapterService ucService = ucServiceArray.get(id);
			// The chapter is looked up with the user name from the last addRequest call.
			UserChapter uc = ucService.queryUserChapter(userName, chapterID);
			uc.setDownload(1);
			uc.setVersion(versionArray.get(id));
			
			ucService.update(uc);
			// Status 2 is written for a finished chapter, 3 for a failed one.
			checkGroupCheckedStateMap(bookID, chapterID, 2);
			
			VellaZaUtils.saveUserOperation(context, "0012", chapterID);
			
			GroupViewHolder viewHolder = groupViewHoderArray.get(id);
			// The holder may be absent, so the view is only updated when one was registered.
			if(viewHolder != null) {
				viewHolder.groupDownloadImg.setVisibility(View.GONE);
				viewHolder.downloadProgress.setVisibility(View.GONE);
				viewHolder.expandImage.setVisibility(View.VISIBLE);
			}
			// Runs last, because every step above reads the per-id entries that this clears.
			removeDownloadID(id, bookID, chapterID);
		}

		@Override
		public void onDownloadFailed(int id, int errorCode, String errorMessage) {
			String bookID = bookIDArray.get(id);
			String chapterID = chapterIDArray.get(id);
			// A null book id means the id was never registered or already purged, so the failure
			// is ignored.
			if(bookID != null) {
				GroupViewHolder viewHolder = groupViewHoderArray.get(id);
				if(viewHolder != null) {
					viewHolder.downloadProgress.setVisibility(View.GONE);
					viewHolder.groupDownloadImg.setVisibility(View.VISIBLE);
				}
				checkGroupCheckedStateMap(bookID, chapterID, 3);
				removeDownloadID(id, bookID, chapterID);
			}
			
		}

		@Override
		public void onDownloadTimeOut(int id, int errorCode, String errorMessage) {
			// A timeout is handled exactly as a failure.
			onDownloadFailed(id, errorCode, errorMessage);
		}

		@Override
		public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
			
			String chapterID = chapterIDArray.get(id);
			String bookID = bookIDArray.get(id);
			GroupViewHolder viewHolder = groupViewHoderArray.get(id);
			// Progress is shown only in the registered holder; no stored state changes.
			if(viewHolder != null) {
				viewHolder.groupDownloadImg.setVisibility(View.GONE);
				viewHolder.downloadProgress.setVisibility(View.VISIBLE);
				
				viewHolder.downloadProgress.setProgress(progress);
			}
		}
	}
	
	/**
	 * 移除下载id
	 * @param id
	 * @param bookID
	 * @param chapterID
	 */
	private void removeDownloadID(int id, String bookID, String chapterID) {
		
		// Clears every per-id entry; the chapter key is removed only when a chapter id is known.
		downloadIDArray.remove(id);
		contextArray.remove(id);
		bookIDArray.remove(id);
		fileNameArray.remove(id);
		encryptTypeArray.remove(id);
		chapterIDArray.remove(id);
		ucServiceArray.remove(id);
		versionArray.remove(id);
		
		if(chapterID != null) {
			chapterDownloadIDArray.remove(Integer.valueOf(chapterID));
		}
		
		groupViewHoderArray.remove(id);
		
		// Runs after the id's entries are gone, so the button state reflects the remaining
		// downloads.
		checkDownloadBookBtnStatus(id, bookID);
	}
	
	/**
	 * 更新该课本中章节的选择状态
	 * @param bookID
	 * @param chapterID
	 * @param chapterStatus
	 */
	private void checkGroupCheckedStateMap(String bookID, String chapterID, int chapterStatus) {
		
		int downloadBookID = Integer.valueOf(bookID);
		if(groupCheckedStateMapArray.indexOfKey(downloadBookID) >= 0) {
			
			Map<String, Integer> groupCheckedStateMap = groupCheckedStateMapArray.get(downloadBookID);
			
			// The status is replaced with chapterStatus whatever the previous value was, but only
			// for chapters already in the map; the adapter is then given the same map.
			if(groupCheckedStateMap.containsKey(chapterID)) {
				Integer status = groupCheckedStateMap.get(chapterID);
				if(status != null && status != 5) {
					groupCheckedStateMap.put(chapterID, chapterStatus);
				}else {
					groupCheckedStateMap.put(chapterID, chapterStatus);
					
				}
				
				catalogueListViewAdapter.setGroupCheckedStateMap(groupCheckedStateMap);
			}
		}
	}
	
	
	
	/**
	 * 获得该课本已选择章节的状态集合
	 * @param bookID
	 */
	public Map<String, Integer> getBookGroupCheckedStateMap(String bookID) {
		
		// Returns the stored map itself, so changes by the caller affect the shared state; an
		// unknown book gets a new empty map.
		int downloadBookID = Integer.valueOf(bookID);
		
		Map<String, Integer> groupCheckedStateMap = new HashMap<String, Integer>();
		
		if(groupCheckedStateMapArray.indexOfKey(downloadBookID) >= 0) {
			groupCheckedStateMap = groupCheckedStateMapArray.get(downloadBookID);
		}
		
		return groupCheckedStateMap;
	}
	
	/**
	 * 检查下载此书按钮的可用性
	 * @param bookID
	 */
	private void checkDownloadBookBtnStatus(int id, String bookID) {
		
		// For a book with three pending ids, finishing one leaves two and greys out the button;
		// finishing the last hides it and drops the book's map and button.
		List<String> downloadIDs = bookDownloadIDsMap.get(bookID);
		
		if(downloadIDs != null && downloadIDs.size() > 0) {
			
			downloadIDs.remove(String.valueOf(id));
			
			Button downloadBookBtn = downloadBookBtnMap.get(bookID);
			
			if(downloadIDs.size() == 0) {
				bookDownloadIDsMap.remove(bookID);
				groupCheckedStateMapArray.remove(Integer.valueOf(bookID));
				downloadBookBtnMap.remove(bookID);
				
				if(downloadBookBtn != null) {
					downloadBookBtn.setVisibility(View.GONE);
				}
				
			}else {
				// Disabling happens once, and the grey colour needs the context passed to
				// setAdapter.
				if(downloadBookBtn != null && downloadBookBtn.isEnabled()) {
					downloadBookBtn.setEnabled(false);
					if(context != null) {
						downloadBookBtn.setBackgroundColor(context.getResources().getColor(R.color.gray));
					}
				}
			}
			
		}
		
		
	}
	
	/**
	 * 获得该课本的所有下载id
	 * @param bookID
	 * @return
	 */
	public List<String> getDownloadIDs(String bookID) {
		// Like the state map, the returned list is the live shared list when the book is known.
		List<String> downloadIDs = new ArrayList<String>();
		if(bookDownloadIDsMap.containsKey(bookID)) {
			downloadIDs = bookDownloadIDsMap.get(bookID);
		}
		return downloadIDs;
	}
	
	/**
	 * 设置该课本下载的对应单元id的viewHolder
	 * @param chapterID
	 * @param groupViewHolder
	 */
	public void setGroupViewHoder(int chapterID,GroupViewHolder groupViewHolder) {
		
		// Rebinds a recycled list row to its running download so later progress updates reach the
		// visible row.
		if(chapterDownloadIDArray != null) {
			
			if(chapterDownloadIDArray.indexOfKey(chapterID) >= 0) {
				
				int downloadID = chapterDownloadIDArray.get(chapterID);
				
				if(downloadID > 0) {
					
					GroupViewHolder oldGroupViewHolder = groupViewHoderArray.get(downloadID);
					
					// Carries over a shown expand icon from the old row so a finished chapter
					// keeps it after rebinding.
					if(oldGroupViewHolder != null && oldGroupViewHolder.expandImage.getVisibility() == View.VISIBLE) {
						groupViewHolder.expandImage.setVisibility(View.VISIBLE);
					}
					
					groupViewHoderArray.put(downloadID, groupViewHolder);
				}
			}
		}
		
	}
	
	/**
	 * 释放下载管理器
	 */
	public void release() {
		
		// Pending downloads keep the manager alive; once released, the next getInstance builds a
		// new manager and new empty maps.
		if((downloadIDArray == null || downloadIDArray.size() == 0) && downloadManager != null) {
			downloadManager.release();
			downloadManager = null;
			downloadManagerUtil = null;
		}
		
	}
	
	/**
	 * 计算已下载大小
	 * @param progress
	 * @param totalBytes
	 * @return
	 */
	private String getBytesDownloaded(int progress, long totalBytes) {
		// For progress 50 and 1,200,000 bytes this gives 600,000 and "0.6/1.2MB"; for 40 and 5,000
		// it gives "2.0/5.0Kb"; below 1000 bytes raw counts are shown. String.format uses the
		// default locale's decimal separator.
		long bytesCompleted = (progress * totalBytes)/100;
		if (totalBytes >= 1000000) {
			return String.format("%.1f", bytesCompleted / 1000000f) + "/" + String.format("%.1f", totalBytes / 1000000f) + "MB";
		}
		if (totalBytes >= 1000) {
			return String.format("%.1f", bytesCompleted / 1000f) + "/" + String.format("%.1f", totalBytes / 1000f) + "Kb";
			
		}
		else {
			return ( ""+bytesCompleted+"/"+totalBytes );
		}
	}

}
