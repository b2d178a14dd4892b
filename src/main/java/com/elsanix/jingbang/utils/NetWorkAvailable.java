/*
 * Static shortcut to AppUtils.isNetworkAvailable, true only with a connected active network.
 */
package com.elsanix.jingbang.utils;

import android.content.Context;

/**
 * 判断网络是否可用
 */
public class NetWorkAvailable {

    public static boolean isNetworkAvailable(Context context) {
        return AppUtils.getInstance().isNetworkAvailable(context);
    }
}
