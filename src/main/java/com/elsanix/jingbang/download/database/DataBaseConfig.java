/*
 * Names the database file, the download table and its ten columns; DownLoadService imports these
 * statically, building its create-table SQL from them and passing the table name to its database
 * helper.
 */
package com.elsanix.jingbang.download.database;

public class DataBaseConfig {
    public static final String DB_NAME = "watch.db";

    public static final String TABLE_DOWN = "table_download";
    public static final String ID = "id";
    public static final String DOWN_ID = "down_id";
    public static final String DOWN_NAME = "down_name";
    public static final String DOWN_AUTHORNAME = "down_authorname";
    public static final String DOWN_FILETIME = "down_filetime";
    public static final String DOWN_ICON = "down_icon";
    public static final String DOWN_FILE_URL = "down_file_url";
    public static final String DOWN_STATE = "down_state";
    public static final String DOWN_FILE_SIZE = "down_file_size";
    public static final String DOWN_FILE_SIZE_ING = "down_file_size_ing";
}
