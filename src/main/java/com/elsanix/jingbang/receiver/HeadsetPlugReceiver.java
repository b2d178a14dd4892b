/*
 * Reacts to headset plug broadcasts by sending a play or pause command to MediaPlaybackService
 * through startService.
 */
package com.elsanix.jingbang.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elsanix.jingbang.ui.service.MediaPlaybackService;

/**
 * Listens for Headset Plug, then pauses or plays music
 * 
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {
	private boolean mIsHeadSetPlugged;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
			// The state extra is 0 when unplugged and 1 when plugged. A missing extra gives -1 and
			// falls to the default case, so nothing is sent.
			int state = intent.getIntExtra("state", -1);
			switch (state) {
			case 0:// 未插入
				mIsHeadSetPlugged = false;
				pause(context);
				break;
			case 1:// 已插入
				mIsHeadSetPlugged = true;
				play(context);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * play and pause use the same action and differ only in the value of the command extra.
	 */
	private void play(Context context) {
		Intent i = new Intent(context, MediaPlaybackService.class);
		i.setAction("com.fbm.music.musicservicecommand");
		i.putExtra("command", "play");
		context.startService(i);
	}

	private void pause(Context context) {
		Intent i = new Intent(context, MediaPlaybackService.class);
		i.setAction("com.fbm.music.musicservicecommand");
		i.putExtra("command", "pause");
		context.startService(i);
	}
}
