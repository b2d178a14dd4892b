/*
 * Sends an update through getUdpInfo with type "6" and the path supplied by the face. On success
 * it asks the face to reload its data, and on failure it shows the server message as a toast. The
 * progress dialog opened at the start is closed in onHttpOver.
 */
package com.elsanix.jingbang.ui.vip;

import android.support.v4.app.FragmentActivity;

import com.lidroid.mutils.network.HttpBack;
import com.lidroid.mutils.utils.Utils;
import com.elsanix.jingbang.ui.PresenterBase;
import com.elsanix.jingbang.utils.NetworkUtils;

public class UpdateUserInfoUIP extends PresenterBase {

	private UpdateUserInfoUIP presenter;
	private UpdateUserInfoface face;
	
	public UpdateUserInfoUIP(UpdateUserInfoface face, FragmentActivity activity) {
		this.face = face;
		this.setActivity(activity);
	}
	
	public interface UpdateUserInfoface{
		String path();
		void getData();
	}
	
	/**
	 * face.path() is read when the call is made, so the face must already have its path ready.
	 */
	public void UpdateImg(){
		Utils.getUtils().showProgressDialog(getActivity());
		NetworkUtils.getNetworkUtils().getUdpInfo("6",face.path(),new HttpBack<String>() {
			@Override
			public void onSuccess(String obj) {
				face.getData();
			}
			@Override
			public void onFailure(String error, String msg) {
				makeText(msg);
			}

			@Override
			public void onHttpOver() {
				// Closes the progress dialog that UpdateImg opened before sending the request.
				Utils.getUtils().dismissDialog();
			}
		});
	}
}
