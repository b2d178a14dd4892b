package com.lidroid.mutils.network;

import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * OkHttpUtil driven by ReqParams: form fields as a form, or as multipart when a file is attached.
 */
public class MOKHttpUtils<C extends MutilsBaseBean> extends OkHttpUtil<C> {

    /**
     * The three time limits (connect, write, read) are in milliseconds; OkHttpUtil applies one
     * limit to all three, the longest of them.
     */
    public MOKHttpUtils(Class<C> cla, NetMethod method, long connectTimeout, long writeTimeout, long readTimeout) {
        // The longest limit, cast to int, is used for all three. For example, 10000, 15000 and
        // 30000 give 30000 ms.
        super(cla, (int) Math.max(connectTimeout, Math.max(writeTimeout, readTimeout)), 0L,
                method == NetMethod.GET ? HttpRequest.HttpMethod.GET : HttpRequest.HttpMethod.POST, false);
    }

    public <T> void send(String url, ReqParams params, HttpBack<T> httpBack) {
        Map<String, File> files = params == null ? null : params.getFiles();
        // With no files attached, the request goes out as a plain form through OkHttpUtil.
        if (files == null || files.isEmpty()) {
            super.send(url, params, httpBack);
            return;
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Each file is sent as a part named by its key, with the file's name as filename and typed
        // application/octet-stream whatever its content.
        for (Map.Entry<String, File> entry : files.entrySet())
            builder.addFormDataPart(entry.getKey(), entry.getValue().getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), entry.getValue()));
        super.send(url, params, builder, httpBack);
    }
}
