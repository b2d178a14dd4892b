/*
 * Initialises the shared Universal Image Loader with its default configuration.
 */
package com.elsanix.jingbang.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 初始化ImageLoader
 */
public class ImageLoaderUtils {

	public static void initImageLoader(Context context) {
		// The guard makes repeated calls from several places harmless.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		}
	}
}
