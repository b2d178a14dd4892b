package com.elsanix.jingbang.beans;

import java.util.List;

/**
 * Pairs a list of HomeResultListBean with an adData object that starts null; both are only read
 * and written through their accessors, and the class is not Serializable.
 */
public class SearchResultBean {

    public GuangGaoBean getAdData() {
        return adData;
    }

    public void setAdData(GuangGaoBean adData) {
        this.adData = adData;
    }

    private GuangGaoBean adData = null;
    private List<HomeResultListBean> list;

    public List<HomeResultListBean> getList() {
        return list;
    }

    public void setList(List<HomeResultListBean> list) {
        this.list = list;
    }
}
