package com.lidroid.mutils.utils;

import android.text.TextUtils;

/**
 * Password rules shared by the account screens.
 */
public class LoginUtils {
    private static LoginUtils loginUtils;

    public static LoginUtils getLoginUtils() {
        if (loginUtils == null)
            loginUtils = new LoginUtils();
        return loginUtils;
    }

    /**
     * A password has 6 characters at least.
     */
    public boolean checkPwd(String pwd) {
        // Null or empty fails. Length counts UTF-16 chars, so "12345" fails and "123456" passes.
        return !TextUtils.isEmpty(pwd) && pwd.length() >= 6;
    }

    /**
     * The password and its confirmation are equal.
     */
    public boolean checkPwd(String pwd, String pwd2) {
        // A null password is false. A null confirmation is also false, because equals(null) is
        // false.
        return pwd != null && pwd.equals(pwd2);
    }
}
