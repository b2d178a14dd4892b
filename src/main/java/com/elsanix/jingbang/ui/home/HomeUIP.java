/*
 * Loads the home channel subscriptions and passes the data string to HomeUIface.setProgramasData,
 * but only when the parsed BaseBean reports status true. When the network is down or the request
 * fails, it falls back to the last response stored under the shared key "homeSubscribes". A
 * successful response is stored under that key before it is parsed.
 */
package com.elsanix.jingbang.ui.home;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.mutils.MUtils;
import com.lidroid.mutils.network.HttpBack;
import com.elsanix.jingbang.beans.BaseBean;
import com.elsanix.jingbang.ui.PresenterBase;
import com.elsanix.jingbang.utils.AppUtils;
import com.elsanix.jingbang.utils.NetworkUtils;

/**
 * 首页presenter
 * 
 */
public class HomeUIP extends PresenterBase {
	/**
	 * Callback that receives the data field of a BaseBean whose status is true.
	 */
	private HomeUIface face;

	public HomeUIP(HomeUIface facei, FragmentActivity activity) {
		super();
		this.face = facei;
		this.setActivity(activity);
	}

	public void getSubscribes(String type) {
		if (!AppUtils.getInstance().isNetworkAvailable(getActivity())) {
			// An empty default means nothing has been cached yet; then no callback fires and the
			// screen keeps its placeholder page.
			String result = MUtils.getMUtils().getShared("homeSubscribes", "");
			if (!TextUtils.isEmpty(result)) {
				BaseBean bean = JSONObject.parseObject(result, BaseBean.class);
				if (bean.isStatus()) {
					face.setProgramasData(bean.getData());
				}
			}
		} else {
			NetworkUtils.getNetworkUtils().getSubscribe(type, new HttpBack<String>() {
				@Override
				public void onSuccess(String result) {
					// The raw response is stored before the status check, so a response with
					// status false still replaces the cached copy.
					MUtils.getMUtils().setShared("homeSubscribes", result);
					BaseBean bean = JSONObject.parseObject(result, BaseBean.class);
					if (bean.isStatus()) {
						face.setProgramasData(bean.getData());
					}
				}

				@Override
				public void onFailure(String error, String msg) {
					super.onFailure(error, msg);
					String result = MUtils.getMUtils().getShared("homeSubscribes", "");
					if (!TextUtils.isEmpty(result)) {
						BaseBean bean = JSONObject.parseObject(result, BaseBean.class);
						if (bean.isStatus()) {
							face.setProgramasData(bean.getData());
						}
					}
				}

			});
		}
	}

	public interface HomeUIface {
		void setProgramasData(String programasData);
	}
}
