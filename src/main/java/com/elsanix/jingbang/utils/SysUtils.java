/*
 * Returns the default display's width in pixels, read through the given Context's window service.
 */
package com.elsanix.jingbang.utils;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public class SysUtils {

    /**
     *
     * Description:获取手机屏幕宽度
     *
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
        return d.getWidth();
    }
}
