package com.elsanix.jingbang.utils;

import com.lidroid.mutils.utils.CrashHandler;

/**
 * 异常处理: an uncaught exception is saved through CrashHandler, then handled as before.
 */
public class ErrorUtils {

	public static void info() {
		// The earlier handler is kept and called after saving, so the usual crash handling still
		// runs. Each call adds another saving layer.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				CrashHandler.getInstance().saveException(e);
				if (previous != null) {
					previous.uncaughtException(thread, e);
				}
			}
		});
	}
}
