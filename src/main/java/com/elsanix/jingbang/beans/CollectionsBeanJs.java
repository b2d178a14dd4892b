/*
 * Carries what the web page reports through its script bridge; both values stay strings exactly as
 * sent, so readers must compare "1" and "0" as text and parse the count themselves.
 */
package com.elsanix.jingbang.beans;

/**
 * 页面通过 app.getcommentNum(json) 交给App的收藏状态和评论数量
 * 例如 {"collectStates":"1","commentNum":"3"}
 */
public class CollectionsBeanJs {
    /**
     * 收藏状态: "1" 已收藏, "0" 未收藏
     */
    private String collectStates;
    /**
     * 评论数量
     */
    private String commentNum;

    public String getCollectStates() {
        return collectStates;
    }

    public void setCollectStates(String collectStates) {
        this.collectStates = collectStates;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }
}
