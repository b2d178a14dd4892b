/*
 * Holds the outer reply that MutilsBaseBean expects from every request: the overrides hand the
 * library the status flag, message, data text and count, and the plain setters let a parser fill
 * them by property name.
 */
package com.elsanix.jingbang.beans;

import com.lidroid.mutils.network.MutilsBaseBean;

/**
 * 接口返回的外层数据: status, msg, data (the JSON text of an object or an array) and count.
 */
public class BaseBean extends MutilsBaseBean {
    private boolean status;
    private String msg;
    /**
     * Kept as raw JSON text, so a second parse is needed to turn it into a typed bean or list.
     */
    private String data;
    private String count;

    @Override
    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    @Override
    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
