/*
 * Gives a shared XNetUtils, created on first use by getNetUtils. It is a MUtilsHttpUtils set up
 * for BaseBean replies and GET requests with the values 10000, 100L and true.
 */
package com.elsanix.jingbang.network;

import com.lidroid.mutils.network.MUtilsHttpUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.elsanix.jingbang.beans.BaseBean;

public class XNetUtils extends  MUtilsHttpUtils<BaseBean> {
	
	private static XNetUtils netUtils;

	public static XNetUtils getNetUtils() {
		if (netUtils == null)
			netUtils = new XNetUtils();
		return netUtils;
	}

	public XNetUtils() {
		super(BaseBean.class, 10000, 100L, HttpRequest.HttpMethod.GET,true);
	}
}
