/*
 * Wraps system services to answer device and process questions. A lazily created shared instance
 * handles network and device queries, and the static getProcessName finds this process's name by
 * its pid.
 */
package com.elsanix.jingbang.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.List;

/**
 * 设备与进程信息: network state, the device's maker and model, this process's name.
 */
public class AppUtils {
	private static AppUtils appUtils;

	public static AppUtils getInstance() {
		// The instance is created on first use without a lock, so two threads may each build one;
		// the class holds no state, so either serves.
		if (appUtils == null) {
			appUtils = new AppUtils();
		}
		return appUtils;
	}

	/** 是否联网 */
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null manager and the absence of an active network both count as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 手机厂商 */
	public String getVendor() {
		return Build.MANUFACTURER;
	}

	/** 手机型号 */
	public String getDevice() {
		return Build.MODEL;
	}

	/** 当前进程名 */
	public static String getProcessName(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		// getRunningAppProcesses may return null. When no entry carries this pid, the name comes
		// from Application.getProcessName instead.
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.pid == android.os.Process.myPid()) {
					return process.processName;
				}
			}
		}
		return Application.getProcessName();
	}
}
