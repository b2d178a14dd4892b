/*
 * Wraps SQLiteOpenHelper so callers pass column names and values as two parallel arrays instead of
 * building ContentValues. Table creation and upgrades happen lazily, on the first
 * getWritableDatabase or getReadableDatabase call, and go to the callback if there is one. Each
 * write can close the database afterwards; because the helper owns one shared connection, closing
 * it also makes any open cursor from select unusable.
 */
package com.elsanix.jingbang.download.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库帮助类。建表与升级交给 OnOperationDataBase（通常是 DownLoadService），
 * 增删改查以列名数组和值数组的形式传入。
 */
public class OperationDataBase extends SQLiteOpenHelper {
	private OnOperationDataBase onOperationDataBase;

	/**
	 * @param name 数据库文件名
	 * @param onOperationDataBase 建表、升级的回调，可为 null
	 */
	public OperationDataBase(Context context, String name, CursorFactory factory, int version,
			OnOperationDataBase onOperationDataBase) {
		super(context, name, factory, version);
		this.onOperationDataBase = onOperationDataBase;
	}

	/**
	 * 不带回调：数据库已由带回调的实例建好表时使用。
	 */
	public OperationDataBase(Context context, String name, CursorFactory factory, int version) {
		this(context, name, factory, version, null);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Without a callback nothing is created, so a brand-new file opened through the
		// callback-less constructor stays empty and later queries on its tables fail.
		if (onOperationDataBase != null) {
			onOperationDataBase.createTable(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// With no callback the stored version still rises, but the schema is left as it was.
		if (onOperationDataBase != null) {
			onOperationDataBase.updateDataBase(db, oldVersion, newVersion);
		}
	}

	/**
	 * 插入一行，titles 与 values 按位置一一对应。
	 * 
	 * @param isClose 操作完成后是否关闭数据库
	 * @return 新行的 rowid，失败为 -1
	 */
	public long insert(boolean isClose, String table, String[] titles, String[] values) {
		SQLiteDatabase db = getWritableDatabase();
		long rowId = db.insert(table, null, toContentValues(titles, values));
		// Pass false when more operations follow; the next getWritableDatabase call reopens the
		// database after a close.
		if (isClose) {
			close();
		}
		return rowId;
	}

	/**
	 * 查询，参数同 SQLiteDatabase.query。返回的游标由调用者关闭，之后再关闭数据库。
	 */
	public Cursor select(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		// The database is left open here, because closing it would make the returned cursor
		// unusable.
		SQLiteDatabase db = getReadableDatabase();
		return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	/**
	 * 更新符合条件的行，titles 与 values 按位置一一对应。
	 * 
	 * @param isClose 操作完成后是否关闭数据库
	 * @return 更新的行数
	 */
	public int update(boolean isClose, String table, String[] titles, String[] values, String whereClause,
			String[] whereArgs) {
		SQLiteDatabase db = getWritableDatabase();
		int count = db.update(table, toContentValues(titles, values), whereClause, whereArgs);
		if (isClose) {
			close();
		}
		return count;
	}

	/**
	 * 删除符合条件的行，whereClause 为 null 时删除全部。
	 * 
	 * @param isClose 操作完成后是否关闭数据库
	 * @return 删除的行数
	 */
	public int delete(boolean isClose, String table, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = getWritableDatabase();
		int count = db.delete(table, whereClause, whereArgs);
		if (isClose) {
			close();
		}
		return count;
	}

	private ContentValues toContentValues(String[] titles, String[] values) {
		ContentValues contentValues = new ContentValues();
		// Pairs are matched by index up to titles.length, so values must be at least that long;
		// for example, titles {"state","size"} with values {"1","2048"} put two String values into
		// the row.
		for (int i = 0; i < titles.length; i++) {
			contentValues.put(titles[i], values[i]);
		}
		return contentValues;
	}
}
