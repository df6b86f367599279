/*
 * Downloads from and uploads to the configured download server with xUtils HttpUtils. Each request
 * sends the cookie string from the shared CookieUtils as a Cookie header, so it depends on
 * saveCookie having run first. Paths passed in are appended to serverURL.
 */
package com.vellaza.activity.util;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.vellaza.R;
import com.vellaza.activity.util.connection.HttpRequestCallBack;
import com.vellaza.volley.VellaZaQequest;

import java.io.File;

/**
 * 上传下载工具类
 */
public class DownloadUtils {
	
	private Context context;
	
	private String serverURL;

	public DownloadUtils(Context context){
		this.context = context;
		serverURL = VellaZaQequest.getUrlFromResources(this.context, R.string.download_server_id);
	}
	
	/**
	 * 文件下载
	 * @param url
	 * @param savePath
	 * @param fileName
	 * @param callBack
	 */
	public void download(String url,final String savePath,String fileName, RequestCallBack<File> callBack){
		// Ensures one slash at the join: "a/b.pdf" becomes serverURL + "/a/b.pdf". upload adds no
		// slash, so its path has to carry its own.
		if(!url.startsWith("/")){
			url = "/" + url;
		}
		
		HttpUtils http = new HttpUtils();
		// The stored cookies are sent as a Cookie header, as in upload.
		RequestParams params = new RequestParams();
		params.addHeader("Cookie", CookieUtils.getInstance(context).getCookies());
		
		File folder = new File(savePath);
		if(!folder.exists()){
			// mkdirs also creates any missing parent folders.
			folder.mkdirs();
		}
		
		// 删除本地存在的文件
		File tempFile = new File(folder + File.separator + fileName);
		if (tempFile.exists()) {
			// The old file is renamed to a timestamp-suffixed name before it is deleted, which
			// frees the target name for the new download.
			File file = new File(tempFile.getAbsolutePath()+System.currentTimeMillis());
			tempFile.renameTo(file);
			file.delete();
		}
		
		if(callBack == null ){
			// A default callback is used when none is given.
			callBack = new HttpRequestCallBack<File>();
		}
		
		
		Log.d("下载:", "下载地址："+serverURL + url);
		
		http.download(serverURL + url, folder+File.separator+fileName, params, false, true, callBack);
	}
	

	/**
	 * 文件上传
	 * 
	 * @param params
	 * @param uploadUrl
	 * @param callBack
	 */
	public <T> void upload(RequestParams params, String uploadUrl,RequestCallBack<T> callBack) {
		HttpUtils http = new HttpUtils();
		
		// The header is added to the caller's own RequestParams object.
		params.addHeader("Cookie", CookieUtils.getInstance(context).getCookies());
		if(callBack == null ){
			callBack = new HttpRequestCallBack<T>();
		}
		
		http.send(HttpRequest.HttpMethod.POST,serverURL + uploadUrl, params, callBack);
	}
	
}
