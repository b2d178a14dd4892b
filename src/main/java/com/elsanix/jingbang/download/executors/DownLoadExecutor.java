/*
 * Keeps one lazily built, fixed-size pool shared by all download tasks, and every static method
 * locks on the class, so creating, cancelling and stopping never race on the executor field. Tasks
 * beyond the two running threads wait in an unbounded queue, and stop() drops the pool so the next
 * execute builds a fresh one.
 */
package com.elsanix.jingbang.download.executors;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载线程池：最多 POOL_SIZE 个任务同时下载，其余在队列中等待（即 STATE_WAITING）。
 */
public class DownLoadExecutor {
	/** 同时下载的任务数 */
	private static final int POOL_SIZE = 2;
	private static final long KEEP_ALIVE_SECONDS = 60;

	private static ThreadPoolExecutor executor;

	private static synchronized ThreadPoolExecutor getExecutor() {
		// Also rebuilds after a shutdown, so execute never hands work to a stopped pool.
		if (executor == null || executor.isShutdown()) {
			executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
						// Numbers threads from 1, as in DownLoadExecutor-1 and -2, and keeps
						// counting when idle threads time out and are replaced.
						private final AtomicInteger count = new AtomicInteger(1);

						@Override
						public Thread newThread(Runnable r) {
							Thread thread = new Thread(r, "DownLoadExecutor-" + count.getAndIncrement());
							// Daemon threads do not keep the process alive once the app's other
							// threads end.
							thread.setDaemon(true);
							return thread;
						}
					});
			// 空闲的线程超时后退出
			executor.allowCoreThreadTimeOut(true);
		}
		return executor;
	}

	/**
	 * 把任务排入队列，有空闲线程时立即执行。
	 */
	public static synchronized void execute(Runnable task) {
		getExecutor().execute(task);
	}

	/**
	 * 取消一个还在队列中等待的任务。
	 * 
	 * @return true 表示任务已从队列移除、不会再执行；false 表示任务已在执行（或已结束）
	 */
	public static synchronized boolean cancel(Runnable task) {
		if (executor == null) {
			return false;
		}
		return executor.remove(task);
	}

	/**
	 * 停止线程池：丢弃队列中等待的任务并中断正在执行的线程，之后的 execute 会新建线程池。
	 * 正在读数据的任务由其 bean 的状态（DownLoadManager.Destory 置为暂停）在下一块数据时结束。
	 */
	public static synchronized void stop() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}
}
