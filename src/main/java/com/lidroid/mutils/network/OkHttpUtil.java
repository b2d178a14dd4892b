/*
 * Sends HTTP requests with OkHttp and keeps a per-request file cache keyed by an MD5 hash of the
 * URL and its non-ignored parameters. send builds the key and log text, answers from the cache
 * when offline, and otherwise routes to a form POST, a multipart POST or a GET. overHttp runs the
 * blocking call on a new thread and posts every outcome to the handler from MUtils. There onSucc
 * parses the envelope C, calls HttpBack, and caches the raw reply only after a true status. A
 * static pending list, separate from MUtilsHttpUtils's, drives onHttpOver(list) after each request
 * and onHttpOver() once the list is empty.
 */
package com.lidroid.mutils.network;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.mutils.MUtils;
import com.lidroid.mutils.utils.Log;
import com.lidroid.mutils.utils.Utils;
import com.lidroid.xutils.http.RequestParams;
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
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.NameValuePair;

public class OkHttpUtil<C extends MutilsBaseBean> {
    /**
     * Private and static, so it is shared only among instances of this class. Removals happen
     * either in send's offline branch or in a runnable on the MUtils handler.
     */
    private static List<String> listHttp = new ArrayList<String>();
    public static final MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/x-markdown; charset=utf-8");
    /**
     * URLs registered via putUrl are never added to listHttp, so they never delay onHttpOver().
     */
    private Map<String, Boolean> urlMap = new HashMap<String, Boolean>();
    /**
     * Parameter names excluded from the cache key; they are still sent to the server and still
     * appear in the log text.
     */
    private Map<String, Boolean> ignoreMap = new HashMap<String, Boolean>();
    private Class<C> cla;
    /**
     * Applied in milliseconds as the connect, write and read timeouts of each client that overHttp
     * builds.
     */
    private int connTimeout;
    private long currRequestExpiry;
    private HttpRequest.HttpMethod method;
    private boolean isCache;
    /**
     * Cache directory set by setPath. It is static, so every instance shares one directory and
     * equal keys map to the same file.
     */
    private static String path;

    public OkHttpUtil(Class<C> cla, int connTimeout, long currRequestExpiry, HttpRequest.HttpMethod method, boolean isCache) {
        this.cla = cla;
        this.connTimeout = connTimeout;
        this.currRequestExpiry = currRequestExpiry;
        this.method = method;
        this.isCache = isCache;
    }

    public static void setPath(String path) {
        // The argument needs a trailing separator: "/sdcard/app/" becomes "/sdcard/app/NetWork/".
        // This must run before a cached send so that read and write resolve files under it.
        OkHttpUtil.path = path + "NetWork" + File.separator;
        File file = new File(OkHttpUtil.path);
        if (!file.exists())
            file.mkdirs();
    }

    protected void put(String key) {
        ignoreMap.put(key, true);
    }

    protected void putUrl(String key) {
        urlMap.put(key, true);
    }

    /**
     * These overloads fill in the instance's isCache and method. A null builder selects a
     * URL-encoded form body for POST.
     */
    public <T> void send(String url, RequestParams params, final HttpBack<T> httpBack) {
        send(isCache, url, params, method, null, httpBack);
    }

    public <T> void send(String url, RequestParams params, MultipartBody.Builder builder, final HttpBack<T> httpBack) {
        send(isCache, url, params, method, builder, httpBack);
    }

    public <T> void send(boolean isCache, String url, RequestParams params, final HttpBack<T> httpBack) {
        send(isCache, url, params, method, null, httpBack);
    }

    public <T> void send(boolean isCache, String url, RequestParams params, MultipartBody.Builder builder, final HttpBack<T> httpBack) {
        send(isCache, url, params, method, builder, httpBack);
    }

    public <T> void send(String url, RequestParams params, HttpRequest.HttpMethod method, final HttpBack<T> httpBack) {
        send(isCache, url, params, method, null, httpBack);
    }

    public <T> void send(String url, RequestParams params, HttpRequest.HttpMethod method, MultipartBody.Builder builder, final HttpBack<T> httpBack) {
        send(isCache, url, params, method, builder, httpBack);
    }

    public <T> void send(boolean isCache, String url, RequestParams params, HttpRequest.HttpMethod method, MultipartBody.Builder builder, final HttpBack<T> httpBack) {
        if (!urlMap.containsKey(url))
            listHttp.add(url);
        // The key is the URL plus [name=value] for each non-ignored body parameter and then each
        // query parameter; url u with id=5 and an ignored token=1 gives u[id=5]. value lists every
        // parameter, one per line, for logs and failure messages.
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
        final String md5Key = string2MD5(key);
        // When offline, no request is made, and the URL is removed only after the result callback.
        // A cache hit also goes through onSucc, which writes the file again when the status is
        // true.
        if (!Utils.getUtils().isNetworkConnected()) {
            if (isCache) {
                String result = read(md5Key);
                if (!TextUtils.isEmpty(result))
                    onSucc(md5Key, httpBack, url, result, value);
                else
                    httpBack.onFailure("\nurl=" + url + "\n" + value, "请检查网络连接是否正常");
            } else
                httpBack.onFailure("\nurl=" + url + "\n" + value, "请检查网络连接是否正常");
            listHttp.remove(url);
            httpBack.onHttpOver(listHttp);
            if (listHttp.size() == 0)
                httpBack.onHttpOver();
            return;
        }
        // Only POST and GET build a request. For POST, a supplied builder means a multipart body;
        // otherwise a form body is used.
        switch (method) {
            case POST:
                if (builder == null)
                    post(md5Key, url, value, params, httpBack);
                else
                    post(md5Key, url, value, params, builder, httpBack);
                break;
            case GET:
                get(md5Key, url, value, params, httpBack);
                break;
            default:
                break;
        }
    }

    /**
     * Every parameter, body and query alike, is sent in the form body, and the URL is used
     * unchanged.
     */
    private <T> void post(String md5Key, String url, String value, RequestParams params, final HttpBack<T> httpBack) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            List<NameValuePair> bodyValuePairs = params.getBodyParams();
            if (bodyValuePairs != null)
                for (NameValuePair nameValuePair : bodyValuePairs)
                    builder.add(nameValuePair.getName(), nameValuePair.getValue());
            List<NameValuePair> nameValuePairs = params.getQueryStringParams();
            if (nameValuePairs != null)
                for (NameValuePair nameValuePair : nameValuePairs)
                    builder.add(nameValuePair.getName(), nameValuePair.getValue());
        }
        RequestBody formBody = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        overHttp(md5Key, request, url, value, params, httpBack);
    }

    /**
     * Adds every parameter as a text part to the caller's builder, which may already hold file
     * parts. The builder is changed in place and then built.
     */
    private <T> void post(String md5Key, String url, String value, RequestParams params, MultipartBody.Builder builder, final HttpBack<T> httpBack) {
        if (params != null) {
            List<NameValuePair> bodyValuePairs = params.getBodyParams();
            if (bodyValuePairs != null)
                for (NameValuePair nameValuePair : bodyValuePairs)
                    builder.addFormDataPart(nameValuePair.getName(), nameValuePair.getValue());
            List<NameValuePair> nameValuePairs = params.getQueryStringParams();
            if (nameValuePairs != null)
                for (NameValuePair nameValuePair : nameValuePairs)
                    builder.addFormDataPart(nameValuePair.getName(), nameValuePair.getValue());
        }
        RequestBody formBody = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        overHttp(md5Key, request, url, value, params, httpBack);
    }

    /**
     * Names and values are URL-encoded. With a=1 and b=2 this gives "?a=1&b=2"; with no params the
     * URL is left unchanged.
     */
    private <T> void get(String md5Key, String url, String value, RequestParams params, final HttpBack<T> httpBack) {
        // Only query parameters reach the URL. Body parameters are left out of the request but
        // still count toward the cache key and the log text.
        String httpValue = "";
        if (params != null) {
            List<NameValuePair> nameValuePairs = params.getQueryStringParams();
            if (nameValuePairs != null)
                for (NameValuePair nameValuePair : nameValuePairs)
                    httpValue += "&" + Uri.encode(nameValuePair.getName()) + "=" + Uri.encode(nameValuePair.getValue());
        }
        // 第一个参数前的&换成?
        httpValue = httpValue.replaceFirst("&", "?");
        Request request = new Request.Builder()
                .url(url + httpValue)
                .build();
        overHttp(md5Key, request, url, value, params, httpBack);
    }

    private <T> void overHttp(final String md5Key, final Request request, final String url, final String value, RequestParams params, final HttpBack<T> httpBack) {
        // Each request gets its own thread and its own OkHttpClient, so the blocking execute call
        // never runs on the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client;
                try {
                    // Each of the three limits is applied separately, in milliseconds.
                    client = new OkHttpClient.Builder()
                            .connectTimeout(connTimeout, TimeUnit.MILLISECONDS)
                            .writeTimeout(connTimeout, TimeUnit.MILLISECONDS)
                            .readTimeout(connTimeout, TimeUnit.MILLISECONDS)
                            .build();
                    final Response response = client.newCall(request).execute();
                    if (response.isSuccessful()) {
                        // The body is read here on the worker thread, and only the resulting
                        // string is handed to the handler.
                        final String result = response.body().string();
                        // 通过主线程Handler回调结果
                        MUtils.getMUtils().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Exceptions from parsing, or from the callback's own methods,
                                    // become a 数据解析失败 failure. The pending list is updated
                                    // afterwards either way.
                                    onSucc(md5Key, httpBack, url, result, value);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    httpBack.onFailure("\nurl=" + url + "\n" + value, "数据解析失败");
                                }
                                listHttp.remove(url);
                                httpBack.onHttpOver(listHttp);
                                if (listHttp.size() == 0)
                                    httpBack.onHttpOver();
                            }
                        });
                    } else
                        MUtils.getMUtils().getHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                // For a non-2xx status, the message includes the Response's string
                                // form, and no cache fallback is tried on this path.
                                httpBack.onFailure("\nurl=" + url + "\n" + value, "Unexpected code " + response);
                                listHttp.remove(url);
                                httpBack.onHttpOver(listHttp);
                                if (listHttp.size() == 0)
                                    httpBack.onHttpOver();
                            }
                        });
                    // Closed on the worker thread after the runnable is posted. The success branch
                    // has already read the body, and the failure runnable only formats the
                    // response as a string.
                    response.close();
                } catch (IOException e) {
                    // An IOException from connecting, a timeout or reading the body is reported as
                    // a network failure. Unlike send's offline branch, no cache is read here.
                    e.printStackTrace();
                    MUtils.getMUtils().getHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            httpBack.onFailure("\nurl=" + url + "\n" + value, "请检查网络连接是否正常");
                            listHttp.remove(url);
                            httpBack.onHttpOver(listHttp);
                            if (listHttp.size() == 0)
                                httpBack.onHttpOver();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Runs on the handler thread when called from overHttp, and on the caller's thread when
     * offline. When newInst() is a String, the raw text goes to onString, and also to onSuccess
     * when the status is true.
     */
    private <T> void onSucc(String md5Key, HttpBack<T> httpBack, String url, String result, String value) {
        Log.e("HTTP", "\nurl=" + url + "\n" + value + "\n" + result);
        //当返回值为String,实现httpBack接口中的onString方法
        if (httpBack.newInst() instanceof String)
            httpBack.onString(result);
        // A reply that does not parse into cla throws here, before anything is cached.
        C bean = JSONObject.parseObject(result, cla);
        if (bean.isStatus()) {
            //当返回值为String时直接将原始结果传给onSuccess
            if (httpBack.newInst() instanceof String)
                httpBack.onSuccess((T) result);
                //根据data进行自动解析json
            else if (bean.getData().startsWith("{"))
                httpBack.onSuccess(JSONObject.parseObject(bean.getData(), httpBack.getTClass()));
            else
                httpBack.onSuccess(JSONObject.parseArray(bean.getData(), httpBack.getTClass()));
            // Written only after a true status and after onSuccess returns without throwing, so a
            // rejected or unparsable reply never replaces the cached copy.
            write(md5Key, result);
        } else
            httpBack.onFailure("", bean.getMsg());
    }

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
            // & 0xff maps the signed byte into 0 to 255, and values below 16 get a leading 0, so
            // the 16 digest bytes always give 32 hex digits.
            int val = md5Bytes[i] & 0xff;
            if (val < 16)
                hexValue.append("0");
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }

    /**
     * Replaces any earlier file for the key and stores the text as GBK, the charset read decodes
     * with. I/O errors are caught and dropped.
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
     * Returns null on a missing or unreadable file, which send treats as a cache miss. The file is
     * read into a buffer sized by available().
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
