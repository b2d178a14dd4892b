/*
 * Abstract receiver whose subclass gets a plain Wi-Fi connected flag from each broadcast. The flag
 * comes from the intent when the intent settles the question, and is otherwise read back from
 * ConnectivityManager; the class registers nothing itself, so its owner chooses the actions.
 */
package com.elsanix.jingbang.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * 网络连接变化的监听器：收到连接或 Wi-Fi 状态的广播后，把 Wi-Fi 是否已连接告诉 onWifiStateChange。
 */
public abstract class NetworkConnectChangedReceiver extends BroadcastReceiver {
	private Context context;

	public NetworkConnectChangedReceiver(Context context) {
		this.context = context;
	}

	/**
	 * 当前 Wi-Fi 是否已连接
	 */
	public boolean isWifiConnected() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean wifiConnected;
		int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
		NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
		// Wi-Fi being switched off, or switching off, means disconnected without asking the
		// system.
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())
				&& (wifiState == WifiManager.WIFI_STATE_DISABLED || wifiState == WifiManager.WIFI_STATE_DISABLING)) {
			// Wi-Fi 被关闭
			wifiConnected = false;
		} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction()) && info != null) {
			wifiConnected = info.isConnected();
		} else {
			// Any other broadcast, such as a connectivity change or a network-state change without
			// info, falls back to querying the Wi-Fi network directly.
			wifiConnected = isWifiConnected();
		}
		onWifiStateChange(wifiConnected);
	}

	/**
	 * 每次收到广播都会调用，由持有者比较前后状态
	 */
	public abstract void onWifiStateChange(boolean isWifiConnected);
}
