/*
 * Keeps one lazily created instance whose saveException logs the stack trace through the library
 * Log, then appends a timestamped copy of it to crash.log in the application's internal cache
 * folder.
 */
package com.lidroid.mutils.utils;

import com.lidroid.mutils.MUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes a caught exception with its stack to crash.log in the library's cache folder.
 */
public class CrashHandler {
    private static CrashHandler crashHandler;

    public static CrashHandler getInstance() {
        if (crashHandler == null)
            crashHandler = new CrashHandler();
        return crashHandler;
    }

    public void saveException(Throwable e) {
        Log.e("CrashHandler", android.util.Log.getStackTraceString(e));
        // Until MUtils.getPath has set the application there is no folder to write to, so only the
        // log line is produced.
        if (MUtils.getMUtils().getApplication() == null)
            return;
        File file = new File(MUtils.getMUtils().getApplication().getCacheDir(), "crash.log");
        // The true argument opens the file for appending, so each exception adds an entry;
        // try-with-resources closes the writer, and any write failure is ignored.
        try (PrintWriter writer = new PrintWriter(new FileWriter(file, true))) {
            writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            e.printStackTrace(writer);
        } catch (Exception ignored) {
        }
    }
}
