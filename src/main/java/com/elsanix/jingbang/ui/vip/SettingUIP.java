/*
 * Fetches version info through NetworkUtils and hands each successful VersionBean to the
 * SettingActivityface given at construction. A failure reaches onFailure, which does nothing.
 */
package com.elsanix.jingbang.ui.vip;

import android.support.v4.app.FragmentActivity;

import com.lidroid.mutils.network.HttpBack;
import com.lidroid.mutils.utils.Utils;
import com.elsanix.jingbang.beans.VersionBean;
import com.elsanix.jingbang.ui.PresenterBase;
import com.elsanix.jingbang.utils.NetworkUtils;

public class SettingUIP extends PresenterBase{

	private SettingActivityface face;
	public SettingUIP(SettingActivityface face,FragmentActivity activity) {
		this.face = face;
		this.setActivity(activity);
	}
	// 版本更新
	public void getversionupdate() {
		// A progress dialog is shown before the request; no callback here dismisses it.
		Utils.getUtils().showProgressDialog(getActivity());
		NetworkUtils.getNetworkUtils().getVersion(new HttpBack<VersionBean>() {
			@Override
			public void onSuccess(VersionBean v) {
				face.getNewVersion(v);
			}
			@Override
			public void onFailure(String error, String msg) {
			}
		});
	}
	
	/**
	 * Implemented by SettingUI, which keeps the reply for its version row.
	 */
	public interface SettingActivityface{
		String getNewVersion(VersionBean t);
	}
}
