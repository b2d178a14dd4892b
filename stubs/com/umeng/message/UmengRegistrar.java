/*
 * Stand-in for the Umeng push SDK (com.umeng.message): the device's registration. With no push
 * server, the device token is made once per install and kept in the app's preferences.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UmengRegistrar {
    private static final String PREFS = "umeng_push";
    private static final String KEY = "device_token";

    public static String getRegistrationId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = preferences.getString(KEY, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY, token).commit();
        }
        return token;
    }

    public static boolean isRegisteredToUmeng(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).contains(KEY);
    }
}
