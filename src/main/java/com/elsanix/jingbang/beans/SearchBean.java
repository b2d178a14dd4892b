/*
 * Wraps one past search term so that history lists can hold it as a bean.
 */
package com.elsanix.jingbang.beans;

/**
 * 一条搜索历史
 */
public class SearchBean {
    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
