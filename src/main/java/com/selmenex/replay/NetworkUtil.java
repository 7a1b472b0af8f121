/*
 * Reports whether the device has a usable connection. That is true when ConnectivityManager's
 * active network is connected, or when Wi-Fi is on and holds a non-zero IP address.
 */
package com.selmenex.replay;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 网络相关的工具类
 */
public class NetworkUtil {
	/**
	 * 检测是否已经连网
	 */
	public static boolean isNetWork(Context context) {
		if (isNetworkActive(context)||isWifiActive(context)) {
			return true;
		}
		return false;
	}
	/**
	 * 描述：判断wifi是否打开并已连接上AP
	 */
	private static boolean isWifiActive(Context context) {
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo mWifiInfo = wifiManager.getConnectionInfo();
		// An IP of 0 means no address, so Wi-Fi that is enabled but not associated counts as
		// offline.
		int ipAddress = mWifiInfo == null ? 0 : mWifiInfo.getIpAddress();
		if (wifiManager.isWifiEnabled() && ipAddress != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断网络是否连接
	 */
	private static boolean isNetworkActive(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
			if (netWorkInfo != null && netWorkInfo.isConnected()) {
				return true;
			}
		}
		return false;
	}
}
