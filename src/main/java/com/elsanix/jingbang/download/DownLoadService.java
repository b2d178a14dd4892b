/*
 * Runs downloads as a started service: each intent action turns a course video, one saved row or
 * the whole table into a state written to the download table, then hands the row to
 * DownLoadManager. New items are first probed for their length on a background thread, which posts
 * the result to mHandler so download() runs on the service's thread. download() starts a row whose
 * stored state is none, paused, deleted or failed, and pauses one that is starting, waiting or
 * running, so the state written before each post decides start or pause. onCreate sets the static
 * instance and creates the table the rest relies on.
 */
package com.elsanix.jingbang.download;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.lidroid.mutils.utils.Log;
import com.elsanix.jingbang.MyApplication;
import com.elsanix.jingbang.beans.HomeResultListBean;
import com.elsanix.jingbang.download.database.OnOperationDataBase;
import com.elsanix.jingbang.download.database.OperationDataBase;
import com.elsanix.jingbang.download.executors.DownLoadManager;
import com.elsanix.jingbang.download.model.DownLoadModel;
import com.elsanix.jingbang.download.utils.DataBaseUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import static com.elsanix.jingbang.download.database.DataBaseConfig.*;

public class DownLoadService extends Service implements OnOperationDataBase {
    /**
     * Set in onCreate; getOperationDataBase and the manager's ACTION_UPLOAD broadcast use it as
     * their Context, so both need the service to exist.
     */
    public static DownLoadService instance;
    public static final int MSG_INIT = 0;
    public static final String ACTION_START = "DownLoadService_ACTION_START";
    public static final String ACTION_STOP = "DownLoadService_ACTION_STOP";
    public static final String ACTION_DELETE = "DownLoadService_ACTION_DELETE";
    public static final String ACTION_INIT = "DownLoadService_ACTION_INIT";
    public static final String ACTION_RESTART = "DownLoadService_ACTION_RESTART";
    public static final String ACTION_UPLOAD = "DownLoadService_ACTION_UPLOAD";
    public static final int DATA_BASE_VERSION = 1;
    /**
     * Shared helper: initDB opens and closes it, getOperationDataBase recreates it lazily, and
     * CloseOperationDataBase nulls it so the next get reopens it.
     */
    public static OperationDataBase dateBaseHelper;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started, not bound: callers drive the service only through intent actions.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        initDB();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_START.equals(intent.getAction())) {
                Log.e(">>>>>>>>>>>     Start");

                // The extra must be present; its fields are copied into a fresh model whose id is
                // the key for every table lookup below.
                HomeResultListBean courseVideoBean = intent.getParcelableExtra("CourseVideoBean");
                DownLoadModel downloadModel = new DownLoadModel();
                downloadModel.coverImgOne = courseVideoBean.getCoverImgOne();
                downloadModel.appName = courseVideoBean.getTitle();
                downloadModel.authorName = courseVideoBean.getAuthorName();
                downloadModel.fileTime = courseVideoBean.getFileTime();
                downloadModel.fileUrl = courseVideoBean.getFileUrl();
                downloadModel.id = courseVideoBean.getId();

                // A new id is probed over the network first; an id already in the table is reset
                // to STATE_NONE, so download() treats it as startable and queues it, unless its
                // task is already starting, waiting or running.
                if (DataBaseUtil.getDownLoadById(downloadModel.id) == null) {
                    new InitThread(downloadModel).start();
                } else {
                    DownLoadModel m = DataBaseUtil.getDownLoadById(downloadModel.id);
                    if (m.downloadState != DownLoadManager.STATE_START && m.downloadState != DownLoadManager.STATE_WAITING
                            && m.downloadState != DownLoadManager.STATE_DOWNLOADING) {
                        m.downloadState = DownLoadManager.STATE_NONE;
                        DataBaseUtil.UpdateDownLoadById(m);
                        mHandler.obtainMessage(MSG_INIT, m).sendToTarget();
                    }
                }

            } else if (ACTION_RESTART.equals(intent.getAction())) {
                // Writing PAUSED before the post makes download() take its start branch, so the
                // row is queued again.
                DownLoadModel m = DataBaseUtil.getDownLoadById(((DownLoadModel) intent.getSerializableExtra("model")).id);
                m.downloadState = DownLoadManager.STATE_PAUSED;
                DataBaseUtil.UpdateDownLoadById(m);
                mHandler.obtainMessage(MSG_INIT, m).sendToTarget();
            } else if (ACTION_STOP.equals(intent.getAction())) {
                DownLoadModel model = (DownLoadModel) intent.getSerializableExtra("model");
                // Writing DOWNLOADING makes download() take its pause branch: if the task map
                // holds a task for this id, its bean is marked PAUSED and the read loop stops at
                // its next chunk.
                model.downloadState = DownLoadManager.STATE_DOWNLOADING;
                DataBaseUtil.UpdateDownLoadById(model);
                mHandler.obtainMessage(MSG_INIT, model).sendToTarget();
                Log.e(">>>>>>>>>>>     Stop");
            } else if (ACTION_DELETE.equals(intent.getAction())) {
                Log.e(">>>>>>>>>>>     Delete");
                // The manager notifies the observer and removes the row and the file, and stops a
                // task for this id if one is in its task map.
                DownLoadModel model = (DownLoadModel) intent.getSerializableExtra("model");
                DownLoadManager.getInstance().DeleteDownTask(model);
                DataBaseUtil.DeleteDownLoadById(model.id);
            } else if (ACTION_INIT.equals(intent.getAction())) {
                Log.e(">>>>>>>>>>>     Init");
                // Finished and paused rows are left alone; every other row, including one still
                // marked downloading, is reset to NONE so download() queues it again.
                ArrayList<DownLoadModel> data = DataBaseUtil.getDownLoad();
                if (data == null) {
                    // No rows to resume.
                    return super.onStartCommand(intent, flags, startId);
                }
                for (int i = 0; i < data.size(); i++) {
                    DownLoadModel m = data.get(i);
                    if (m.downloadState == DownLoadManager.STATE_DOWNLOADED
                            || m.downloadState == DownLoadManager.STATE_PAUSED) {
                        continue;
                    } else {
                        m.downloadState = DownLoadManager.STATE_NONE;
                        DataBaseUtil.UpdateDownLoadById(m);
                        DownLoadManager.getInstance().download(m);
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Created while the service is constructed, so messages are handled on that thread's looper;
     * InitThread posts here so download() runs there rather than on the probe thread.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT:
                    DownLoadModel model = (DownLoadModel) msg.obj;
                    Log.i(">>>>>>>>   MSG_INIT");
                    DownLoadManager.getInstance().download(model);
                    break;
                default:
                    break;
            }
        }

    };

    private void initDB() {
        Log.e(">>>>>>>>>>>>initDB");
        // Calling onCreate on each start, not only when the database is first made, re-runs table
        // creation; createTable's "if not exists" keeps an existing table and its rows.
        dateBaseHelper = new OperationDataBase(getApplicationContext(),
                TABLE_DOWN, null, DATA_BASE_VERSION, this);
        dateBaseHelper.onCreate(dateBaseHelper.getWritableDatabase());
        dateBaseHelper.close();

    }

    @Override
    public void createTable(SQLiteDatabase db) {
        Log.e(">>>>>>>>>>>     initDB");
        // The row key is a local autoincrement id, separate from the down_id column; state and the
        // two size columns are int, the rest varchar.
        String sql_down = "create table if not exists " + TABLE_DOWN + "(" + ID + " integer PRIMARY KEY autoincrement, "
                + DOWN_ID + " varchar, " + DOWN_NAME
                + " varchar, " + DOWN_AUTHORNAME + " varchar, " + DOWN_FILETIME
                + " varchar, " + DOWN_ICON + " varchar, " + DOWN_FILE_URL
                + " varchar, " + DOWN_STATE + " int, " + DOWN_FILE_SIZE + " int, " + DOWN_FILE_SIZE_ING + " int );";

        db.execSQL(sql_down);
    }

    /**
     * Left empty at version 1: raising DATA_BASE_VERSION runs no migration unless code is added
     * here.
     */
    @Override
    public void updateDataBase(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Recreated without the createTable callback and against the static instance, so it needs
     * onCreate to have run and the table already created by initDB.
     */
    public static OperationDataBase getOperationDataBase() {
        if (dateBaseHelper == null) {
            dateBaseHelper = new OperationDataBase(instance, TABLE_DOWN, null,
                    DATA_BASE_VERSION);
        }
        return dateBaseHelper;
    }

    public static void CloseOperationDataBase() {
        if (dateBaseHelper != null) {
            dateBaseHelper.close();
            dateBaseHelper = null;
        }
    }

    public static DownLoadService getInstance() {
        return instance;
    }


    /**
     * 初始化线程
     *
     */
    class InitThread extends Thread {

        private DownLoadModel model;

        public InitThread(DownLoadModel model) {
            this.model = model;
        }

        @Override
        public void run() {
            HttpURLConnection coon = null;
            try {
                URL url = new URL(model.fileUrl);
                coon = (HttpURLConnection) url.openConnection();
                // Three seconds to connect; only the status and headers are read, never the body.
                coon.setConnectTimeout(3000);

                coon.setRequestMethod("GET");
                // Stays -1 unless the server answers 200; getContentLength also returns -1 when
                // the length is unknown, and both cases fail below.
                int length = -1;

                if (coon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    length = coon.getContentLength();
                }

                if (length < 0) {
                    failed();
                    return;
                }

                File file = new File(MyApplication.getInstance().getPath());
                if (!file.exists()) {
                    // mkdir creates only the last level of the path.
                    file.mkdir();
                }

                // The probed length becomes appSize, the end of the Range later requested and the
                // size that marks the download finished; a 250000-byte file finishes when
                // currentSize reaches 250000.
                model.appSize = length;
                // download() finds no row for this new id, inserts it and queues it.
                mHandler.obtainMessage(MSG_INIT, model).sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
                failed();
            } finally {
                try {
                    coon.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        /** A probe that fails (no answer, an error status, no length) is told to the user. */
        private void failed() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(DownLoadService.this, "下载失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


}
