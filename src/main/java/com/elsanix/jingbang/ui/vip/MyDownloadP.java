package com.elsanix.jingbang.ui.vip;

import android.support.v4.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.mutils.network.HttpBack;
import com.elsanix.jingbang.beans.BaseBean;
import com.elsanix.jingbang.ui.PresenterBase;
import com.elsanix.jingbang.utils.NetworkUtils;

/**
 * 我的下载: asks the server for the items of the finished downloads.
 */
public class MyDownloadP extends PresenterBase {

	private MyDownLoadFace face;

	public MyDownloadP(MyDownLoadFace face, FragmentActivity activity) {
		this.face = face;
		setActivity(activity);
	}

	/**
	 * @param articleIds the ids joined with commas, e.g. "3,7"
	 */
	public void getDownloadList(String articleIds) {
		// The ids go to the server exactly as given; an empty string is sent as it is.
		NetworkUtils.getNetworkUtils().getDownloadList(articleIds, new HttpBack<String>() {
			@Override
			public void onSuccess(String result) {
				BaseBean bean = JSONObject.parseObject(result, BaseBean.class);
				// A reply that does not parse passes null on to the screen.
				face.getDownLoad(bean == null ? null : bean.getData());
			}

			@Override
			public void onFailure(String tag, String msg) {
				// 下载的文件离线也能看, so a failed look-up is not shown
			}
		});
	}

	public interface MyDownLoadFace {
		/** the items' JSON (the reply's data) */
		void getDownLoad(String des);
	}
}
