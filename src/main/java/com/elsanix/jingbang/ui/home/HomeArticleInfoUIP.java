/*
 * Sends a share request whose type, status, link and title come from a face the caller supplies.
 * It closes any open dialog first and shows the server message if the request fails.
 */
package com.elsanix.jingbang.ui.home;

import android.support.v4.app.FragmentActivity;

import com.lidroid.mutils.network.HttpBack;
import com.lidroid.mutils.utils.Utils;
import com.elsanix.jingbang.ui.PresenterBase;
import com.elsanix.jingbang.utils.NetworkUtils;

/**
 * 
 * UIP入口
 * 
 */
public class HomeArticleInfoUIP extends PresenterBase {

	private HomeArticleInfoface face;

	private HomeArticleInfoUIP presenter;

	public HomeArticleInfoUIP(HomeArticleInfoface face, FragmentActivity activity) {
		this.face = face;
		this.setActivity(activity);
	}

	public interface HomeArticleInfoface {
		public String getShareType();
		public String getStatus();
		public String getLink();
		public String getShareTitle();
	}

	/**
	 * 分享功能
	 */
	public void getShare() {
		// Closes any dialog still open before the share request starts.
		Utils.getUtils().dismissDialog();
		// The face getters are read at call time, so the request uses whatever values the caller
		// holds right now.
		NetworkUtils.getNetworkUtils().getShare(face.getShareType(),
				face.getStatus(), face.getLink(),
				face.getShareTitle(), new HttpBack<String>() {

					@Override
					public void onSuccess(String result) {

						face.getLink();
						face.getShareTitle();
						face.getShareType();
						face.getStatus();

					}

					@Override
					public void onFailure(String tag, String msg) {
						// Shows the failure message from the request as a toast.
						makeText(msg);

					}

					@Override
					public void onHttpOver() {

					}
				});

	}

}
