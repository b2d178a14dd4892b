/*
 * Runs a once-per-second countdown on a verification-code button: it is disabled and shows the
 * seconds left, then re-enabled when the count reaches zero. One shared instance holds the count
 * and the posted runnable. Nothing starts unless the library's limit config reports a limit.
 */
package com.elsanix.jingbang.utils;

import android.widget.Button;

import com.lidroid.mutils.MUtils;
import com.lidroid.mutils.utils.LimitConfig;
import com.elsanix.jingbang.R;

/**
 * 验证码计时
 * 
 */
public class HandlerCode {

	private int codeNum;
	/** The countdown now posted; a new one replaces it. */
	private Runnable countdown;
	private static HandlerCode handlerutils = null;

	public static HandlerCode getHnadlerUtils() {
		if (handlerutils == null) {
			handlerutils = new HandlerCode();
		}
		return handlerutils;
	}

	/**
	 * @param btnCode
	 *            按钮
	 * @param codeNum
	 *            秒数
	 * @param bgTrue
	 *            自己定义背景色
	 * @param bgFalse
	 *            自己定义背景色
	 * @param colorTrue
	 *            文字颜色
	 * @param colorFalse
	 *            文字颜色
	 */
	public void handleCode(final Button btnCode, int codeNum, final int bgTrue, final int bgFalse,
			final int colorTrue, final int colorFalse) {
		if (LimitConfig.getLimitConfig().isLimit()) {
			this.codeNum = codeNum;
			// Removing the earlier runnable first keeps two countdowns from decrementing the same
			// shared count.
			MUtils.getMUtils().getHandler().removeCallbacks(countdown);
			countdown = new Runnable() {
				@Override
				public void run() {
					if (btnCode != null) {
						if (HandlerCode.this.codeNum == 0) {
							btnCode.setBackgroundResource(bgTrue);
							btnCode.setClickable(true);
							btnCode.setText("获取验证码");
							btnCode.setBackgroundResource(R.drawable.forget_pwd_bg);
							btnCode.setTextColor(colorTrue);
						} else {
							btnCode.setBackgroundResource(bgFalse);
							btnCode.setClickable(false);
							// The count is shown and then decremented: codeNum 3 displays 3, 2 and
							// 1 at one-second steps, and the button unlocks on the fourth tick.
							btnCode.setText((HandlerCode.this.codeNum--) + "秒后重新获取");
							btnCode.setBackgroundResource(R.drawable.forget_pwd_bg);
							btnCode.setTextColor(colorFalse);
							MUtils.getMUtils().getHandler().postDelayed(this, 1000);
						}
					}
				}

			};
			MUtils.getMUtils().getHandler().postDelayed(countdown, 1000);
		}
	}
}
