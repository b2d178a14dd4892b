package com.elsanix.jingbang.beans;

import java.util.List;

/**
 * Holds a recommend list of HomeResultListBean, a ParamBean and a list of SearchBean. The fields
 * are public as well as exposed through getters and setters, so they can be changed either way.
 * Unlike the serializable beans, this class does not implement Serializable.
 */
public class SearchHomeBean {
    public List<HomeResultListBean> getRecommend() {
        return recommend;
    }

    public void setRecommend(List<HomeResultListBean> recommend) {
        this.recommend = recommend;
    }

    public ParamBean getParam() {
        return param;
    }

    public void setParam(ParamBean param) {
        this.param = param;
    }

    public List<HomeResultListBean> recommend;
    public ParamBean param;

    public List<SearchBean> getSearch() {
        return search;
    }

    public void setSearch(List<SearchBean> search) {
        this.search = search;
    }

    public List<SearchBean> search;
}
