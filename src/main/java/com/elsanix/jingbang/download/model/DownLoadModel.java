package com.elsanix.jingbang.download.model;

import com.elsanix.jingbang.download.executors.DownLoadManager;

import java.io.Serializable;

/**
 * 一条下载记录，对应 table_download 中的一行。
 * 字段为 public，DataBaseUtil、DownLoadManager 和下载列表直接读写；getter 供列表与 fastjson 使用
 * （JSON.toJSONString 后交给音频播放页，按 HomeResultListBean 解析，同名字段 id、authorName、
 * fileTime、coverImgOne、fileUrl 可直接对上，标题由 getTitle 以 title 输出）。
 */
public class DownLoadModel implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 文章 id，也是下载记录的 down_id */
	public String id;
	/** 标题 */
	public String appName;
	/** 作者 */
	public String authorName;
	/** 时长文字 */
	public String fileTime;
	/** 封面路径 */
	public String coverImgOne;
	/** 下载地址 */
	public String fileUrl;
	/**
	 * 下载状态，取 DownLoadManager.STATE_*。新建的记录为 STATE_NONE，download() 才会把它排入队列。
	 */
	public int downloadState = DownLoadManager.STATE_NONE;
	/** 文件总大小（字节） */
	public long appSize;
	/** 已下载的大小（字节） */
	public long currentSize;

	public String getId() {
		return id;
	}

	public String getAppName() {
		return appName;
	}

	public String getTitle() {
		return appName;
	}

	public String getAuthorName() {
		return authorName;
	}

	public int getDownloadState() {
		return downloadState;
	}

	/**
	 * 本地文件名，相对于 MyApplication.getPath()：id 加上下载地址的扩展名，例如 "download_12.mp3"。
	 */
	public String getPath() {
		String suffix = "";
		if (fileUrl != null) {
			String name = fileUrl;
			// The query is cut off first so it does not become the extension: "a/b.mp3?t=1" gives
			// ".mp3".
			int query = name.indexOf('?');
			if (query != -1) {
				name = name.substring(0, query);
			}
			int slash = name.lastIndexOf('/');
			int dot = name.lastIndexOf('.');
			// A dot counts only after the last slash and not at the very end, so "a.b/file" and
			// "file." give no extension.
			if (dot > slash && dot < name.length() - 1) {
				suffix = name.substring(dot);
			}
		}
		// A null id gives "download_null".
		return "download_" + id + suffix;
	}

	/**
	 * 下载进度的百分比文字，例如总大小 12MB、已下载 3MB 时为 "25%"；总大小未知时为 "0%"。
	 */
	public String getTextProgress(long currentSize) {
		if (appSize <= 0) {
			return "0%";
		}
		// The parameter is used, not the field. Multiplying before dividing keeps fractions: 3 of
		// 12 gives 300 / 12 = 25. A size past the total is capped at 100.
		long percent = currentSize * 100L / appSize;
		if (percent > 100) {
			percent = 100;
		}
		return percent + "%";
	}
}
