/*
 * Password rule check.
 */
package com.elsanix.jingbang.utils;

import android.text.TextUtils;

/**
 * 密码须同时含有字母和数字
 */
public class IsPwd {

	public static boolean isPwd(String pwd) {
		// Null or empty fails first. matches tests the whole string, so .* surrounds each class.
		return !TextUtils.isEmpty(pwd) && pwd.matches(".*[a-zA-Z].*") && pwd.matches(".*\\d.*");
	}
}
