package com.elsanix.jingbang.utils;

import com.elsanix.jingbang.MyApplication;
import com.elsanix.jingbang.R;

/**
 * 共同点
 * 
 */
public interface Colans {

    /** 图片与媒体的服务器地址, from the resource img_path */
    String imgPath = MyApplication.getInstance().getString(R.string.img_path);
}
