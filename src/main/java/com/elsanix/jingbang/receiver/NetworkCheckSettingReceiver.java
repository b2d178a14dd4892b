/*
 * Reads the ifCheckNetworkState boolean from each broadcast, logs it, and hands it to the subclass
 * through getNetDataSetting.
 */
package com.elsanix.jingbang.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lidroid.mutils.utils.Log;

/**
 * 网络设置的监听器
 */
public abstract class NetworkCheckSettingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast without the extra counts as false.
		boolean ifCheckNetdataSetting = intent.getBooleanExtra("ifCheckNetworkState", false);

		Log.d("afsw_wifi", "ifCheckNetdataSetting:" + ifCheckNetdataSetting);
		getNetDataSetting(ifCheckNetdataSetting);
	}

	/**
	 * Package-private, so only subclasses inside this package can implement it.
	 */
	abstract void getNetDataSetting(boolean ifCheckNetdataSetting);
}
