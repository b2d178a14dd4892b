/*
 * Tracks whether wifi is connected and whether network checking is turned on, and publishes the
 * combined result to MyApplication.setIsNetworkUsable whenever either changes. Wifi changes come
 * from a system-registered NetworkConnectChangedReceiver. The checking flag starts from the shared
 * setting, and later changes arrive as local broadcasts. Both receivers are created in onCreate
 * and unregistered in onDestroy, and bound clients reach the service through NetWorkBinder.
 */
package com.elsanix.jingbang.receiver;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.lidroid.mutils.MUtils;
import com.lidroid.mutils.utils.Log;
import com.elsanix.jingbang.MyApplication;

public class NetworkStateService extends Service {
	private boolean wifiState;
	private boolean ifCheckNetworkState;
	private NetworkCheckSettingReceiver mNetworkCheckSettingReceiver;
	private NetworkConnectChangedReceiver mNetworkStateReceiver;

	/**
	 * The network counts as usable unless checking is on and wifi is off. wifiState false with
	 * ifCheckNetworkState true gives false; every other combination gives true.
	 */
	public boolean getWifiState() {
		Log.d("afsw_wifi", "wifiState:" + wifiState);
		Log.d("afsw_wifi", "ifCheckNetworkState:" + ifCheckNetworkState);
		if (wifiState) {
			return true;
		} else {
			if (ifCheckNetworkState) {
				return false;
			} else {
				return true;
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Only the exact stored text true enables checking; a missing or other value leaves it
		// off.
		this.ifCheckNetworkState = "true".equals(MUtils.getMUtils().getShared("ifCheckNetworkState"));
		Log.d("afsw_wifi", "init_ifCheckNetworkState:" + this.ifCheckNetworkState);

		if (this.mNetworkStateReceiver == null) {
			this.mNetworkStateReceiver = new NetworkConnectChangedReceiver(this) {
				@Override
				public void onWifiStateChange(boolean isWifiConnected) {
					// Wifi changes are tracked whether checking is on or not, so wifiState is
					// current when checking is turned on later.
					if (NetworkStateService.this.wifiState != isWifiConnected) {
						NetworkStateService.this.wifiState = isWifiConnected;
						((MyApplication) NetworkStateService.this.getApplication()).setIsNetworkUsable(NetworkStateService.this.getWifiState());
					}
					
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			registerReceiver(this.mNetworkStateReceiver, filter);
			// wifiState is seeded from the receiver right after registration, so getWifiState has
			// a value before any broadcast arrives.
			this.wifiState = this.mNetworkStateReceiver.isWifiConnected();
			Log.d("afsw_wifi", "init_wifiState:" + this.wifiState);
		}
		if (this.mNetworkCheckSettingReceiver == null) {
			this.mNetworkCheckSettingReceiver = new NetworkCheckSettingReceiver() {
				@Override
				void getNetDataSetting(boolean ifCheckNetdataSetting) {
					NetworkStateService.this.ifCheckNetworkState = ifCheckNetdataSetting;
					((MyApplication) NetworkStateService.this.getApplication()).setIsNetworkUsable(NetworkStateService.this.getWifiState());
				}
			};
			IntentFilter filter = new IntentFilter();
			// This action only arrives through LocalBroadcastManager, so senders must use the same
			// manager within this app.
			filter.addAction("com.elsanix.an.organism.IF_CHECK_NETWORK_STATE");

			LocalBroadcastManager.getInstance(this).registerReceiver(this.mNetworkCheckSettingReceiver, filter);
		}
	
		((MyApplication) getApplication()).setIsNetworkUsable(getWifiState());
	}

	@Override
	@Nullable
	public IBinder onBind(Intent intent) {
		// Each bind returns a new binder, but every one leads back to this same service instance.
		return new NetWorkBinder();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(this.mNetworkStateReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(this.mNetworkCheckSettingReceiver);
		stopSelf();
		super.onDestroy();
	}

	public class NetWorkBinder extends Binder {
		public NetWorkBinder() {
		}

		public NetworkStateService getService() {
			return NetworkStateService.this;
		}
	}
}
