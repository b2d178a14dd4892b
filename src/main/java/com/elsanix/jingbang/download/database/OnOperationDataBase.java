/*
 * Callback through which a database helper has its owner create tables and handle version changes.
 */
package com.elsanix.jingbang.download.database;

import android.database.sqlite.SQLiteDatabase;

public interface OnOperationDataBase {
	public void createTable(SQLiteDatabase db);

	public void updateDataBase(SQLiteDatabase db, int oldVersion,
			int newVersion);

}
