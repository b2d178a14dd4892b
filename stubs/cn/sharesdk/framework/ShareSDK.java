/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK), which no reachable registry serves. There
 * are no share clients here: every platform counts as installed unless a test marks it otherwise,
 * each share is kept in SHARED, and the result reaches the listener on the main thread.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShareSDK {

    /**
     * Every share made, in order: the share params plus "platform" (the platform's NAME).
     */
    public static final List<HashMap<String, Object>> SHARED = new ArrayList<HashMap<String, Object>>();

    private static final Set<String> notInstalled = new HashSet<String>();

    /**
     * Does nothing in this stub, unlike the real initSDK, which sets up the SDK for the app.
     */
    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        return getPlatform(name);
    }

    /**
     * A new platform object for that NAME, or null for a name that is not one of the five.
     */
    public static Platform getPlatform(String name) {
        if (Wechat.NAME.equals(name))
            return new Wechat();
        if (WechatMoments.NAME.equals(name))
            return new WechatMoments();
        if (QQ.NAME.equals(name))
            return new QQ();
        if (QZone.NAME.equals(name))
            return new QZone();
        if (SinaWeibo.NAME.equals(name))
            return new SinaWeibo();
        return null;
    }

    /**
     * Marks a platform's client app as installed (the default) or not installed.
     */
    public static void setInstalled(String name, boolean installed) {
        if (installed)
            notInstalled.remove(name);
        else
            notInstalled.add(name);
    }

    static boolean isInstalled(String name) {
        return !notInstalled.contains(name);
    }
}
