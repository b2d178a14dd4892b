/*
 * Shows a round icon in a system overlay window above every screen; tapping it opens the details
 * screen of the track the playback service is on. One lazily created instance holds the
 * application context, the window manager, the view and its layout params. The view and params are
 * built once and reused across show, hide and remove. isAdded records whether the view is in the
 * window now, so the code adds it only when it is out and removes it only when it is in.
 * openPlayer reads the play list and position from MusicUtil.sService and otherwise falls back to
 * the app's launch intent.
 */
package com.elsanix.jingbang.ui.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.os.Build;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.lidroid.mutils.utils.Log;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.beans.HomeResultListBean;

import java.util.List;

/**
 * 悬浮在所有页面之上的播放浮标（一个圆形小图）。点击打开正在播放的音频详情页。
 */
public class ViewManager {
    /** 音频详情页；按类名启动，浮标不依赖该页面的编译 */
    private static final String AUDIO_INFO_UI = "com.elsanix.jingbang.ui.audio.AudioInfoUI";
    private static final int BALL_SIZE_DP = 50;
    private static final int BALL_MARGIN_DP = 16;
    private static final int BALL_BOTTOM_DP = 120;

    private static ViewManager manager;

    private Context context;
    private WindowManager windowManager;
    private ImageView floatBall;
    private WindowManager.LayoutParams floatBallParams;
    private boolean isAdded;// 浮标是否已加到窗口上

    private ViewManager(Context context) {
        // The application context lets the single instance live past any one activity; the window
        // manager comes from that same context.
        this.context = context.getApplicationContext();
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static ViewManager getInstance(Context context) {
        if (manager == null) {
            manager = new ViewManager(context);
        }
        return manager;
    }

    /**
     * 显示浮标：第一次调用时创建并加到窗口上。没有悬浮窗权限时不显示。
     */
    public void showFloatBall() {
        if (floatBall == null) {
            floatBall = new ImageView(context);
            floatBall.setScaleType(ImageView.ScaleType.FIT_XY);
            // If decoding fails, getCircleBitmap passes null through and the image view shows
            // nothing, but it can still be added and tapped.
            floatBall.setImageBitmap(getCircleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.android)));
            floatBall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPlayer();
                }
            });
        }
        if (floatBallParams == null) {
            floatBallParams = new WindowManager.LayoutParams();
            int size = dp2px(BALL_SIZE_DP);
            floatBallParams.width = size;
            floatBallParams.height = size;
            floatBallParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            // With RIGHT|BOTTOM gravity, x and y count in from the right and bottom edges, so the
            // icon sits 16dp from the right and 120dp above the bottom.
            floatBallParams.x = dp2px(BALL_MARGIN_DP);
            floatBallParams.y = dp2px(BALL_BOTTOM_DP);
            floatBallParams.format = PixelFormat.TRANSLUCENT;
            // NOT_FOCUSABLE leaves key input with the app underneath; NOT_TOUCH_MODAL lets touches
            // outside the icon's square reach the windows behind it.
            floatBallParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            // From Android O, apps may add overlay windows only with TYPE_APPLICATION_OVERLAY;
            // TYPE_PHONE is used on older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                floatBallParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                floatBallParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
        }
        floatBall.setVisibility(View.VISIBLE);
        // Adding a view that is already in the window throws, hence the flag. On failure isAdded
        // stays false, so the next call tries again.
        if (!isAdded) {
            try {
                windowManager.addView(floatBall, floatBallParams);
                isAdded = true;
            } catch (RuntimeException e) {
                // 没有悬浮窗权限（SYSTEM_ALERT_WINDOW）时会被拒绝
                Log.e("ViewManager", "浮标无法显示：" + e.getMessage());
            }
        }
    }

    /**
     * 重新显示浮标；已被移除时重新加上。
     */
    public void mVISIBLEFloatBall() {
        // After dismissFloatBall the view still exists but is out of the window, so it goes back
        // through showFloatBall to be added again. Otherwise only its visibility changes.
        if (floatBall == null || !isAdded) {
            showFloatBall();
        } else {
            floatBall.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏浮标（仍留在窗口上）。
     */
    public void mGoneFloatBall() {
        if (floatBall != null) {
            // GONE keeps the view in the window and leaves isAdded true, so mVISIBLEFloatBall only
            // needs to make it visible.
            floatBall.setVisibility(View.GONE);
        }
    }

    /**
     * 从窗口上移除浮标。
     */
    public void dismissFloatBall() {
        if (floatBall != null && isAdded) {
            try {
                windowManager.removeView(floatBall);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        // Reset even when removeView throws, so the next show attempts a fresh add.
        isAdded = false;
    }

    /**
     * 打开正在播放曲目的音频详情页；没有播放列表时把应用带到前台。
     */
    private void openPlayer() {
        // intent stays null if the service is not bound, the list is null, the position is out of
        // range or a remote call throws; a null intent selects the launch-intent fallback below.
        Intent intent = null;
        try {
            if (MusicUtil.sService != null) {
                List list = MusicUtil.sService.getPlayList();
                int position = MusicUtil.sService.getCurrentPos();
                // For example, a list of 3 and position 3 fails the check and falls back; position
                // -1 fails as well.
                if (list != null && position >= 0 && position < list.size()) {
                    intent = new Intent().setClassName(context, AUDIO_INFO_UI);
                    intent.putExtra("position", position);
                    // The whole list goes along as JSON with the position, so the details screen
                    // gets the full queue and not only the current item.
                    intent.putExtra("articleId", ((HomeResultListBean) list.get(position)).getId());
                    intent.putExtra("mSong", JSON.toJSONString(list));
                    intent.putExtra("audioType", "0");
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (intent == null) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) {
                return;
            }
        }
        // NEW_TASK is required because this starts an activity from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private int dp2px(int dp) {
        // Rounds to the nearest pixel: 50dp at density 2.75 is 137.5, plus 0.5 gives 138.0, which
        // becomes 138.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 把图片裁成圆形（取中间的正方形）。
     */
    private Bitmap getCircleBitmap(Bitmap source) {
        if (source == null) {
            return null;
        }
        // The side is the shorter edge. For a 200×120 source the side is 120, and the translate
        // below shifts by -40 and 0, so the shader samples columns 40 to 159.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (source.getWidth() != source.getHeight()) {
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        // A circle of radius size/2 centred in the square; the corners outside it stay transparent
        // in the new ARGB_8888 bitmap.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        return output;
    }
}
