/*
 * Validates 11-digit mobile numbers with one regex.
 */
package com.elsanix.jingbang.utils;

import android.text.TextUtils;

/**
 * 手机号校验
 */
public class PhoneUtils {

	/** 11位、1开头、第二位3-9的手机号 */
	public static boolean isMobileNO(String mobiles) {
		// Example: "13812345678" passes, while "12812345678" and any 10-digit string fail.
		return !TextUtils.isEmpty(mobiles) && mobiles.matches("1[3-9]\\d{9}");
	}
}
