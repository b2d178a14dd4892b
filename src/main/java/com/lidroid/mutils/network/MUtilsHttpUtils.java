/*
 * Sends HTTP requests through the xUtils HttpUtils base class and keeps a file cache of JSON
 * replies, keyed by an MD5 hash of the URL plus its parameters. Each send adds its URL to a shared
 * static pending list and builds the cache key and a log string from the body and query
 * parameters. With no network it answers from the cache; otherwise it issues the request with a
 * callback. Replies are parsed into the envelope type C: a true status hands the data, parsed as
 * one object or as a list, to HttpBack.onSuccess, and any other status sends its message to
 * onFailure. After each request the callback gets the remaining pending list, and gets
 * onHttpOver() once that list is empty; setPath must run first so read and write have a directory.
 */
package com.lidroid.mutils.network;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.mutils.utils.CrashHandler;
import com.lidroid.mutils.utils.Log;
import com.lidroid.mutils.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class MUtilsHttpUtils<C extends MutilsBaseBean> extends HttpUtils {
    /**
     * Static, so every instance shares it: it holds the URLs still in flight. Each send adds one
     * entry, unless the URL was registered with putUrl, and each completion removes one. Sending
     * the same URL twice therefore keeps it listed until both requests finish.
     */
    protected static List<String> listHttp = new ArrayList<String>();
    /**
     * Parameter names registered with put are left out of the cache key but still appear in the
     * logged parameter text. Requests that differ only in such a parameter share one cache file.
     */
    private Map<String, Boolean> ignoreMap = new HashMap<String, Boolean>();
    /**
     * URLs registered with putUrl are never added to listHttp, so they do not hold back
     * onHttpOver().
     */
    private Map<String, Boolean> urlMap = new HashMap<String, Boolean>();
    private boolean isCache;
    /**
     * Envelope class that every reply is parsed into before its data field is decoded.
     */
    private Class<C> cla;
    private HttpRequest.HttpMethod method;
    private static String path;

    public MUtilsHttpUtils(Class<C> cla, int connTimeout, long currRequestExpiry, HttpRequest.HttpMethod method, boolean isCache) {
        super(connTimeout);
        this.cla = cla;
        // Default and current cache expiry both take currRequestExpiry, and the retry count is set
        // to 0.
        configDefaultHttpCacheExpiry(currRequestExpiry);
        configCurrentHttpCacheExpiry(currRequestExpiry);
        configRequestRetryCount(0);
        this.method = method;
        this.isCache = isCache;
    }

    public static void setPath(String path) {
        // The argument needs a trailing separator because NetWork is appended directly:
        // "/sdcard/app/" gives "/sdcard/app/NetWork/". The path is static, so all instances share
        // it, and read and write both build file names from it.
        MUtilsHttpUtils.path = path + "NetWork" + File.separator;
        File file = new File(MUtilsHttpUtils.path);
        if (!file.exists())
            file.mkdirs();
    }

    protected void put(String key) {
        ignoreMap.put(key, true);
    }

    protected void putUrl(String key) {
        urlMap.put(key, true);
    }

    public <T> HttpHandler<String> send(String url, RequestParams params, final HttpBack<T> httpBack) {
        return send(isCache, url, params, method, httpBack);
    }

    public <T> HttpHandler<String> send(boolean isCache, String url, RequestParams params, final HttpBack<T> httpBack) {
        return send(isCache, url, params, method, httpBack);
    }

    public <T> HttpHandler<String> send(String url, RequestParams params, HttpRequest.HttpMethod method, final HttpBack<T> httpBack) {
        return send(isCache, url, params, method, httpBack);
    }

    /**
     * 该方法网络请求使用了本机文件缓存，当没有网络或请求失败的时候读取本地文件之前保存好的数据
     */
    public synchronized <T> HttpHandler<String> send(boolean isCache, String url, RequestParams params, HttpRequest.HttpMethod method, final HttpBack<T> httpBack) {
        if (!urlMap.containsKey(url))
            listHttp.add(url);
        // The cache key is the URL followed by [name=value] for each non-ignored parameter, body
        // parameters first and then query ones. With url u, params token=1 and id=5, and token
        // ignored, the key is u[id=5]. value gets every parameter, one per line, for logs and
        // failure text.
        String key = url;
        String value = "";
        if (params != null) {
            List<NameValuePair> bodyValuePairs = params.getBodyParams();
            if (bodyValuePairs != null)
                for (NameValuePair nameValuePair : bodyValuePairs) {
                    if (!ignoreMap.containsKey(nameValuePair.getName()))
                        key = key + "[" + nameValuePair.getName() + "=" + nameValuePair.getValue() + "]";
                    value = value + "[" + nameValuePair.getName() + "=" + nameValuePair.getValue() + "]\n";
                }
            List<NameValuePair> nameValuePairs = params.getQueryStringParams();
            if (nameValuePairs != null)
                for (NameValuePair nameValuePair : nameValuePairs) {
                    if (!ignoreMap.containsKey(nameValuePair.getName()))
                        key = key + "[" + nameValuePair.getName() + "=" + nameValuePair.getValue() + "]";
                    value = value + "[" + nameValuePair.getName() + "=" + nameValuePair.getValue() + "]\n";
                }
        }
        // Copied into a final local so the anonymous callback can capture it.
        final String cpvalue = value;
        final String md5Key = string2MD5(key);
        // When offline, no request is made and null is returned, so callers must accept a null
        // handler. The URL is removed before the result callbacks run.
        if (!Utils.getUtils().isNetworkConnected()) {
            listHttp.remove(url);
            if (isCache) {
                String result = read(md5Key);
                if (!TextUtils.isEmpty(result))
                    onSucc(httpBack, url, result, cpvalue);
                else
                    httpBack.onFailure("\nurl=" + url + "\n" + value, "请检查网络连接是否正常");
            } else
                httpBack.onFailure("\nurl=" + url + "\n" + value, "请检查网络连接是否正常");
            // Each finish reports the pending list. The no-argument onHttpOver() fires only once
            // the shared list is empty, and that list can include URLs from other instances.
            httpBack.onHttpOver(listHttp);
            if (listHttp.size() == 0)
                httpBack.onHttpOver();
            return null;
        }
        RequestCallBack<String> myCallBack = new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {// http请求失败
                // Removing the URL first means the list passed to onHttpOver below no longer holds
                // it.
                listHttp.remove(url);
                if (isCache) {// isCache为ture在进行读取本地保存的文件
                    String result = read(md5Key);
                    if (!TextUtils.isEmpty(result))// 当本地文件不为空的情况下调用onSucc请求本地数据
                        onSucc(httpBack, url, result, cpvalue);
                    else
                        httpBack.onFailure("\nurl=" + url + "\n" + cpvalue, msg);
                } else
                    httpBack.onFailure("\nurl=" + url + "\n" + cpvalue, msg);
                httpBack.onHttpOver(listHttp);
                if (listHttp.size() == 0)
                    httpBack.onHttpOver();
                error.printStackTrace();
            }

            public void onSuccess(ResponseInfo<String> responseInfo) {
                listHttp.remove(url);
                try {

                    // Only replies whose first character is { are cached, and this happens before
                    // parsing. A reply with a false status, or one that later fails to parse, is
                    // still written.
                    if (responseInfo.result.indexOf("{") == 0)
                        write(md5Key, responseInfo.result);
                    onSucc(httpBack, url, responseInfo.result, cpvalue);
                } catch (Exception e) {
                    // Any exception from onSucc, including parse errors and exceptions thrown
                    // inside the caller's own callbacks, becomes a 数据解析失败 failure and is saved
                    // through CrashHandler. A second exception here is dropped, so onHttpOver
                    // still runs.
                    try {
                        httpBack.onFailure("\nurl=" + url + "\n" + cpvalue, "数据解析失败");
                        e.printStackTrace();
                        CrashHandler.getInstance().saveException(e);
                    } catch (Exception e1) {
                    }
                }
                httpBack.onHttpOver(listHttp);
                if (listHttp.size() == 0)
                    httpBack.onHttpOver();
            }

        };
        return super.send(method, url, params, myCallBack);
    }

    /**
     * Shared by the network path and both cache paths. When newInst() is a String, the raw text
     * goes to onString before parsing, and also to onSuccess when the status is true.
     */
    private <T> void onSucc(HttpBack<T> httpBack, String url, String result, String value) {
        Log.e("HTTP", "\nurl=" + url + "\n" + value + "\n" + result);
        //当返回值为String,实现httpBack接口中的onString方法
        if (httpBack.newInst() instanceof String)
            httpBack.onString(result);
        // A reply that does not parse into cla throws here. On the network path, onSuccess catches
        // that exception; on the offline path nothing does.
        C bean = JSONObject.parseObject(result, cla);
        // A true status decides by the first character of data: '{' means a single object,
        // anything else a list. An empty data string gives a null list.
        if (bean.isStatus()) {
            //当返回值为String时直接将原始结果传给onSuccess
            if (httpBack.newInst() instanceof String)
                httpBack.onSuccess((T) result);
                //根据data进行自动解析json
            else if (bean.getData().startsWith("{"))
                httpBack.onSuccess(JSONObject.parseObject(bean.getData(), httpBack.getTClass()));
            else
                httpBack.onSuccess(JSONObject.parseArray(bean.getData(), httpBack.getTClass()));
        } else
            httpBack.onFailure("", bean.getMsg());
    }

    /**
     * The key is hashed as UTF-8, so keys that differ in any character get different names. Output is 32 lowercase hex digits, with values under 16 padded, for example 0x0a
     * becomes "0a".
     */
    private String string2MD5(String inStr) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
            return "";
        }
        byte[] byteArray = inStr.getBytes(StandardCharsets.UTF_8);
        byte[] md5Bytes = md5.digest(byteArray);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            // & 0xff turns the signed byte into a value from 0 to 255, so byte -1 becomes 255 and
            // prints as ff rather than as a negative number.
            int val = md5Bytes[i] & 0xff;
            if (val < 16)
                hexValue.append("0");
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }

    /**
     * Overwrites any earlier file for the key, because append is false, and encodes the text as
     * GBK to match read. I/O errors, an unsupported charset included, are caught and dropped.
     */
    private void write(String md5Key, String result) {
        try {
            byte[] byteArray = result.getBytes("GBK");
            FileOutputStream fos = new FileOutputStream(path + md5Key, false);
            DataOutputStream out = new DataOutputStream(fos);
            try {
                out.write(byteArray);
            } finally {
                out.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Returns null when the file is missing or unreadable, and callers treat that as a cache miss.
     * The buffer is sized by available() and filled with one read before GBK decoding.
     */
    private String read(String md5Key) {
        String result = null;
        try {
            FileInputStream fis = new FileInputStream(path + md5Key);
            DataInputStream dis = new DataInputStream(fis);
            byte[] byteArray = new byte[dis.available()];
            dis.read(byteArray);
            dis.close();
            result = new String(byteArray, "GBK");
        } catch (Exception e) {
        }
        return result;
    }
}
