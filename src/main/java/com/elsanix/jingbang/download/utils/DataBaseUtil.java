/*
 * Stores and reads download records in the table_download table through the OperationDataBase
 * obtained from DownLoadService, mapping each DownLoadModel field to one down_* column. Every
 * method is static and synchronized, so calls from different threads run one at a time on the
 * class lock. A record is created with insertDown, its progress is rewritten with
 * UpdateDownLoadById, and it is read back either by id or all at once. The read methods close the
 * cursor and the helper before returning.
 */
package com.elsanix.jingbang.download.utils;

import android.database.Cursor;
import android.text.TextUtils;

import com.elsanix.jingbang.download.DownLoadService;
import com.elsanix.jingbang.download.database.OperationDataBase;
import com.elsanix.jingbang.download.model.DownLoadModel;

import java.util.ArrayList;

/**
 * 数据库操作的工具
 */
public class DataBaseUtil {
	/**
	 * 插入下载数据的信息
	 * 
	 * @param bean
	 *            下载的信息的封装类
	 */
	public synchronized static void insertDown(DownLoadModel bean) {
		// 获取数据库工具的信息
		OperationDataBase helper = DownLoadService.getOperationDataBase();
		// titles and values are parallel arrays: the column at each index receives the value at
		// the same index, so both must keep the same order and length.
		String[] titles = { "down_id", "down_name", "down_authorname", "down_filetime", "down_icon", "down_file_url", "down_state", "down_file_size", "down_file_size_ing" };
		// Each field is turned to text by appending an empty string. A null field is therefore
		// stored as the text null, and the numeric state and sizes are stored as their decimal
		// digits.
		String[] values = { bean.id + "", bean.appName + "", bean.authorName + "", bean.fileTime + "", bean.coverImgOne + "", bean.fileUrl + "", bean.downloadState + "", bean.appSize + "", bean.currentSize + "" };

		helper.insert(true, "table_download", titles, values);
	}

	/**
	 * 根据游标来得到下载文件的信息
	 * 
	 * @param DownloadID
	 *            下载文件的ID
	 */
	public synchronized static DownLoadModel getDownLoadById(String DownloadID) {
		DownLoadModel bean = null;
		OperationDataBase helper = DownLoadService.getOperationDataBase();
		// Rows are matched by down_id. If no row matches, bean stays null and null is returned; if
		// several rows match, only the first one is read.
		Cursor cursor = helper.select("table_download", new String[] { "*" }, "down_id = ? ", new String[] { DownloadID }, null, null, null, null);

		if (cursor.moveToNext()) {
			bean = new DownLoadModel();
			bean.id = cursor.getString(cursor.getColumnIndex("down_id"));
			bean.appName = cursor.getString(cursor.getColumnIndex("down_name"));
			bean.authorName = cursor.getString(cursor.getColumnIndex("down_authorname"));
			bean.fileTime = cursor.getString(cursor.getColumnIndex("down_filetime"));
			
			bean.coverImgOne = cursor.getString(cursor.getColumnIndex("down_icon"));
			bean.fileUrl = cursor.getString(cursor.getColumnIndex("down_file_url"));
			bean.downloadState = cursor.getInt(cursor.getColumnIndex("down_state"));
			bean.appSize = cursor.getLong(cursor.getColumnIndex("down_file_size"));
			bean.currentSize = cursor.getLong(cursor.getColumnIndex("down_file_size_ing"));
		}
		cursor.close();
		helper.close();
		return bean;
	}
	/**
	 * 获得下载文件的信息的集合
	 */
	public synchronized static ArrayList<DownLoadModel> getDownLoad() {
		// The list is created up front, so an empty table yields an empty list rather than null.
		ArrayList<DownLoadModel> list = new ArrayList<DownLoadModel>();
		DownLoadModel bean = null;
		OperationDataBase helper = DownLoadService.getOperationDataBase();
		Cursor cursor = helper.select("table_download", new String[] { "*" }, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			bean = new DownLoadModel();
			bean.id = cursor.getString(cursor.getColumnIndex("down_id"));
			bean.appName = cursor.getString(cursor.getColumnIndex("down_name"));
			bean.authorName = cursor.getString(cursor.getColumnIndex("down_authorname"));
			bean.fileTime = cursor.getString(cursor.getColumnIndex("down_filetime"));
			bean.coverImgOne = cursor.getString(cursor.getColumnIndex("down_icon"));
			bean.fileUrl = cursor.getString(cursor.getColumnIndex("down_file_url"));
			bean.downloadState = cursor.getInt(cursor.getColumnIndex("down_state"));
			bean.appSize = cursor.getLong(cursor.getColumnIndex("down_file_size"));
			bean.currentSize = cursor.getLong(cursor.getColumnIndex("down_file_size_ing"));
			list.add(bean);
		}
		cursor.close();
		helper.close();
		return list;
	}

	/**
	 * 跟新下载的文件的信息
	 * @param bean 文件信息的javabean
	 */
	public synchronized static void UpdateDownLoadById(DownLoadModel bean) {
		// 获取数据库工具的信息
		OperationDataBase helper = DownLoadService.getOperationDataBase();

		// Only the state and the downloaded size are rewritten, and the other columns keep the
		// values written by insertDown. A bean whose id matches no row changes nothing.
		String[] titles = { "down_state", "down_file_size_ing" };
		String[] values = { bean.downloadState + "", bean.currentSize + "" };
		// 更新下载文件的信息
		helper.update(true, "table_download", titles, values, "down_id =? ", new String[] { bean.id });
	}
	/**
	 * 更加文件的ID,来删除下载的文件的信息
	 * @param id  下载文件的ID
	 */
	public synchronized static void DeleteDownLoadById(String id) {
		// 获得数据库的工具的信息
		OperationDataBase helper = DownLoadService.getOperationDataBase();
		// TextUtils.isEmpty is true for both null and an empty string, so either of those clears
		// every row in the table instead of one.
		if (!TextUtils.isEmpty(id)) {
			helper.delete(true, "table_download", "down_id =? ", new String[] { id });
		} else {
			helper.delete(true, "table_download", null, null);
		}
	}
}
