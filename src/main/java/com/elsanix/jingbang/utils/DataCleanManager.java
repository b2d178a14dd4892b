package com.elsanix.jingbang.utils;

import android.content.Context;

import com.elsanix.jingbang.MyApplication;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 缓存大小与清除: the app's cache folder (MyApplication.getPath()) and the context's internal and
 * external cache folders.
 */
public class DataCleanManager {

	/**
	 * 缓存总大小, e.g. "0K" (less than one kilobyte), "12.50KB", "3.20MB".
	 */
	public String getTotalCacheSize(Context context) throws Exception {
		long size = 0;
		// cacheDirs drops nested and repeated folders, so no file is counted twice.
		for (File dir : cacheDirs(context))
			size += getFolderSize(dir);
		return getFormatSize(size);
	}

	/** 清除缓存: everything inside the cache folders; the folders themselves stay */
	public void clearAllCache(Context context) {
		for (File dir : cacheDirs(context)) {
			File[] files = dir.listFiles();
			// listFiles is null for a missing or unreadable folder; that folder is skipped.
			if (files != null)
				for (File file : files)
					deleteFile(file);
		}
	}

	/** The cache folders, each once; one lying inside another is left out. */
	private List<File> cacheDirs(Context context) {
		List<File> candidates = new ArrayList<File>();
		MyApplication application = MyApplication.getInstance();
		if (application != null && application.getPath() != null)
			candidates.add(new File(application.getPath()));
		candidates.add(context.getCacheDir());
		// getExternalCacheDir is null without external storage; the loop below drops nulls and
		// non-folders.
		candidates.add(context.getExternalCacheDir());
		List<File> dirs = new ArrayList<File>();
		for (File dir : candidates) {
			if (dir == null || !dir.isDirectory())
				continue;
			boolean inside = false;
			// The check runs against all candidates, not only the kept ones, so the outer folder
			// wins whichever order they come in.
			for (File other : candidates)
				if (other != null && other != dir && isInside(dir, other))
					inside = true;
			// 相同的文件夹只算一次
			for (File kept : dirs)
				if (kept.getAbsolutePath().equals(dir.getAbsolutePath()))
					inside = true;
			if (!inside)
				dirs.add(dir);
		}
		return dirs;
	}

	/** true when dir lies strictly inside other */
	private boolean isInside(File dir, File other) {
		String path = dir.getAbsolutePath();
		String parent = other.getAbsolutePath();
		// The trailing separator keeps "/a/cache2" from counting as inside "/a/cache".
		if (!parent.endsWith(File.separator))
			parent += File.separator;
		return path.startsWith(parent) && path.length() > parent.length();
	}

	private long getFolderSize(File file) {
		if (!file.isDirectory())
			return file.length();
		long size = 0;
		File[] files = file.listFiles();
		if (files != null)
			for (File child : files)
				size += getFolderSize(child);
		return size;
	}

	private void deleteFile(File file) {
		// A plain file gives null here, so the same method removes files and whole trees. A failed
		// delete is not reported.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteFile(child);
		file.delete();
	}

	/** 格式化大小; under one kilobyte counts as none ("0K") */
	private static String getFormatSize(double size) {
		double kiloByte = size / 1024;
		if (kiloByte < 1)
			return "0K";
		double megaByte = kiloByte / 1024;
		if (megaByte < 1)
			return format(kiloByte) + "KB";
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1)
			return format(megaByte) + "MB";
		return format(gigaByte) + "GB";
	}

	private static String format(double value) {
		// Rounded half-up to two places; toPlainString keeps the trailing zeros, so 3.2 gives
		// "3.20".
		return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
