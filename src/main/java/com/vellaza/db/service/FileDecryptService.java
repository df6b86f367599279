/*
 * Decrypts or copies every file under a chapter's encrypted folder into the book folder, spread
 * over threads that each take a slice of up to five files. DecryptFile lists the files and starts
 * the threads. Each thread runs decryptFileInstance per file, reports through fileDecrypted and
 * ends with threadFinished. The counters, the path set and the failed flag are shared by all
 * threads. The last thread to finish saves the set and sends 1002, or 1003 if a file failed.
 */
package com.vellaza.db.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.vellaza.activity.util.PathUtils;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.des.DES;
import com.vellaza.db.entity.BookResourcesEntity;
import com.vellaza.db.service.bean.book.Book;
import com.vellaza.db.service.bean.book.Chapter;
import com.vellaza.db.service.book.BookResourcesService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressLint("HandlerLeak")
public class FileDecryptService {

	private Context context = null;
	private BookResourcesService bookResourcesService = null;
	/**
	 * Relative paths of encrypted files, added by several threads at once and saved after the last
	 * thread ends.
	 */
	private Set<String> sets = null;
	private Handler handler = null;
	private Book book = null;
	private Chapter chapter = null;
	// 每条线程解密的文件数
	private static int size = 5;

	public FileDecryptService(Context context,Handler handler,Book book,Chapter chapter){
		this.context = context;
		this.handler = handler;
		this.book = book;
		this.chapter = chapter;
		sets = Collections.synchronizedSet(new HashSet<String>());
		bookResourcesService = new BookResourcesService(context);
	}

	public void DecryptFile(){
		String path = getChapterEncryptFolderPath();

		List<File> datas = queryFile(path);

		if(datas!=null&&datas.size()!= 0){
			// Thread count is the file count divided by size, rounded up: 12 files give 3 threads,
			// 10 give 2.
			int length = datas.size();
			
			// 解密线程数量
			threadNum = length % size == 0 ? length / size : (length / size)+1;

			// Threads are numbered from 1, and DecryptThread turns that number into its slice:
			// with 12 files, thread 3 gets indexes 10 and 11.
			for(int i=0;i<threadNum;i++){
				DecryptThread thread = new DecryptThread("解密线程"+(i+1),datas,path,(i+1));
				thread.start();
			}
		}else{
			// A missing or empty folder counts as success, so 1002 is sent at once and no thread
			// starts.
			handler.sendEmptyMessage(1002);
		}
	}

	/**
	 * Set in DecryptFile before any thread starts, because threadFinished compares the finished
	 * count against it.
	 */
	private int threadNum = 0;

	private int finishedThreadNumber = 0;

	private int decryptedNumber = 0;

	// 有文件解密失败
	private boolean failed = false;

	// 通知解密进度: 已解密文件数/文件总数
	private synchronized void fileDecrypted(int length){
		// Incremented under the instance lock, so across threads the count rises by exactly one
		// per message.
		Message msg = handler.obtainMessage(1001);
		msg.getData().putInt("count", ++decryptedNumber);
		msg.getData().putInt("length", length);
		handler.sendMessage(msg);
	}

	public synchronized void threadFinished(){
		finishedThreadNumber++;
		Log.d("解密", "解密线程"+finishedThreadNumber+" 结束");
		// Only the last finishing thread gets here, so the path set is saved once, after every
		// file has been handled.
		if(finishedThreadNumber==threadNum){
			Log.d("解密", "数据全部解密结束!!!");
			TouchActivityManagerUtil.setEncryptFilePath(context, sets);
			handler.sendEmptyMessage(failed ? 1003 : 1002);
		}
	}




	// 解密文件操作
	private void decryptFileInstance(String threadName,List<File> datas,int i,String path) throws Exception{
		File file = datas.get(i);
		String filePath = file.getAbsolutePath();
		// Path relative to the chapter folder: folder "/b/encrypt/7/ch01" and file
		// "/b/encrypt/7/ch01/x/site1/a.png" give "/x/site1/a.png".
		String targerPath = filePath.replace(path, "");
		try {
			// 获取是否半加密状态
			String encryptType = book.getEncryptType();
			File copyFile = null;
			// For any type but "1", the second segment becomes "dynamic": "/x/site1/a.png" maps to
			// "/x/dynamic/a.png". Too few segments throws, which counts as a failure.
			if(encryptType==null||encryptType.length()<=0||!"1".equals(encryptType)){
				String siteID;
				if(targerPath.startsWith("/")){
					siteID = targerPath.split("/")[2];
				}else{
					siteID = targerPath.split("/")[1];
				}
				String newTargerPath;
				if(siteID!=null&&siteID.length()>0){
					String[] segments = targerPath.split("/", -1);
					segments[targerPath.startsWith("/") ? 2 : 1] = "dynamic";
					newTargerPath = TextUtils.join("/", segments);
				}else{
					newTargerPath = targerPath;
				}
				copyFile = new File(PathUtils.BOOK_PATH+newTargerPath);
			}else{
				copyFile = new File(PathUtils.BOOK_PATH+targerPath);
			}
			// 创建上级目录
			File fileParentDir = copyFile.getParentFile();
			// Creates the parents and an empty target, so a length of zero below means the target
			// is not written yet. Non-empty targets are skipped, which lets a rerun resume.
			createFile(fileParentDir,copyFile);
			String prefixNo = VellaZaUtils.getEncryptSuffix(context);
			String name = file.getName();
			// This is the text after the last dot, or the whole name if there is none. It is
			// matched as a substring of the encrypted-suffix string.
			String prefix = name.substring(name.lastIndexOf(".") + 1, name.length());
			// Under type "1", listed extensions are DES-decrypted and recorded in the set. Other
			// files are copied unchanged and saved as book resources.
			if(encryptType!=null&&encryptType.length()>0&&"1".equals(encryptType)){
				if(copyFile.length()==0){
					if(prefixNo.contains(prefix)){
						DES.decryptDES(new BufferedInputStream(new FileInputStream(file)), new BufferedOutputStream(new FileOutputStream(copyFile)), VellaZaUtils.getFileDecryptKey(context)) ;
						sets.add(targerPath);
					}else{
						DES.doCopy(new FileInputStream(file), new BufferedOutputStream(new FileOutputStream(copyFile)));
						BookResourcesEntity book = new BookResourcesEntity();
						book.setBookId(this.book.getDomainID());
						book.setResourceUrl(targerPath);
						bookResourcesService.saveBookResources(book);
					}
				}else{
					if(prefixNo.contains(prefix)){
						sets.add(targerPath);
					}
				}
			}else{
				if(copyFile.length()==0){
					DES.decryptDES(new BufferedInputStream(new FileInputStream(file)), new BufferedOutputStream(new FileOutputStream(copyFile)), VellaZaUtils.getFileDecryptKey(context)) ;
				}
			}
			Log.d("解密", threadName+"|"+i+"|"+datas.size()+"|"+copyFile.getAbsolutePath()+" 解密完成");
		} catch (Throwable e) {
			e.printStackTrace();
			failed = true;
		}
	}

	private synchronized void createFile(File fileParentDir,File copyFile) throws IOException{
		if(!fileParentDir.exists()){
			fileParentDir.mkdirs();
		}
		if(!copyFile.exists()){
			copyFile.createNewFile();
		}
	}

	private synchronized void createFolder(File fileParentDir)throws IOException {
		if(!fileParentDir.exists()){
			fileParentDir.mkdirs();
		}
	}

	private class DecryptThread extends Thread{

		// 线程名
		private String threadName;
		private List<File> datas;

		private String path = null;

		private int length = 0;

		private int start;

		public DecryptThread(String threadName, List<File> datas, String path, int start) {
			super();
			this.threadName = threadName;
			this.datas = datas;
			this.path = path;
			this.start = start;
			this.length = datas.size();
		}

		@Override
		public void run() {

			// 某个线程从什么文件开始解密的偏移量
			int startIndex = (start-1) * size;
			// 某个线程结束解密的偏移量
			int endIndex = start * size;

			if(endIndex>=length){
				endIndex=length;
			}
			for(int i=startIndex;i < endIndex;i++){
				try {
					decryptFileInstance(threadName,datas,i,path);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				// Progress is sent for each file, failed or not, so count reaches length when all
				// threads are done.
				fileDecrypted(length);
			}
			threadFinished();
		}

	}

	/*
	 * 根据路径递归获取所有文件
	 */
	private List<File> queryFile(String path) {
		List<File> lst = new ArrayList<File>();
		File dir = new File(path);
		if (!dir.exists()) {
			// Returns null for a missing folder, and DecryptFile treats that like an empty list.
			return null;
		}
		return ergodic(dir, lst);
	}

	/*
	 * 检索文件
	 */
	private List<File> ergodic(File dir, List<File> lst) {
		File[] fs = dir.listFiles();
		if (fs != null) {
			for (File f : fs) {
				if (f.isDirectory()) {
					ergodic(f, lst);
				} else {
					lst.add(f);
				}
			}
		}
		return lst;
	}
	
	// 获取该章节对应加密文件的文件夹路径
		private String getChapterEncryptFolderPath(){
			String url = chapter.getUrl();
			String folderName = url.substring(url.lastIndexOf("/")).replaceAll("/", "").replaceAll(".html", "");
			String path = PathUtils.BOOK_PATH+"encrypt/"+book.getDomainID()+File.separator+folderName;
			return path;
		}
		
		//半加密升级判断
	    private boolean isSemiEncrypt(String version,String semiEncryptVersion){
	    	 // Only the part after the first dot is compared, as a number. "2.10" against "2.9"
	    	 // compares 10 with 9 and returns true, and a version with no dot counts as 0.
	    	 if(semiEncryptVersion == null || semiEncryptVersion.length() == 0){
	    		 return false;
	    	 }
	    	 
			 // 拿.后面的版本进行比较
	    	
			 Double oa  = Double.valueOf((version.indexOf(".")!=-1?version.split("\\.")[1]:"0"));
			 Double ob  = Double.valueOf((semiEncryptVersion.indexOf(".")!=-1?semiEncryptVersion.split("\\.")[1]:"0"));
			 
			 if(oa>ob){
				 return true;
			 }
			 return false;
	    }

}
