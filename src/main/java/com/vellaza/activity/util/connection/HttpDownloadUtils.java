/*
 * Downloads a JSONArray of archive URLs one after another into the book's encrypt folder,
 * unzipping each one and reporting to a Handler with DOWNLOAD_SUC, DOWNLOAD_ING or DOWNLOAD_FAIL.
 * download(parentName, items) checks the list and the network, then starts the indexed download at
 * 0. Each success unzips that file and then starts the next index, so files run strictly in order
 * and DOWNLOAD_SUC is sent only after the last one. The encrypted overload first sets isEncrypt,
 * isMix, isToc, bookID and encryptType, and these flags choose the unzip target in getfolderPath.
 * A failure ends the chain with DOWNLOAD_FAIL.
 */
package com.vellaza.activity.util.connection;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.vellaza.R;
import com.vellaza.activity.util.DownloadUtils;
import com.vellaza.activity.util.PathUtils;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.ZipUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 课程下载工具类
 */
public class HttpDownloadUtils {
	
	public final static int DOWNLOAD_SUC = 1;
	public final static int DOWNLOAD_ING = 2;
	public final static int DOWNLOAD_FAIL = 3;
	
	private Context context;
	/**
	 * Kept so that each success callback can read the next URL by index.
	 */
	private JSONArray items = null;
	private Handler handler = null;
	/* 是否解压到以文件名命名的加密目录 [ 是:true , 否:false , 默认否 ] */
	private boolean isEncrypt = false;
	/* 是否混排资源下载 [ 下载mix资源:true , 不下载mix资源:false ] */
	private boolean isMix = false;
	/* 是否解压为toc格式 [ 解压为toc格式:true , 不解压toc格式:false ] */
	private boolean isToc = false;
	
	private String bookID = "";
	private String encryptType = "";
	
	/**
	 * Progress messages carry this shared bundle, and its index, length and schedule keys are
	 * overwritten on each update.
	 */
	private Message msg = null;
	private Bundle bundle = new Bundle();

	public HttpDownloadUtils(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		msg = handler.obtainMessage();
	}

	/**
	 * 普通下载
	 * 
	 * @param items
	 */
	public void download(final String parentName, final JSONArray items) {
		this.items = items;
		// A null or empty list returns silently, and no handler message is sent.
		if ( (items == null) || (items.length() == 0) ) {
			return;
		}
		HttpConnectionUtils connectionUtils = new HttpConnectionUtils(context);
		if ( connectionUtils.isConnect() ) {
			try {
				// Only the first URL is checked for emptiness; later entries are read without that
				// check.
				String url = items.getString(0);
				if (url != null && url.length() != 0) {
					download( parentName , url , 0 , items.length() );
				} else {
					Toast.makeText(context, R.string.connection_resource_none, Toast.LENGTH_SHORT).show();
					handler.sendEmptyMessage(DOWNLOAD_FAIL);
				}
			} catch (JSONException e) {
				// A JSON error here is only printed, and the handler gets no message.
				e.printStackTrace();
			}
		} else {
			Toast.makeText(context, R.string.connection_close, Toast.LENGTH_SHORT).show();
			handler.sendEmptyMessage(DOWNLOAD_FAIL);
		}
	}

	/**
	 * 加密下载
	 * 
	 * @param items
	 */
	public void download(String parentName, JSONArray items, boolean isEncrypt, boolean isMix, boolean isToc, String bookID, String encryptType) {
		// These fields stay set on the instance, so later plain download calls on it reuse them.
		this.isEncrypt = isEncrypt;
		this.isMix = isMix;
		this.isToc = isToc;
		this.bookID = bookID;
		this.encryptType = encryptType;
		download(parentName, items);
	}

	/**
	 * 下载第index个文件, 成功后继续下载下一个
	 */
	public void download(final String parentName, final String url , final int index , final int length) {
		String fileName = url.substring(url.lastIndexOf("/")).replaceAll("/", "");
		DownloadUtils download = new DownloadUtils(context);

		final String encryptSuffix = VellaZaUtils.getEncryptSuffix(context);
		// The download target is PathUtils.BOOK_PATH plus "encrypt/" and an optional parent
		// folder; getFilePath and getfolderPath build the matching paths without BOOK_PATH for
		// ZipUtils.
		String folderPath = PathUtils.BOOK_PATH + "encrypt/";
		if (parentName != null) {
			folderPath += parentName + File.separator;
		}
		download.download( url , folderPath, fileName , new HttpRequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// The unzip finishes before the next download starts, because both run inside this
				// callback.
				ZipUtils.upZipFile(getFilePath(parentName , fileName), getfolderPath(parentName , fileName , index , length) , encryptSuffix , isToc , context , bookID , encryptType);
				if (index + 1 == length) {
					handler.sendEmptyMessage( DOWNLOAD_SUC );
				}
				// Chains to the next URL; with length 3, indexes 0 and 1 start the next file and
				// index 2 ends with DOWNLOAD_SUC.
				if ( (index + 1) < length ) {
					try {
						String url = (String) items.get(index+1);
						Log.d("ts_download" , url);
						download( parentName , url , index+1 , length );
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				Log.d("下载进度:", "下载进度："+current+" / "+total+" | ："+(index+1)+"/"+length );
				// Long division, then widened to double: current 150 of total 300 gives 15000 /
				// 300 = 50.0; an unknown total of 0 reports 0.
				double schedule = total > 0 ? (current * 100) / total : 0;
				// obtainMessage returns a message, so this check passes and each update sends a
				// new Message carrying the same bundle.
				if ( handler.obtainMessage( msg.what, msg.obj) != null) {
					msg = new Message();
				}
				bundle.putInt("index" , index);
				bundle.putInt("length" , length);
				bundle.putDouble("schedule" , schedule);
				msg.setData(bundle);
				msg.what = DOWNLOAD_ING;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(HttpException exception, String paramString) {
				// Exception code 0 shows the timeout text, 404 the missing-resource text, 503 the
				// no-service text, and anything else the generic error; every case then sends
				// DOWNLOAD_FAIL and stops the chain.
				if (exception != null && exception.getExceptionCode() == 0) {
					Toast.makeText(context, R.string.connection_timeout, Toast.LENGTH_SHORT).show();
				} else if (exception != null && exception.getExceptionCode() == 404) {
					Toast.makeText(context, R.string.connection_resource_none, Toast.LENGTH_SHORT).show();
				} else if (exception != null && exception.getExceptionCode() == 503) {
					Toast.makeText(context, R.string.connection_none, Toast.LENGTH_SHORT).show();
				} else if (exception != null) {
					Toast.makeText(context, R.string.connection_error, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, R.string.connection_error, Toast.LENGTH_SHORT).show();
				}
				handler.sendEmptyMessage(DOWNLOAD_FAIL);
			}
		});
	}

	/**
	 * 获取文件路径
	 */
	private String getFilePath(String parentName , String fileName) {
		// For example, parent "p" and "b.zip" give "encrypt/p/b.zip", and no parent gives
		// "encrypt/b.zip".
		String filePath = "encrypt/" + fileName;
		if (parentName != null) {
			filePath = "encrypt/" + parentName + File.separator + fileName;			
		}
		return filePath;
	}
	
	/**
	 * 获取文件夹路径
	 */
	private String getfolderPath(String parentName , String fileName , int index , int length) {
		// Later checks override earlier ones: isToc wins over isEncrypt, and with no flag set the
		// result stays null.
		String folderPath = null;
		String basePath = parentName != null ? "encrypt/" + parentName + File.separator : "encrypt/";
		if (isEncrypt) {
			// With isEncrypt, parent "p" and "b.zip", the target is "encrypt/p/b".
			folderPath = basePath + fileName.replace(".zip", "");
		}
		if (isToc) {
			folderPath = basePath + "tocs/";
		}
		// [ 混排资源的最后一个文件解压到tocs下 ]
		if ( isMix && (index+1) == length ) {
			folderPath = basePath + "tocs/";
		}
		return folderPath;
	}

}
