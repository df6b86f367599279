/*
 * Keeps one process-wide cookie store. saveCookie parses a Set-Cookie header into a name-value map
 * and a "Cookie" string, getCookies hands that string to HTTP callers, and synCookies copies it
 * into the WebView cookie manager for the configured server. The parsing rules depend on the site
 * ID that is read once, when the single instance is built.
 */
package com.vellaza.activity.util;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.vellaza.R;

import java.util.HashMap;
import java.util.Map;

public class CookieUtils {

	/**
	 * Created by the first getInstance call, which also fixes the context and site ID for all
	 * later callers.
	 */
	private static CookieUtils cookieUtils = null;

	private Context context;

	/**
	 * Cookie信息
	 */
	private String cookies = "";
	
	private String cookiesStr;
	
	/**
	 * Cookie容器
	 */
	private Map<String, String> CookieContiner = new HashMap<String, String>();
	
	private String siteID = "";
	
	public CookieUtils(Context context) {
		this.context = context;
		siteID = VellaZaUtils.getSiteID(context);
	}

	/**
	 * 单例对象
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized CookieUtils getInstance(Context context) {
		// synchronized so that concurrent first calls create only one instance; later calls ignore
		// their context argument.
		if (cookieUtils == null) {
			cookieUtils = new CookieUtils(context);
		}
		return cookieUtils;
	}

	/**
	 * 保存Cookie
	 * 
	 * @param param
	 */
	public void saveCookie(Map<String, String> param) {
		if (param == null) {
			return;
		}
		String cookie = param.get("Set-Cookie");
		if (cookie == null || cookie.length() == 0) {
			return;
		} else {
			cookiesStr = cookie;
			// Example: "JSESSIONID=abc; Path=/" gives key "JSESSIONID" with value "abc" and key
			// "Path" with value "/"; the limit of 2 keeps any further '=' inside the value, and a
			// part without '=' gets an empty value.
			String[] cookievalues = cookiesStr.split(";");
			for (int j = 0; j < cookievalues.length; j++) {
				String[] keyPair = cookievalues[j].split("=", 2);
				String key = keyPair[0].trim();
				String value = keyPair.length > 1 ? keyPair[1].trim() : "";
				
				// Each call appends to the stored "Cookie" entry, so "JSESSIONID=a" and then the
				// second cookie "=b" build "JSESSIONID=a;…=b", and repeated saves keep it growing.
				// A JSESSIONID pair also reaches the else branch below, so it is stored under its
				// own name too.
				if(siteID.equals("nanjing")){	//nanjing 站点的Cookie做兼容处理，拼接 JSESSIONID 和负载均衡的Cookie
					if("JSESSIONID".equals(key)){
						String cookieStr = "JSESSIONID="+value;
						if (CookieContiner.containsKey("Cookie")) {
							cookie = CookieContiner.get("Cookie");
							cookie += ";" + cookieStr;
						} else {
							cookie = cookieStr;
						}
						CookieContiner.put("Cookie", cookie);
						cookies = cookie;
					}
					
					if("BIGipServerPool_HuiXueWang-Web".equals(key)){
						String cookieStr = "BIGipServerPool_HuiXueWang-Web="+value;
						if (CookieContiner.containsKey("Cookie")) {
							cookie = CookieContiner.get("Cookie");
							cookie += ";" + cookieStr;
						} else {
							cookie = cookieStr;
						}
						CookieContiner.put("Cookie", cookie);
						cookies = cookie;
					}else{
						CookieContiner.put(key, value);
					}
				}else{
					// Other sites replace the "Cookie" entry with only the latest JSESSIONID.
					if("JSESSIONID".equals(key)){
						String cookieStr = "JSESSIONID="+value;
						CookieContiner.put("Cookie", cookieStr);
						cookies = cookieStr;
					}else{
						CookieContiner.put(key, value);
					}
				}
			}
		}
	}
	
	/** 
     * 同步一下cookie 
     *  
     * @param url 
     */  
    @SuppressWarnings("deprecation")
	public void synCookies(String url) {
        // createInstance has to run before CookieSyncManager.getInstance is called below.
        CookieSyncManager.createInstance(context);  
        CookieManager cookieManager = CookieManager.getInstance();  
        cookieManager.setAcceptCookie(true);  
        // Cookies are set for the server named by the book_pic_server_id resource, whatever url is
        // passed.
        cookieManager.setCookie(context.getResources().getString(R.string.book_pic_server_id), cookies);
        CookieSyncManager.getInstance().sync();
        Log.d("开始请求WebView", "cookie已同步");
    } 

	public String getCookies() {
		return cookies;
	}

	public Map<String, String> getCookieMsg() {
		// Returns the live map, so changes made by callers act on the store itself.
		return CookieContiner;
	}

	public void clearCookieMsg() {
		CookieContiner.clear();
	}
}
