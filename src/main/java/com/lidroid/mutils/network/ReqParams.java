/*
 * Text fields and headers go into the parent RequestParams, while files are kept in a separate
 * insertion-ordered map that MOKHttpUtils turns into multipart parts.
 */
package com.lidroid.mutils.network;

import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request's form fields, attached files and headers.
 */
public class ReqParams extends RequestParams {
    private final Map<String, File> files = new LinkedHashMap<String, File>();

    public void addParam(String name, String value) {
        addBodyParameter(name, value);
    }

    public void addParam(String name, File file) {
        // A second file under the same name replaces the first.
        files.put(name, file);
    }

    public void addHead(String name, String value) {
        addHeader(name, value);
    }

    public Map<String, File> getFiles() {
        return files;
    }
}
