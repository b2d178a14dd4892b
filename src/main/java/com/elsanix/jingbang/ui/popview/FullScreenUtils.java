/*
 * Switches the activity between sticky immersive full screen and normal bars by flipping system UI
 * flags on the decor view.
 */
package com.elsanix.jingbang.ui.popview;

import android.app.Activity;
import android.view.View;

/**
 * 全屏切换
 */
public class FullScreenUtils {

	/**
	 * 状态栏和导航栏：显示时隐藏（沉浸式，边缘滑动暂时唤出），隐藏时重新显示。
	 */
	@SuppressWarnings("deprecation")
	public static void toggleHideyBar(Activity activity) {
		View decorView = activity.getWindow().getDecorView();
		int flags = decorView.getSystemUiVisibility();
		// XOR flips each flag, so two calls restore the flags that were there at the start.
		flags ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
		flags ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		flags ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		decorView.setSystemUiVisibility(flags);
	}
}
