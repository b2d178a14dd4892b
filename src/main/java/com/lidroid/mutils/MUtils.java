/*
 * Keeps one process-wide instance that remembers the Application passed to getPath. getPath also
 * picks the cache folder and hands it to the HTTP and image helpers. getSignature, getShared and
 * setShared all read that Application, so getPath has to run before them or they meet a null
 * application. Shared strings live in one private preferences file, and one main-looper Handler is
 * created the first time it is asked for.
 */
package com.lidroid.mutils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.lidroid.mutils.image.ImageUtils;
import com.lidroid.mutils.network.MUtilsHttpUtils;
import com.lidroid.mutils.network.OkHttpUtil;

import java.io.File;

/**
 * Library entry: the application, its cache folder, shared storage and the main-thread handler.
 */
public class MUtils {
    private static final String SHARED_NAME = "mutils";
    /**
     * Created by getMUtils on its first call and then returned on every later call.
     */
    private static MUtils mUtils;
    private Application application;
    private Handler handler;

    public static MUtils getMUtils() {
        if (mUtils == null)
            mUtils = new MUtils();
        return mUtils;
    }

    /**
     * Starts the library for this application and returns its cache folder, ending in a separator.
     */
    public String getPath(Application application) {
        this.application = application;
        // getExternalCacheDir returns null when external storage is not available; the internal
        // cache folder is used then.
        File dir = application.getExternalCacheDir();
        if (dir == null)
            dir = application.getCacheDir();
        // The trailing separator lets callers append a file name directly to the returned path.
        String path = dir.getAbsolutePath() + File.separator;
        // mkdirs returns false when the folder already exists, so its result is not checked.
        new File(path).mkdirs();
        // All three helpers get the same folder, so their cached files land together.
        OkHttpUtil.setPath(path);
        MUtilsHttpUtils.setPath(path);
        ImageUtils.setImgPath(path);
        return path;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * The package's signing certificate as hex characters, or "" when it has none.
     */
    public String getSignature() {
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Only the first signature is used; a package with none, or any exception from the
            // lookup, ends at the empty string below.
            if (info.signatures != null && info.signatures.length > 0)
                return info.signatures[0].toCharsString();
        } catch (Exception e) {
        }
        return "";
    }

    private SharedPreferences getPreferences() {
        return application.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
    }

    public String getShared(String key) {
        return getShared(key, "");
    }

    public String getShared(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public void setShared(String key, String value) {
        // commit writes synchronously, so the value is stored before setShared returns.
        getPreferences().edit().putString(key, value).commit();
    }

    public Handler getHandler() {
        // Created on first use and reused afterwards, always bound to the main looper.
        if (handler == null)
            handler = new Handler(Looper.getMainLooper());
        return handler;
    }
}
