/*
 * It has a single method, which receives the finished bitmap for display.
 */
package com.lidroid.mutils.image;

import android.graphics.Bitmap;

/**
 * 图片加载完成的回调：ImageUtils 在主线程交回显示的图片（要求圆角时为圆角后的图片）。
 */
public interface ImageCallBack {
	void onImageCallBack(Bitmap bitmap);
}
