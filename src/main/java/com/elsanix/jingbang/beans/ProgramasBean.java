/*
 * Groups two independent lists of SubscribeDataBean, subscribeData and notSubscribeData. Each is
 * null until its setter runs, and each getter returns the same list object that was stored.
 * SubscribeDataBean is Serializable too, so both lists and their entries can go through Java
 * serialization as long as the list implementations are serializable.
 */
package com.elsanix.jingbang.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 节目订阅栏实体
 */
public class ProgramasBean implements Serializable {

    private List<SubscribeDataBean> subscribeData;

    public List<SubscribeDataBean> getSubscribeData() {
        return subscribeData;
    }

    public void setSubscribeData(List<SubscribeDataBean> subscribeData) {
        this.subscribeData = subscribeData;
    }

    public List<SubscribeDataBean> getNotSubscribeData() {
        return notSubscribeData;
    }

    public void setNotSubscribeData(List<SubscribeDataBean> notSubscribeData) {
        this.notSubscribeData = notSubscribeData;
    }

    private List<SubscribeDataBean> notSubscribeData;
}
