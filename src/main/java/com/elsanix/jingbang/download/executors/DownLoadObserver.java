/*
 * Receives download state changes: DownLoadManager's main-thread handler calls the method matching
 * each state, and download() may call onStop itself after a cancel.
 */
package com.elsanix.jingbang.download.executors;

import com.elsanix.jingbang.download.model.DownLoadModel;

public interface DownLoadObserver {
	public void onStop(DownLoadModel bean);

	public void onProgress(DownLoadModel bean);

	public void onError(DownLoadModel bean);

	public void onDelete(DownLoadModel bean);
	
	public void onPrepare(DownLoadModel bean);
	
	public void onStart(DownLoadModel bean);
	
	public void onFinish(DownLoadModel bean);
}
