/*
 * Works around adjustResize not shrinking the content under a translucent status bar.
 * assistActivity hooks the first child of the activity's content frame, and on every global layout
 * pass the visible window frame is compared with the root view's height. While the keyboard hides
 * more than a quarter of the screen, the child's height is set to the visible bottom; otherwise it
 * goes back to MATCH_PARENT.
 */
package com.elsanix.jingbang.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 沉浸式状态栏(FLAG_TRANSLUCENT_STATUS)下 adjustResize 失效的问题:
 * 软键盘弹出时把页面内容的高度缩到键盘上方, 收起时恢复
 */
public class AndroidBug {

    private View childOfContent;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        // The new object is not stored anywhere; the layout listener it registers keeps it
        // reachable while the view tree holds that listener.
        new AndroidBug(activity);
    }

    private AndroidBug(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Without a content child there is nothing to resize, so no listener is registered.
        if (content == null || content.getChildCount() == 0) {
            return;
        }
        childOfContent = content.getChildAt(0);
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        // 内容画在状态栏下面, 可用高度从屏幕顶部算起
        int usableHeightNow = r.bottom;
        // Layout passes repeat often, and requestLayout below causes another one. Skipping an
        // unchanged height is what stops that from turning into an endless chain of layouts.
        if (usableHeightNow == usableHeightPrevious) {
            return;
        }
        usableHeightPrevious = usableHeightNow;
        int fullHeight = childOfContent.getRootView().getHeight();
        ViewGroup.LayoutParams params = childOfContent.getLayoutParams();
        // Example: root height 1920 and visible bottom 1100 hide 820 pixels, which is more than
        // 480, so the keyboard counts as open. A 100-pixel navigation bar gap stays under a
        // quarter and counts as closed.
        if (fullHeight - usableHeightNow > fullHeight / 4) {
            // 键盘弹出
            params.height = usableHeightNow;
        } else {
            // 键盘收起
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        childOfContent.requestLayout();
    }
}
