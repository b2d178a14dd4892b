package com.lidroid.mutils.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.lidroid.mutils.MUtils;

/**
 * Screen helpers over the library's application: one shared progress dialog, dimensions, network
 * state, the version code and rounded bitmaps.
 */
public class Utils {
    private static Utils utils;
    /**
     * One dialog for the whole app. Showing a new one closes any that is still open.
     */
    private ProgressDialog dialog;
    /** The dimension resource the application gives for the library's layouts. */
    private int capbWidth;

    public static Utils getUtils() {
        if (utils == null)
            utils = new Utils();
        return utils;
    }

    private Context getContext() {
        return MUtils.getMUtils().getApplication();
    }

    /**
     * Stores a resource id, not pixels. getDimen turns an id into pixels.
     */
    public void setCapbWidth(int dimenId) {
        capbWidth = dimenId;
    }

    public void showProgressDialog(Activity activity) {
        showProgressDialog(activity, null);
    }

    /**
     * Shows the one shared dialog over the activity, replacing one still open; null text gives
     * "加载中...".
     */
    public void showProgressDialog(Activity activity, String text) {
        // Closes the earlier dialog first so it is not left open over another activity.
        dismissDialog();
        // A dialog cannot be shown over a finishing activity's window.
        if (activity == null || activity.isFinishing())
            return;
        dialog = new ProgressDialog(activity);
        dialog.setMessage(TextUtils.isEmpty(text) ? "加载中..." : text);
        // A tap outside does not close it. The back key still can, since the dialog stays
        // cancelable.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void dismissDialog() {
        if (dialog != null) {
            try {
                if (dialog.isShowing())
                    dialog.dismiss();
            } catch (Exception e) {
                // the activity it was shown over is gone
            }
            // Cleared even when dismiss threw, so the next call starts fresh.
            dialog = null;
        }
    }

    public int getDimen(int dimenId) {
        // Returns pixels and needs the application from MUtils.getPath.
        return getContext().getResources().getDimensionPixelSize(dimenId);
    }

    public boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 when the package cannot be found.
            return 0;
        }
    }

    /**
     * A copy of the bitmap with its corners rounded by a tenth of its shorter side.
     */
    public Bitmap toRoundCorner(Bitmap bitmap) {
        // ARGB_8888 so the cut corners can be transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // For example, a 200x100 bitmap gets a radius of 10.
        float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f;
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps the bitmap only where the rounded shape was drawn, so the shape must be
        // drawn before the bitmap.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
