/*
 * Drives each download's state: download() switches one id between queued and paused, each
 * DownLoadTask fetches its file in ranged chunks on DownLoadExecutor, and each state change is
 * saved through DataBaseUtil and posted to a main-thread handler that calls the observer
 * registered for that id. A running task is steered only through its bean's downloadState, which
 * the read loop checks before writing each chunk: PAUSED saves and stops, DELETE drops the task.
 * mTaskMap links an id to the task whose bean the loop reads, so pause and delete must write to
 * that bean, not to a freshly loaded row.
 */
package com.elsanix.jingbang.download.executors;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lidroid.mutils.utils.Log;
import com.elsanix.jingbang.MyApplication;
import com.elsanix.jingbang.download.DownLoadService;
import com.elsanix.jingbang.download.model.DownLoadModel;
import com.elsanix.jingbang.download.utils.DataBaseUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownLoadManager {
	private static DownLoadManager instance = null;

	/**
	 * Bean of the last chunk written by any task; Destory saves it as PAUSED, which ACTION_INIT
	 * then skips.
	 */
	private DownLoadModel down_bean;

	/**
	 * NONE, PAUSED, DELETE and ERROR are startable in download(); START, WAITING and DOWNLOADING
	 * count as active and get paused.
	 */
	public static final int STATE_NONE = -1;
	public static final int STATE_START = 0;
	public static final int STATE_WAITING = 1;
	public static final int STATE_DOWNLOADING = 2;
	public static final int STATE_PAUSED = 3;
	public static final int STATE_DOWNLOADED = 4;
	public static final int STATE_ERROR = 5;
	public static final int STATE_DELETE = 6;

	private Map<String, DownLoadObserver> mObservers = new ConcurrentHashMap<String, DownLoadObserver>();
	private Map<String, DownLoadTask> mTaskMap = new ConcurrentHashMap<String, DownLoadTask>();

	public static DownLoadManager getInstance() {
		if (instance == null) {
			instance = new DownLoadManager();
		}
		return instance;
	}

	/**
	 * The last observer registered for an id replaces the one before it, so a rebound view hears of
	 * its id; unregisterObserver drops one observer, RemoveObserver clears them all.
	 */
	public void registerObserver(String id, DownLoadObserver observer) {
		mObservers.put(id, observer);
	}

	public void unregisterObserver(DownLoadObserver observer) {
		mObservers.values().remove(observer);
	}

	public void RemoveObserver() {
		mObservers.clear();
	}

	/**
	 * Marking the running task DELETE makes its read loop stop at the next chunk and drop itself
	 * from the task map. The row and the file go, and the observer hears of it, with or without a
	 * task.
	 */
	public void DeleteDownTask(DownLoadModel bean) {
		if (mTaskMap.containsKey(bean.id)) {
			DownLoadTask task = mTaskMap.get(bean.id);
			task.bean.downloadState = STATE_DELETE;
		}
		bean.downloadState = STATE_DELETE;
		notifyDownloadStateChanged(bean);
		DataBaseUtil.DeleteDownLoadById(bean.id);

		File file = new File(MyApplication.getInstance().getPath()
				+ bean.getPath());
		if(file.exists()){
			file.delete();
		}
	}

	public void Destory() {
		// Of the downloads in progress, only down_bean's row is rewritten, as PAUSED, after the
		// executor stops and both maps are cleared.
		DownLoadExecutor.stop();
		mObservers.clear();
		mTaskMap.clear();
		if(down_bean!=null){
			down_bean.downloadState = STATE_PAUSED;
			DataBaseUtil.UpdateDownLoadById(down_bean);
		}
	}


	@SuppressLint("HandlerLeak")
	private class ExecuteHandler extends Handler {
		private ExecuteHandler() {
			// Bound to the main looper, so observer callbacks run on the main thread whichever
			// task thread posted.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			DownLoadModel bean = (DownLoadModel) msg.obj;
			// With no observer for the id the change is dropped; STATE_NONE has no callback.
			if (mObservers.containsKey(bean.id)) {
				DownLoadObserver observer = mObservers.get(bean.id);
				switch (bean.downloadState) {
				case STATE_PAUSED:
					observer.onStop(bean);
					break;
				case STATE_DOWNLOADING:
					observer.onProgress(bean);
					break;
				case STATE_ERROR:
					observer.onError(bean);
					break;
				case STATE_DELETE:
					observer.onDelete(bean);
					break;
				case STATE_WAITING:
					observer.onPrepare(bean);
					break;
				case STATE_START:
					observer.onStart(bean);
					break;
				case STATE_DOWNLOADED:
					observer.onFinish(bean);
					break;
				default:
					break;
				}
			}
		}
	}

	private void notifyDownloadStateChanged(DownLoadModel bean) {
		Message message = handler.obtainMessage();
		// The bean itself goes in the message, so the observer reads its fields when the message
		// is handled and may see a later state or size.
		message.obj = bean;
		handler.sendMessage(message);
	}

	private ExecuteHandler handler = new ExecuteHandler();

	public class DownLoadTask implements Runnable {
		private DownLoadModel bean;

		public DownLoadTask(DownLoadModel bean) {
			this.bean = bean;
		}

		@Override
		public void run() {
			// A task paused or deleted while still queued stops here before any network work; a
			// paused one is only saved, a deleted one also notifies and leaves the map.
			if(bean.downloadState==STATE_PAUSED){
				bean.downloadState = STATE_PAUSED;
				DataBaseUtil.UpdateDownLoadById(bean);
			}else if(bean.downloadState==STATE_DELETE){
				bean.downloadState = STATE_DELETE;
				notifyDownloadStateChanged(bean);
				mTaskMap.remove(bean.id);
			}else{
				
				bean.downloadState = STATE_START;
				DataBaseUtil.UpdateDownLoadById(bean);
				notifyDownloadStateChanged(bean);
				File file = new File(MyApplication.getInstance().getPath()
						+ bean.getPath());
				if (!file.exists()) {
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				HttpURLConnection connection = null;
				RandomAccessFile raf = null;
				InputStream is = null;
				try {


					URL url = new URL(bean.fileUrl);
					connection = (HttpURLConnection) url.openConnection();
					connection.setConnectTimeout(30000);
					connection.setRequestMethod("GET");
					// With currentSize 1000 and appSize 5000 the header is bytes=1000-5000, and a
					// 206 reply continues the file at offset 1000.
					connection.setRequestProperty("Range", "bytes=" + bean.currentSize + "-" + bean.appSize);
					int code = connection.getResponseCode();
					Log.e("code>>>>>>>>>>"+code);
					Log.e("url>>>>>>>>>>"+url);
					// A 200 reply sends the whole body, so writing starts again at byte 0.
					if (code == HttpURLConnection.HTTP_PARTIAL || code == HttpURLConnection.HTTP_OK) {
						if (code == HttpURLConnection.HTTP_OK) {
							bean.currentSize = 0;
						}
						// "rwd" writes content through to storage on each write; the seek places
						// new bytes after the ones kept.
						raf = new RandomAccessFile(file, "rwd");
						raf.seek(bean.currentSize);
						is = connection.getInputStream();



						// Reads of up to 102400 bytes; each chunk saves the row and notifies, so
						// progress arrives at most once per read.
						byte[] buffer = new byte[1024 * 100];
						int length = 0;
						bean.downloadState = STATE_DOWNLOADING;
						DataBaseUtil.UpdateDownLoadById(bean);
						synchronized (this) {
							while((length = is.read(buffer))!=-1){
						    	if(bean.downloadState==STATE_PAUSED){
						    		bean.downloadState = STATE_PAUSED;
									DataBaseUtil.UpdateDownLoadById(bean);
									notifyDownloadStateChanged(bean);
									return;
						    	}else if(bean.downloadState==STATE_DELETE){
									bean.downloadState = STATE_DELETE;
									notifyDownloadStateChanged(bean);
									mTaskMap.remove(bean.id);
									return;
								}else{
									down_bean = bean;
									raf.write(buffer, 0, length);
									bean.currentSize += length;
									DataBaseUtil.UpdateDownLoadById(bean);
									notifyDownloadStateChanged(bean);
									// Stopping once currentSize reaches appSize ignores extra
									// bytes; appSize 250000 is reached after reads of 102400,
									// 102400 and 45200.
									if (bean.appSize <= bean.currentSize) {
										break;
									}
									continue;
								}
						    }
						}

						// A stream that ends short counts as an error: the size goes back to 0 and
						// the partial file is removed, so the next start fetches from byte 0.
						if (bean.appSize <= bean.currentSize) {
							bean.downloadState = STATE_DOWNLOADED;
							DataBaseUtil.UpdateDownLoadById(bean);
							notifyDownloadStateChanged(bean);
						} else {
							bean.downloadState = STATE_ERROR;
							bean.currentSize = 0;
							DataBaseUtil.UpdateDownLoadById(bean);
							notifyDownloadStateChanged(bean);
							file.delete();
						}
					}else{
						// Any status other than 200 or 206 fails without touching the partial file
						// or currentSize.
						android.util.Log.e("123456", "不支持断点下载");
						bean.downloadState = STATE_ERROR;
						DataBaseUtil.UpdateDownLoadById(bean);
						notifyDownloadStateChanged(bean);
					}
				} catch (IOException e) {
					bean.downloadState = STATE_ERROR;
					bean.currentSize = 0;
					DataBaseUtil.UpdateDownLoadById(bean);
					notifyDownloadStateChanged(bean);
					file.delete();
				} finally {
					try {
						if (raf != null) raf.close();
						if (is != null) is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (connection != null) connection.disconnect();
				}

				// Reached after every outcome except the in-loop returns; the DELETE return
				// removes its own entry, while a pause leaves it for the next download() to
				// replace.
				mTaskMap.remove(bean.id);
			}
		}
	}

	public void download(DownLoadModel loadBean) {
		// The stored row, not the passed model, chooses the branch, so callers steer it by writing
		// the state first.
		DownLoadModel bean = DataBaseUtil.getDownLoadById(loadBean.id);
		if (bean == null) {
			bean = loadBean;
			// A first-seen id is inserted and announced with a local ACTION_UPLOAD broadcast that
			// uses the service instance as its Context.
			DataBaseUtil.insertDown(bean);
			
			
			Intent intent = new Intent(DownLoadService.ACTION_UPLOAD);
			android.support.v4.content.LocalBroadcastManager.getInstance(DownLoadService.getInstance()).sendBroadcast(intent);
		}

		Log.e(">>>>>>   "+bean.downloadState);
		if (bean.downloadState==STATE_NONE||bean.downloadState==STATE_PAUSED||bean.downloadState==STATE_DELETE||bean.downloadState==STATE_ERROR) {
			bean.downloadState = STATE_WAITING;
			DataBaseUtil.UpdateDownLoadById(bean);
			Log.e(">>>>>>   STATE_WAITING");
			notifyDownloadStateChanged(bean);
			DownLoadTask task = new DownLoadTask(bean);
			// A new task each time; put replaces any older task held for the id.
			mTaskMap.put(bean.id, task);
			DownLoadExecutor.execute(task);
		}else if (bean.downloadState == STATE_START || bean.downloadState == STATE_DOWNLOADING || bean.downloadState == STATE_WAITING) {
			if (mTaskMap.containsKey(bean.id)) {
				Log.e(">>>>>>   STATE_PAUSED");
				DownLoadTask task = mTaskMap.get(bean.id);
				// The pause goes to task.bean, the object the loop reads; when cancel returns
				// false the observer hears instead from the loop's PAUSED branch at its next
				// chunk.
				task.bean.downloadState = STATE_PAUSED;
				DataBaseUtil.UpdateDownLoadById(task.bean);
				boolean flag = DownLoadExecutor.cancel(task);
				if (flag) {
					if (mObservers.get(bean.id) != null) {
						mObservers.get(bean.id).onStop(task.bean);
					}
				}
			}
		}
	}
}
