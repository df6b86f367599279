/*
 * Static helpers that report device identity, phone brand, model and OS version, and a local IPv4
 * address.
 */
package com.vellaza.activity.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceUtil {
	
	/**
	 * 获取设备DeviceID
	 * 
	 * @param context
	 * @return
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A null device ID becomes an empty string, so callers never get null from this method.
		String szImei = tm.getDeviceId();
		szImei = (szImei == null) ? "" : szImei;
		return szImei;
	}

	/**
	 * 获取手机品牌
	 * 
	 * @return
	 */
	public static String getPhoneBrand() {
		return Build.BRAND ;
	}

	/**
	 * 获取手机型号
	 * 
	 * @return
	 */
	public static String getPhoneModel() {
		return Build.MODEL ;
	}
	
	/**
	 * 获取手机系统版本号
	 * 
	 * @return
	 */
	public static  String getBuildVersion() {
		return Build.VERSION.RELEASE ;
	}

	/**
	 * Returns the first non-loopback IPv4 address of any interface other than usbnet0, in
	 * enumeration order; it returns an empty string when there is none or when a SocketException
	 * occurs.
	 */
	public static String getLocalIpAddress() {
		String IP = "";
		try { 
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface inf = (NetworkInterface) en.nextElement();
				if(!inf.getName().equals("usbnet0")){
					for (Enumeration<InetAddress> enumIpAddr = inf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
							IP = inetAddress.getHostAddress().toString();
							return IP;
						} 
					}    
				}
			}
		} catch (SocketException ex) { 
			ex.printStackTrace(); 
		}    
		return IP;
	}
}
