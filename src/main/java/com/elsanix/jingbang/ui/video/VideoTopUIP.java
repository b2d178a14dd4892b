/*
 * Uploads the chosen channel ids through NetworkUtils and closes the hosting activity only on
 * success; a failure shows the server's message and leaves the screen open.
 */
package com.elsanix.jingbang.ui.video;

import android.support.v4.app.FragmentActivity;

import com.lidroid.mutils.network.HttpBack;
import com.elsanix.jingbang.ui.PresenterBase;
import com.elsanix.jingbang.utils.NetworkUtils;

public class VideoTopUIP extends PresenterBase {

	private TopNewGridVideoface face;

	public VideoTopUIP(TopNewGridVideoface face, FragmentActivity activity) {
		this.face = face;
		setActivity(activity);

	}

	/**
	 * progarams is the comma-terminated id list built by VideoTopGridUI; onHttpOver does nothing,
	 * so onSuccess is the only path that finishes.
	 */
	public void getUserProgramas(String type, String progarams) {
		NetworkUtils.getNetworkUtils().getUserProgramas(application.getC(),
				type, progarams, new HttpBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						getActivity().finish();
					}

					@Override
					public void onFailure(String error, String msg) {
						makeText(msg);
					}

					@Override
					public void onHttpOver() {
					}
				});
	}

	public interface TopNewGridVideoface {

	}
}
