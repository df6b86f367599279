/*
 * Writes the bundled raw players resource to baseplayers.zip under the book encrypt folder. It
 * then hands that zip and the callback to ZipUtils.upZipFile. Everything runs on the calling
 * thread, and failures are only logged.
 */
package com.vellaza.db.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.vellaza.R;
import com.vellaza.activity.util.PathUtils;
import com.vellaza.activity.util.UnzipCallBack;
import com.vellaza.activity.util.ZipUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressLint("HandlerLeak")
public class PlayerService {

	private Context context = null;
	public static final int PLAYER_UNZIP_OVER = 10001;
	private UnzipCallBack callback = null;
	
	public PlayerService(Context context,UnzipCallBack callback) {
		this.context = context;
		this.callback = callback;
	}

	
	/*
	 * 解压player
	 */
	public void unZipBasePlayerResource(){
		Log.d("playerservice", "player解压开始了~");
		// The raw stream is closed by inputstreamToFile, or here if creating the folder or file
		// fails.
		InputStream ins = context.getResources().openRawResource(R.raw.players);
		try {
			String rootPath = PathUtils.BOOK_PATH+"encrypt/";
			
			//创建文件夹
			makeRootDirectory(rootPath);
			
			File file = new File(rootPath+"baseplayers.zip");
			if(!file.exists()){
				file.createNewFile();
			}
			inputstreamToFile(ins,file);
		} catch (IOException e) {
			e.printStackTrace();
			closeQuietly(ins);
		}
	}
	
	
	//将InputStream中的数据写入文件后解压
	private void inputstreamToFile(InputStream ins,File file) {
		OutputStream os = null;
		try {
			// FileOutputStream truncates an existing zip, so each call writes a fresh copy.
			os = new FileOutputStream(file);
			int bytesRead = 0;
			byte[] buffer = new byte[8192];
			while ((bytesRead = ins.read(buffer, 0, 8192)) != -1) {
				os.write(buffer, 0, bytesRead);
			}
			// Both streams are closed before unzipping. If the copy fails, they are closed quietly
			// and nothing is unzipped.
			os.close();
			ins.close();
		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(os);
			closeQuietly(ins);
			return;
		}
		Log.d("playerservice",file.getAbsolutePath());
		ZipUtils.upZipFile(file,callback);
	}
	
	
	/**
	 * Ignores null and only logs a failed close, so cleanup never throws.
	 */
	private void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// 判断路径是否存在，不存在则创建文件夹
	private void makeRootDirectory(String path) {
		// mkdirs also creates missing parent folders, and any exception is only logged.
		try {
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	

}
