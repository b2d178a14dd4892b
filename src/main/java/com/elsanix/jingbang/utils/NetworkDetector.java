/*
 * Same check as NetWorkAvailable, delegated to AppUtils; a null service or no active network
 * yields false.
 */
package com.elsanix.jingbang.utils;

import android.content.Context;

/**
 * 检测当前是否有可用网络
 */
public class NetworkDetector {

    /**
     * @return 有已连接的网络时返回 true
     */
    public static boolean detect(Context context) {
        return AppUtils.getInstance().isNetworkAvailable(context);
    }
}
