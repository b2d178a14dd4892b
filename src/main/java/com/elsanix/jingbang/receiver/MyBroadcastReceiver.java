/*
 * Registers itself for four system broadcasts through the context given at construction and turns
 * each into one call on the listener. startObserver must come before endObserver, and each start
 * needs exactly one end, since unregisterReceiver throws IllegalArgumentException for a receiver
 * that is not registered.
 */
package com.elsanix.jingbang.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 屏幕状态与Home键监听: screen on, screen off, unlock and the Home key, told to one listener.
 */
public class MyBroadcastReceiver extends BroadcastReceiver {
	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

	private Context mContext;
	private ScreenStateListener mScreenStateListener;

	public MyBroadcastReceiver(Context context) {
		mContext = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// After endObserver the listener is null, so a broadcast still in flight is dropped.
		if (mScreenStateListener == null || action == null) {
			return;
		}
		if (Intent.ACTION_SCREEN_ON.equals(action)) {
			mScreenStateListener.onScreenOn();
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			mScreenStateListener.onScreenOff();
		} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
			mScreenStateListener.onUserPresent();
		} else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)
				&& SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY))) {
			// Close-system-dialogs is also sent for other reasons; only the "homekey" reason
			// reaches onHomePressed.
			mScreenStateListener.onHomePressed();
		}
	}

	/** 开始监听 */
	public void startObserver(ScreenStateListener listener) {
		mScreenStateListener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// Screen on and off are delivered only to receivers registered in code like this, not to
		// ones declared in the manifest.
		mContext.registerReceiver(this, filter);
	}

	/** 停止监听 */
	public void endObserver() {
		mContext.unregisterReceiver(this);
		mScreenStateListener = null;
	}

	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();

		void onUserPresent();

		void onHomePressed();
	}
}
